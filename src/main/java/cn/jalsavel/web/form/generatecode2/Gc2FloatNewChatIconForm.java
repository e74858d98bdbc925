package cn.jalsavel.web.form.generatecode2;

import java.io.Serializable;

public class Gc2FloatNewChatIconForm implements Serializable {

	private static final long serialVersionUID = 2712858259791986573L;

	private String sysBackGroundColor;
	private Integer sysIconType;
	private Integer versionType;
	private Integer positionType;

	public String getSysBackGroundColor() {
		return sysBackGroundColor;
	}

	public void setSysBackGroundColor(String sysBackGroundColor) {
		this.sysBackGroundColor = sysBackGroundColor;
	}

	public Integer getSysIconType() {
		return sysIconType;
	}

	public void setSysIconType(Integer sysIconType) {
		this.sysIconType = sysIconType;
	}

	public Integer getVersionType() {
		return versionType;
	}

	public void setVersionType(Integer versionType) {
		this.versionType = versionType;
	}

	public Integer getPositionType() {
		return positionType;
	}

	public void setPositionType(Integer positionType) {
		this.positionType = positionType;
	}

}
