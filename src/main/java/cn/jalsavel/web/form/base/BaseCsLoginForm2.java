/*
 * Describes the login data of a customer-service agent as typed accessors for limits, auto-reply
 * lists, visitor-card columns, site info, type lists and intelligent-flow settings. Every getter
 * returns a fixed default (null, an empty string or false) and every setter has an empty body, so
 * an instance of this class holds no state of its own. Real values can only come from a subclass
 * that overrides these methods. Callers reading Integer or Boolean results should check for null
 * before unboxing.
 */
package cn.jalsavel.web.form.base;

import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.individual.PcAutoResponseForm;
import cn.jalsavel.web.form.individual.PcStatusResponseDetailForm;
import cn.jalsavel.web.form.individual.PcStatusResponseForm;
import cn.jalsavel.web.form.managecenter.McChatWinFontColorForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcCustomerSiteAndAreaForm;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** 客服登录信息 */
public class BaseCsLoginForm2 implements Serializable {

	/**
	 * A fixed serial UID keeps the serialized form stable when members change; the class declares
	 * no instance fields, so its own part of the stream is empty.
	 */
	private static final long serialVersionUID = -4382097441559796087L;
	/**允许上传文件大小*/
	public Integer getAllowFileSize(){
		// Returns null, not zero, so assigning the result to an int throws NullPointerException.
		return null;
	}
	/**字数限制*/
	public Integer getLimitNum(){
		return null;
	}
	/**当前历史消息版本(老库or新库)*/
	public String getHdHisDbVersion(){
		// Returns an empty string rather than null, so string methods called on the result do not
		// fail.
		return "";
	}
	
	/**是否新手*/
	public Boolean getIsRookie(){
		return false;
	}
	
	/**获取客服自动回复数据*/
	public List<PcAutoResponseForm> getPcAutoResponseForms(){
		return null;
	};
	
	/**
	 * Empty body: the list passed in is not kept, and the getter above still returns null
	 * afterwards.
	 */
	public void setPcAutoResponseForms(List<PcAutoResponseForm> pcAutoResponseForms){};
	
	/**获取客服自定义工作状态自动回复数据*/
	public List<PcStatusResponseForm> getPcStatusResponseForms(){
		return null;
	};
	
	public void setPcStatusResponseForms(List<PcStatusResponseForm> pcStatusResponseForms){};
	
	/**获取客服自定义工作状态自动回复明细数据*/
	public List<PcStatusResponseDetailForm> getPcStatusResponseDetailForms(){
		return null;
	};
	
	public void setPcStatusResponseDetailForms(List<PcStatusResponseDetailForm> pcStatusResponseDetailForms){};
	
	/**获取客服自定义访客名片数据*/
	public List<McVisitorCardColumnForm> getMcVisitorCardColumnForms(){
		return null;
	};
	
	public void setMcVisitorCardColumnForms(List<McVisitorCardColumnForm> mcVisitorCardColumnForms){};
	
	/**获取客服自定义访客名片明细数据*/
	public List<McVisitorCardColumnSubForm> getMcVisitorCardColumnSubForms(){
		return null;
	}
	
	public void setMcVisitorCardColumnSubForms(List<McVisitorCardColumnSubForm> mcVisitorCardColumnSubForms){

	};
	
	/**获取客服自定义组站点数据*/
	public List<McCompanySiteInfoForm> getMcCompanySiteInfoForm(){
		return null;
	}
	
	public void setMcCompanySiteInfoForm(List<McCompanySiteInfoForm> mcCompanySiteInfoForms){
		
	};

	
	/**获取客服访问站点信息*/
	public List<OcCustomerSiteAndAreaForm> getOcCustomerSiteAndAreaForms(){
		// Has no matching setter here, unlike the neighbouring list accessors.
		return null;
	}
	
	/**获取企业聊天窗设置数据*/
	public McChatWinFontColorForm getMcChatWinFontColorForm(){
		return null;
	}
	
	/**获取客户类型*/
	public List<CrmClientTypeForm> getClientTypeForms(){
		return null;
	};
	
	public void setClientTypeForms(List<CrmClientTypeForm> clientTypeForms){
		
	};
	
	/**获取常用语类型*/
	public List<CcCommonLangTypeForm> getCcCommonLangTypeForms(){
		return null;
	};
	
	public void setCcCommonLangTypeForms(List<CcCommonLangTypeForm> ccCommonLangTypeForms){
		
	};
	
	/**获取机器人知识库类型*/
	public List<CcRobotKnowTypeForm> getCcRobotKnowTypeForms(){
		return null;
	};
	
	public void setCcRobotKnowTypeForms(List<CcRobotKnowTypeForm> ccRobotKnowTypeForms){
		
	};
	
	/**获取智能流程-发起者(起始于开始环节)最多接待对话数（单个客服）*/
	public Integer getIvNumDiaMax(){
		return null;
	}
	/**获取智能流程-发起者(起始于开始环节)最多进行中任务数（单个客服）*/
	public Integer getIvNumIngMax(){
		return null;
	}
	/**获取智能流程-发起者拒绝接待任务时间（单个客服）*/
	public Integer getIvTimeRefuse(){
		return null;
	}
	/**获取智能流程-相同处理者处理时间（单个客服）*/
	public Integer getIvTimeSame(){
		return null;
	}
	/**获取智能流程-智能流程缓存时间（单个客服）*/
	public Integer getIvTimeStay(){
		return null;
	}

	/**
	 * Returns false, so by default this class reports the intelligent flow as off while its limits
	 * above are null.
	 */
	public Boolean getIvEnable(){
		return false ;
	}
	
	public List<Long> getWxAccounts(){
		return null;
	}

	/**
	 * The map argument is dropped; the matching getter below returns null.
	 */
	public void setCustomVisitorFieldConfigMap(Map<String, List<String>> map){

	}
	public Map<String, List<String>> getCustomVisitorFieldConfigMap(){
		return null;
	}

}
