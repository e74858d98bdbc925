/*
 * Holds a WeChat visitor's profile: identity and nickname, subscription state, contact and company
 * details, dialog counters and timestamps, advertising source, and group-chat members. Most
 * accessors store and return their value unchanged. The exceptions are whitespace trimming of the
 * nickname and city, and getHasInHis, which is computed from two dialog timestamps instead of
 * being stored. This class does not extend BaseVisitorInfoForm, unlike the dialog and waiting
 * forms, so it declares no Base* accessors.
 */
package cn.jalsavel.web.form.weixin;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 微信访客信息Form类
 * 
 */
public class WxVisitorInfoForm implements Serializable {

    private static final long serialVersionUID = -6964457045665549389L;
    private String wxId; //微信ID
    private String wxNick; //微信昵称
    private String wxCity; //所在城市
    private Integer wxSex; //性别
    private String wxIcon; //头像
    private Date wxSubscribeTime; //最后一次订阅时间
    private Integer wxSubscribeStatus; //订阅状态(1、未关注，2、已关注，3、已取消关注)
    private String realName; //真实姓名
    private Long groupId; //所在组编号
    private String tags; //标签
    private String addr; //地址
    private String phone; //电话
    private String email; //邮箱
    private String compName; //公司名称
    private String industry; //所在行业
    private String remark; //备注
    /**
     * Plain stored value; nothing in this class counts or increments it.
     */
    private Long dialogCount; //对话次数
    /**
     * Kept as a single string; no splitting or parsing happens in this class.
     */
    private String joinCsIds; //加入过对话的客服列表
    /**
     * Compared with lastEndDialogTime in getHasInHis.
     */
    private Date lastDialogTime; //最后一次对话时间
    private Date touchTime; //最后一次互动（回复）信息的时间
    private Long lastRecId; // 最后一条消息编号
    /**
     * Compared with lastDialogTime in getHasInHis.
     */
    private Date lastEndDialogTime; //最后一次对话结束时间       
    private Integer compId;	//企业编号
    private Long accountId;	//所属微信公众号编号
    private String accountName;	//所属微信公众号名称

    private Integer accountType; //微信账号类型（1:服务号、2:订阅号、3:小程序、4:企业微信）
    private String qq; // QQ号
    private String weiXin; // 微信号
    private String wxSubscribeScene; // 访客订阅微信号的场景
    private String wxAdGroupId; //微信推广组id
    private String wxCampaignId; //微信推广计划id
    private String wxPositionType; //ADC_WEBLIST(列表广告)、ADC_SINGLE(海报投放)、ADC_READ(文章内广告)、ADC_OTHERS(其他)
    private Date addTime; //添加时间
    /**
     * Held as a String, so the 0/1 flag in the comment is carried as text ("0" or "1"), not as a
     * number.
     */
    private String activityStatus; //当前用户是否有参与活动 0:未参与 1:参与

    private String aiTags; //AI会话标签

    /**
     * Only the two codes in the comment are documented, and this class checks neither of them.
     */
    private Integer isRoom; //是否是外部群  0.否, 8.是
    
	private String qwStaffName;// 企业微信的客服名称

	/**
	 * setRoomUsers stores the list reference it is given, so later changes the caller makes to
	 * that list show through getRoomUsers.
	 */
	private List<QwAssistRoomUserForm> roomUsers; //群成员列表

	private Date webTokenTime; //  访客webToken上次生成时间

    public String getAiTags() {
        return aiTags;
    }

    public void setAiTags(String aiTags) {
        this.aiTags = aiTags;
    }

    public String getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(String activityStatus) {
        this.activityStatus = activityStatus;
    }

    /**
     * 取得微信ID
     */
    public String getWxId() {
        return wxId;
    }

    /**
     * 设置微信ID
     * 
     * @param wxId
     *            微信ID
     */
    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    /**
     * 取得微信公众号的访客昵称
     */
    public String getWxNick() {
        return wxNick;
    }

    /**
     * 设置微信公众号的访客昵称
     * 
     * @param wxNick
     *            微信公众号的访客昵称
     */
    public void setWxNick(String wxNick) {
        // Trims surrounding whitespace but, unlike the dialog form's setWxId, keeps an all-blank
        // nickname as an empty string rather than null.
        if(wxNick!=null){
            wxNick=wxNick.trim();
        }
        this.wxNick = wxNick;
    }

    /**
     * 取得所在城市
     */
    public String getWxCity() {
        // Trims again on read and writes the trimmed value back to the field. This matters for
        // values that reach the field without going through setWxCity, such as Java
        // deserialization, which sets fields directly.
        if(wxCity!=null){
            wxCity=wxCity.trim();
        }
        return wxCity;
    }

    /**
     * 设置所在城市
     * 
     * @param wxCity
     *            所在城市
     */
    public void setWxCity(String wxCity) {
        if (wxCity != null) {
            wxCity = wxCity.trim();
        }
        this.wxCity = wxCity;
    }

    /**
     * 取得性别
     */
    public Integer getWxSex() {
        return wxSex;
    }

    /**
     * 设置性别
     * 
     * @param wxSex
     *            性别
     */
    public void setWxSex(Integer wxSex) {
        this.wxSex = wxSex;
    }

    /**
     * 取得头像
     */
    public String getWxIcon() {
        return wxIcon;
    }

    /**
     * 设置头像
     * 
     * @param wxIcon
     *            头像
     */
    public void setWxIcon(String wxIcon) {
        this.wxIcon = wxIcon;
    }

    /**
     * 取得最后一次订阅时间
     */
    public Date getWxSubscribeTime() {
        return wxSubscribeTime;
    }

    /**
     * 设置最后一次订阅时间
     * 
     * @param wxSubscribeTime
     *            最后一次订阅时间
     */
    public void setWxSubscribeTime(Date wxSubscribeTime) {
        this.wxSubscribeTime = wxSubscribeTime;
    }

    /**
     * 取得订阅状态(1、未关注，2、已关注，3、已取消关注)
     */
    public Integer getWxSubscribeStatus() {
        return wxSubscribeStatus;
    }

    /**
     * 设置订阅状态(1、未关注，2、已关注，3、已取消关注)
     * 
     * @param wxSubscribeStatus
     *            订阅状态(1、未关注，2、已关注，3、已取消关注)
     */
    public void setWxSubscribeStatus(Integer wxSubscribeStatus) {
        this.wxSubscribeStatus = wxSubscribeStatus;
    }

    /**
     * 取得真实姓名
     */
    public String getRealName() {
        return realName;
    }

    /**
     * 设置真实姓名
     * 
     * @param realName
     *            真实姓名
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * 取得所在组编号
     */
    public Long getGroupId() {
        return groupId;
    }

    /**
     * 设置所在组编号
     * 
     * @param groupId
     *            所在组编号
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    /**
     * 取得标签
     */
    public String getTags() {
        return tags;
    }

    /**
     * 设置标签
     * 
     * @param tags
     *            标签
     */
    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * 取得地址
     */
    public String getAddr() {
        return addr;
    }

    /**
     * 设置地址
     * 
     * @param addr
     *            地址
     */
    public void setAddr(String addr) {
        this.addr = addr;
    }

    /**
     * 取得电话
     */
    public String getPhone() {
        return phone;
    }

    /**
     * 设置电话
     * 
     * @param phone
     *            电话
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * 取得邮箱
     */
    public String getEmail() {
        return email;
    }

    /**
     * 设置邮箱
     * 
     * @param email
     *            邮箱
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 取得公司名称
     */
    public String getCompName() {
        return compName;
    }

    /**
     * 设置公司名称
     * 
     * @param compName
     *            公司名称
     */
    public void setCompName(String compName) {
        this.compName = compName;
    }

    /**
     * 取得所在行业
     */
    public String getIndustry() {
        return industry;
    }

    /**
     * 设置所在行业
     * 
     * @param industry
     *            所在行业
     */
    public void setIndustry(String industry) {
        this.industry = industry;
    }

    /**
     * 取得备注
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 设置备注
     * 
     * @param remark
     *            备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 取得对话次数
     */
    public Long getDialogCount() {
        return dialogCount;
    }

    /**
     * 设置对话次数
     * 
     * @param dialogCount
     *            对话次数
     */
    public void setDialogCount(Long dialogCount) {
        this.dialogCount = dialogCount;
    }

    /**
     * 取得加入过对话的客服列表
     */
    public String getJoinCsIds() {
        return joinCsIds;
    }

    /**
     * 设置加入过对话的客服列表
     * 
     * @param joinCsIds
     *            加入过对话的客服列表
     */
    public void setJoinCsIds(String joinCsIds) {
        this.joinCsIds = joinCsIds;
    }

    /**
     * 取得最后一次对话时间
     */
    public Date getLastDialogTime() {
        return lastDialogTime;
    }

    /**
     * 设置最后一次对话时间
     * 
     * @param lastDialogTime
     *            最后一次对话时间
     */
    public void setLastDialogTime(Date lastDialogTime) {
        this.lastDialogTime = lastDialogTime;
    }

    /**
     * 取得最后一次互动（回复）信息的时间
     */
    public Date getTouchTime() {
        return touchTime;
    }

    /**
     * 设置最后一次互动（回复）信息的时间
     * 
     * @param touchTime
     *            最后一次互动（回复）信息的时间
     */
    public void setTouchTime(Date touchTime) {
        this.touchTime = touchTime;
    }

    /**
     * 取得企业
     */
    public Integer getCompId() {
        return compId;
    }

    /**
     * 设置企业
     * 
     * @param compId
     *            企业
     */
    public void setCompId(Integer compId) {
        this.compId = compId;
    }

    public Long getLastRecId() {
        return lastRecId;
    }

    public void setLastRecId(Long lastRecId) {
        this.lastRecId = lastRecId;
    }

    /**
     * 取得最后一次对话结束时间
     */
    public Date getLastEndDialogTime() {
        return lastEndDialogTime;
    }

    /**
     * 设置最后一次对话结束时间
     * 
     * @param lastEndDialogTime
     *            最后一次对话结束时间
     */
    public void setLastEndDialogTime(Date lastEndDialogTime) {
        this.lastEndDialogTime = lastEndDialogTime;
    }

    /**
     * 判断是否有历史对话
     */
    public Boolean getHasInHis() {
        // Computed on every call and not stored. It is true only when both times exist and the
        // dialog ended strictly after the last dialog time. For example, an end at 10:05 with a
        // last dialog at 10:00 gives true, equal times give false, and a missing time gives false.
        if(lastEndDialogTime == null)return false;
        if(lastDialogTime == null)return false;
        
        return lastEndDialogTime.after(lastDialogTime);
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeiXin() {
        return weiXin;
    }

    public void setWeiXin(String weiXin) {
        this.weiXin = weiXin;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

	public String getWxSubscribeScene() {
		return wxSubscribeScene;
	}

	public void setWxSubscribeScene(String wxSubscribeScene) {
		this.wxSubscribeScene = wxSubscribeScene;
	}

    public String getWxAdGroupId() {
        return wxAdGroupId;
    }

    public void setWxAdGroupId(String wxAdGroupId) {
        this.wxAdGroupId = wxAdGroupId;
    }

    public String getWxCampaignId() {
        return wxCampaignId;
    }

    public void setWxCampaignId(String wxCampaignId) {
        this.wxCampaignId = wxCampaignId;
    }

    public String getWxPositionType() {
        return wxPositionType;
    }

    public void setWxPositionType(String wxPositionType) {
        this.wxPositionType = wxPositionType;
    }

    public Integer getIsRoom() {
        return isRoom;
    }

    public void setIsRoom(Integer isRoom) {
        this.isRoom = isRoom;
    }

	/**
	 * Returns the stored reference itself, so callers modifying it change this form's list.
	 */
	public List<QwAssistRoomUserForm> getRoomUsers() {
		return roomUsers;
	}

	public void setRoomUsers(List<QwAssistRoomUserForm> roomUsers) {
		this.roomUsers = roomUsers;
	}

	public String getQwStaffName() {
		return qwStaffName;
	}

	public void setQwStaffName(String qwStaffName) {
		this.qwStaffName = qwStaffName;
	}
    
    public Date getWebTokenTime() {
       return webTokenTime;
    }
    
    public void setWebTokenTime(Date webTokenTime) {
       this.webTokenTime = webTokenTime;
    }
    
}
