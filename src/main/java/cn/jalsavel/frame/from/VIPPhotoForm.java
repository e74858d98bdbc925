package cn.jalsavel.frame.from;

import java.io.Serializable;

public class VIPPhotoForm implements Serializable {

	private static final long serialVersionUID = 212808939619758880L;

	private Long vipId;
	private String vipPhoto;

	public Long getVipId() {
		return vipId;
	}

	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}

	public String getVipPhoto() {
		return vipPhoto;
	}

	public void setVipPhoto(String vipPhoto) {
		this.vipPhoto = vipPhoto;
	}

}
