package cn.jalsavel.web.form.cw;

import java.io.Serializable;
import java.util.List;

public class CwPcCommCfgForm implements Serializable {

	private static final long serialVersionUID = 1407662738524039718L;

	private String cwAdvVicDis;
	private String cwAdvVicReq;
	private String cwExPosition;
	private List<CwPcCommSiteLangCfgForm> cwPcCommSiteLangCfgForms;
	private String cwWxIcon;
	private Boolean cwAdvSound;
	private Boolean cwAdvVicEnable;
	private Boolean cwFavEnable;
	private Boolean cwFbCutpic;
	private Boolean cwFbEmotions;
	private Boolean cwFbFc;
	private Boolean cwFbFontset;
	private Boolean cwFbLw;
	private Boolean cwFbMap;
	private Boolean cwFbPrint;
	private Boolean cwFbSaverecord;
	private Boolean cwFbSendPic;
	private Boolean cwFbSendfile;
	private Boolean cwFbSv;
	private Boolean cwFbTranslate;
	private Boolean cwOfflineEnable;
	private Boolean cwSwType;
	private Boolean cwWxEnable;

	public String getCwAdvVicDis() {
		return cwAdvVicDis;
	}

	public void setCwAdvVicDis(String cwAdvVicDis) {
		this.cwAdvVicDis = cwAdvVicDis;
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

	public List<CwPcCommSiteLangCfgForm> getCwPcCommSiteLangCfgForms() {
		return cwPcCommSiteLangCfgForms;
	}

	public void setCwPcCommSiteLangCfgForms(List<CwPcCommSiteLangCfgForm> cwPcCommSiteLangCfgForms) {
		this.cwPcCommSiteLangCfgForms = cwPcCommSiteLangCfgForms;
	}

	public String getCwWxIcon() {
		return cwWxIcon;
	}

	public void setCwWxIcon(String cwWxIcon) {
		this.cwWxIcon = cwWxIcon;
	}

	public Boolean getCwAdvSound() {
		return cwAdvSound;
	}

	public void setCwAdvSound(Boolean cwAdvSound) {
		this.cwAdvSound = cwAdvSound;
	}

	public Boolean getCwAdvVicEnable() {
		return cwAdvVicEnable;
	}

	public void setCwAdvVicEnable(Boolean cwAdvVicEnable) {
		this.cwAdvVicEnable = cwAdvVicEnable;
	}

	public Boolean getCwFavEnable() {
		return cwFavEnable;
	}

	public void setCwFavEnable(Boolean cwFavEnable) {
		this.cwFavEnable = cwFavEnable;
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

	public Boolean getCwFbFc() {
		return cwFbFc;
	}

	public void setCwFbFc(Boolean cwFbFc) {
		this.cwFbFc = cwFbFc;
	}

	public Boolean getCwFbFontset() {
		return cwFbFontset;
	}

	public void setCwFbFontset(Boolean cwFbFontset) {
		this.cwFbFontset = cwFbFontset;
	}

	public Boolean getCwFbLw() {
		return cwFbLw;
	}

	public void setCwFbLw(Boolean cwFbLw) {
		this.cwFbLw = cwFbLw;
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

	public Boolean getCwFbSendPic() {
		return cwFbSendPic;
	}

	public void setCwFbSendPic(Boolean cwFbSendPic) {
		this.cwFbSendPic = cwFbSendPic;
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

	public Boolean getCwOfflineEnable() {
		return cwOfflineEnable;
	}

	public void setCwOfflineEnable(Boolean cwOfflineEnable) {
		this.cwOfflineEnable = cwOfflineEnable;
	}

	public Boolean getCwSwType() {
		return cwSwType;
	}

	public void setCwSwType(Boolean cwSwType) {
		this.cwSwType = cwSwType;
	}

	public Boolean getCwWxEnable() {
		return cwWxEnable;
	}

	public void setCwWxEnable(Boolean cwWxEnable) {
		this.cwWxEnable = cwWxEnable;
	}
}
