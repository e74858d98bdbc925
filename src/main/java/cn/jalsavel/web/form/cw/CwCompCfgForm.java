package cn.jalsavel.web.form.cw;

import java.io.Serializable;

public class CwCompCfgForm implements Serializable {

	private static final long serialVersionUID = 472551068734582370L;

	private Boolean cwAdvAuthCode;
	private Boolean cwAdvSound;
	private Integer cwAdvSvAutoCount;
	private Boolean cwAdvSvAutoEnable;
	private Boolean cwAdvSvExitEnable;
	private String cwAdvVicDis;
	private Boolean cwAdvVicEnable;
	private String cwAdvVicReq;
	private String cwExPosition;
	private Boolean cwFbCls;
	private Boolean cwFbCutpic;
	private Boolean cwFbEmotions;
	private Boolean cwFbFontset;
	private Boolean cwFbMap;
	private Boolean cwFbPrint;
	private Boolean cwFbSaverecord;
	private Boolean cwFbSendfile;
	private Boolean cwFbSv;
	private Boolean cwFbTranslate;
	private String cwFcCustomerMsg;
	private String cwFcCustomerName;
	private String cwFcOther;
	private String cwFcVisitorMsg;
	private String cwFcVisitorName;
	private Boolean cwSwType;

	public Boolean getCwAdvAuthCode() {
		return cwAdvAuthCode;
	}

	public void setCwAdvAuthCode(Boolean cwAdvAuthCode) {
		this.cwAdvAuthCode = cwAdvAuthCode;
	}

	public Boolean getCwAdvSound() {
		return cwAdvSound;
	}

	public void setCwAdvSound(Boolean cwAdvSound) {
		this.cwAdvSound = cwAdvSound;
	}

	public Integer getCwAdvSvAutoCount() {
		return cwAdvSvAutoCount;
	}

	public void setCwAdvSvAutoCount(Integer cwAdvSvAutoCount) {
		this.cwAdvSvAutoCount = cwAdvSvAutoCount;
	}

	public Boolean getCwAdvSvAutoEnable() {
		return cwAdvSvAutoEnable;
	}

	public void setCwAdvSvAutoEnable(Boolean cwAdvSvAutoEnable) {
		this.cwAdvSvAutoEnable = cwAdvSvAutoEnable;
	}

	public Boolean getCwAdvSvExitEnable() {
		return cwAdvSvExitEnable;
	}

	public void setCwAdvSvExitEnable(Boolean cwAdvSvExitEnable) {
		this.cwAdvSvExitEnable = cwAdvSvExitEnable;
	}

	public String getCwAdvVicDis() {
		return cwAdvVicDis;
	}

	public void setCwAdvVicDis(String cwAdvVicDis) {
		this.cwAdvVicDis = cwAdvVicDis;
	}

	public Boolean getCwAdvVicEnable() {
		return cwAdvVicEnable;
	}

	public void setCwAdvVicEnable(Boolean cwAdvVicEnable) {
		this.cwAdvVicEnable = cwAdvVicEnable;
	}

	public String getCwAdvVicReq() {
		return cwAdvVicReq;
	}

	public void setCwAdvVicReq(String cwAdvVicReq) {
		this.cwAdvVicReq = cwAdvVicReq;
	}

	public String getCwExPosition() {
		return cwExPosition;
	}

	public void setCwExPosition(String cwExPosition) {
		this.cwExPosition = cwExPosition;
	}

	public Boolean getCwFbCls() {
		return cwFbCls;
	}

	public void setCwFbCls(Boolean cwFbCls) {
		this.cwFbCls = cwFbCls;
	}

	public Boolean getCwFbCutpic() {
		return cwFbCutpic;
	}

	public void setCwFbCutpic(Boolean cwFbCutpic) {
		this.cwFbCutpic = cwFbCutpic;
	}

	public Boolean getCwFbEmotions() {
		return cwFbEmotions;
	}

	public void setCwFbEmotions(Boolean cwFbEmotions) {
		this.cwFbEmotions = cwFbEmotions;
	}

	public Boolean getCwFbFontset() {
		return cwFbFontset;
	}

	public void setCwFbFontset(Boolean cwFbFontset) {
		this.cwFbFontset = cwFbFontset;
	}

	public Boolean getCwFbMap() {
		return cwFbMap;
	}

	public void setCwFbMap(Boolean cwFbMap) {
		this.cwFbMap = cwFbMap;
	}

	public Boolean getCwFbPrint() {
		return cwFbPrint;
	}

	public void setCwFbPrint(Boolean cwFbPrint) {
		this.cwFbPrint = cwFbPrint;
	}

	public Boolean getCwFbSaverecord() {
		return cwFbSaverecord;
	}

	public void setCwFbSaverecord(Boolean cwFbSaverecord) {
		this.cwFbSaverecord = cwFbSaverecord;
	}

	public Boolean getCwFbSendfile() {
		return cwFbSendfile;
	}

	public void setCwFbSendfile(Boolean cwFbSendfile) {
		this.cwFbSendfile = cwFbSendfile;
	}

	public Boolean getCwFbSv() {
		return cwFbSv;
	}

	public void setCwFbSv(Boolean cwFbSv) {
		this.cwFbSv = cwFbSv;
	}

	public Boolean getCwFbTranslate() {
		return cwFbTranslate;
	}

	public void setCwFbTranslate(Boolean cwFbTranslate) {
		this.cwFbTranslate = cwFbTranslate;
	}

	public String getCwFcCustomerMsg() {
		return cwFcCustomerMsg;
	}

	public void setCwFcCustomerMsg(String cwFcCustomerMsg) {
		this.cwFcCustomerMsg = cwFcCustomerMsg;
	}

	public String getCwFcCustomerName() {
		return cwFcCustomerName;
	}

	public void setCwFcCustomerName(String cwFcCustomerName) {
		this.cwFcCustomerName = cwFcCustomerName;
	}

	public String getCwFcOther() {
		return cwFcOther;
	}

	public void setCwFcOther(String cwFcOther) {
		this.cwFcOther = cwFcOther;
	}

	public String getCwFcVisitorMsg() {
		return cwFcVisitorMsg;
	}

	public void setCwFcVisitorMsg(String cwFcVisitorMsg) {
		this.cwFcVisitorMsg = cwFcVisitorMsg;
	}

	public String getCwFcVisitorName() {
		return cwFcVisitorName;
	}

	public void setCwFcVisitorName(String cwFcVisitorName) {
		this.cwFcVisitorName = cwFcVisitorName;
	}

	public Boolean getCwSwType() {
		return cwSwType;
	}

	public void setCwSwType(Boolean cwSwType) {
		this.cwSwType = cwSwType;
	}

}
