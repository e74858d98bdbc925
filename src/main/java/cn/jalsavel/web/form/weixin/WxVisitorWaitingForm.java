/*
 * Represents a WeChat dialog waiting to be picked up and exposes it to generic visitor code
 * through Base* accessors that forward to the WeChat-specific getters and setters. Status and name
 * are derived rather than stored: getBaseCurStatus depends only on whether a current
 * customer-service id is set, and getBaseVisitorName picks the real name or the nickname. The
 * status time is the same field as the transfer time, so writing either changes both.
 */
package cn.jalsavel.web.form.weixin;

import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.io.Serializable;
import java.util.Date;

/**
 * 微信等待接入的对话
 *
 */
public class WxVisitorWaitingForm extends BaseVisitorInfoForm implements Serializable {

	private static final long serialVersionUID = -2026243149676314203L;
	
	private String wxId;	//用户微信号
	private String wxNick;	//微信昵称
	private String wxIcon;	//微信头像
	private String wxCity;	//微信城市
	private String realName;	//系统真实用户名
	private String tags;	//用户标签
	private Long lastRecId;	//最后一次对话编号，与转接到的客服的对话
	private Long preRecId;	//上一次对话编号，最后一次与同一客服的对话
	private Integer curCusId;	//当前客服ID
	private Date tranTime;	//转接时间
	private String lastNews; // 最后一次消息
	private Integer newsNum; // 在当前对话中未查看的消息数
	private Integer accountType;	//微信账号类型（1:服务号、2:订阅号、3:小程序、4:企业微信客服）
    private String aiTags; //AI会话标签

    public String getAiTags() {
        return aiTags;
    }

    public void setAiTags(String aiTags) {
        this.aiTags = aiTags;
    }

    /**
	 * 取得用户微信号
	 */
	public String getWxId() {
		return wxId;
	}	
	/**
	 * 取得微信昵称
	 */
	public String getWxNick() {
		return wxNick;
	}
	/**
	 * 设置微信昵称
	 * @param wxNick 微信昵称
	 */
	public void setWxNick(String wxNick) {
		this.wxNick = wxNick;
	}
	/**
	 * 取得微信头像
	 */
	public String getWxIcon() {
		return wxIcon;
	}
	/**
	 * 设置微信头像
	 * @param wxIcon 微信头像
	 */
	public void setWxIcon(String wxIcon) {
		this.wxIcon = wxIcon;
	}
	/**
	 * 取得微信城市
	 */
	public String getWxCity() {
		return wxCity;
	}
	/**
	 * 设置微信城市
	 * @param wxCity 微信城市
	 */
	public void setWxCity(String wxCity) {
		this.wxCity = wxCity;
	}
	/**
	 * 取得系统真实用户名
	 */
	public String getRealName() {
		return realName;
	}
	/**
	 * 设置系统真实用户名
	 * @param realName 系统真实用户名
	 */
	public void setRealName(String realName) {
		this.realName = realName;
	}
	/**
	 * 设置用户微信号
	 * @param wxId 用户微信号
	 */
	public void setWxId(String wxId) {
		// Stores the id as given, without the trimming and blank-to-null handling the dialog form
		// applies.
		this.wxId = wxId;
	}
	/**
	 * 取得用户标签
	 */
	public String getTags() {
		return tags;
	}
	/**
	 * 设置用户标签
	 * @param tags 用户标签
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}

	public Long getLastRecId() {
		return lastRecId;
	}

	public void setLastRecId(Long lastRecId) {
		this.lastRecId = lastRecId;
	}

	/**
	 * 取得上一次对话编号
	 */
	public Long getPreRecId() {
		return preRecId;
	}
	/**
	 * 设置上一次对话编号
	 * @param preRecId 上一次对话编号
	 */
	public void setPreRecId(Long preRecId) {
		this.preRecId = preRecId;
	}
	/**
	 * 取得当前客服ID
	 */
	public Integer getCurCusId() {
		return curCusId;
	}
	/**
	 * 设置当前客服ID
	 * @param curCusId 当前客服ID
	 */
	public void setCurCusId(Integer curCusId) {
		this.curCusId = curCusId;
	}
	/**
	 * 取得转接时间
	 */
	public Date getTranTime() {
		return tranTime;
	}
	/**
	 * 设置转接时间
	 * @param tranTime 转接时间
	 */
	public void setTranTime(Date tranTime) {
		this.tranTime = tranTime;
	}
	
	public String getLastNews() {
		return lastNews;
	}

	public void setLastNews(String lastNews) {
		this.lastNews = lastNews;
	}

	public Integer getNewsNum() {
		return newsNum;
	}

	public void setNewsNum(Integer newsNum) {
		this.newsNum = newsNum;
	}
	
	/**
	 * 获取最后一次对话编号
	 */
	public Long getBaseRecId() {
		return getLastRecId();
	}
	/**
	 * 设置最后一次对话编号
	 */
	public void setBaseRecId(Long recId) {
		setLastRecId(recId);
	}
	/**
	 * 取得用户微信号
	 */
	public String getBaseVisitorId() {
		return getWxId();
	}
	/**
	 * 设置用户微信号
	 */
	public void setBaseVisitorId(String visitorId) {
		setWxId(visitorId);
	}
	/**
	 * 取得用户真实姓名
	 */
	public String getBaseVisitorName() {
		// Never combines the two names: a non-empty realName is returned alone whatever the
		// account type. Otherwise the nickname is returned, and it may itself be null.
		String visitorName;
		
		//显示为真实名称
		String realName = getRealName();
		if(realName == null || "".equals(realName)){
			visitorName = getWxNick();
		}else{
			visitorName = realName;	//只显示真实姓名
		}
		return visitorName;
	}
	/**
	 * 取得现在状态（无当前客服为4，否则为2）
	 */
	public Integer getBaseCurStatus() {
		// This class keeps no status field, so the value follows curCusId alone; for example,
		// setting curCusId to 7 moves the result from 4 to 2.
		if(curCusId == null){
			return 4;
		}else{
			return 2;
		}
	}
	/**
	 * 取得接入客服编号
	 */
	public Integer getBaseCurCsId() {
		return getCurCusId();
	}
	/**
	 * 设置接入客服编号
	 */
	public void setBaseCurCsId(Integer curCsId) {
		setCurCusId(curCsId);
	}
	/**
	 * 取得状态时间
	 */
	public Date getBaseStatusTime() {
		// The status time is the transfer time: setBaseStatusTime(t) followed by getTranTime()
		// returns t.
		return getTranTime();
	}
	/**
	 * 设置状态时间
	 */
	public void setBaseStatusTime(Date statusTime) {
		setTranTime(statusTime);
	}
	/**
	 * 取得上一次对话编号
	 */
	public Long getBasePreRecId() {
		// Reads the same preRecId field as getPreRecId, so both accessor pairs stay
		// interchangeable.
		return getPreRecId();
	}
	/**
	 * 设置上一次对话编号
	 */
	public void setBasePreRecId(Long preRecId) {
		setPreRecId(preRecId);
	}

	public Integer getAccountType() {
		return accountType;
	}

	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}
}
