/*
 * Carries one group-chat member record as a serializable bean: each getter returns exactly what
 * the matching setter stored, with no trimming, defaulting or checks, so nulls and blank strings
 * pass through unchanged.
 */
package cn.jalsavel.web.form.weixin;

import java.io.Serializable;

public class QwAssistRoomUserForm implements Serializable
{
    /**
     * Fixed stream identifier; serialized instances stay readable across builds only while this
     * value is kept the same.
     */
    private static final long serialVersionUID = -8451362647809820579L;
    
    private String id;
    /**
     * 成员id
     */
    private String qwUserIdNo;
    /**
     * 客户名称
     */
    private String nickname;
    /**
     * 客户的备注名
     */
    private String roomRemarks;
    /**
     * 客户头像图片地址
     */
    private String avatar;
    /**
     * 是否是外部成员
     */
    private String isExternal;
    /**
     * 群聊id
     */
    private String roomIdNo;
    /**
     * 微信公众号/企业微信账号id
     */
    private Long accountId;
    /**
     * 公司id
     */
    private Integer compId;
    public String getQwUserIdNo()
    {
        return qwUserIdNo;
    }
    public void setQwUserIdNo(String qwUserIdNo)
    {
        this.qwUserIdNo = qwUserIdNo;
    }
    public String getNickname()
    {
        return nickname;
    }
    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }
    public String getRoomRemarks()
    {
        return roomRemarks;
    }
    public void setRoomRemarks(String roomRemarks)
    {
        this.roomRemarks = roomRemarks;
    }
    public String getAvatar()
    {
        return avatar;
    }
    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }
    public String getIsExternal()
    {
        return isExternal;
    }
    /**
     * isExternal is held as free text rather than a Boolean, so whatever string the caller
     * supplies, including null, is stored as is.
     */
    public void setIsExternal(String isExternal)
    {
        this.isExternal = isExternal;
    }
    public String getRoomIdNo()
    {
        return roomIdNo;
    }
    public void setRoomIdNo(String roomIdNo)
    {
        this.roomIdNo = roomIdNo;
    }
    public Long getAccountId()
    {
        return accountId;
    }
    /**
     * accountId is a Long while compId is an Integer, so the two ids are not interchangeable when
     * copying values between forms.
     */
    public void setAccountId(Long accountId)
    {
        this.accountId = accountId;
    }
    public Integer getCompId()
    {
        return compId;
    }
    public void setCompId(Integer compId)
    {
        this.compId = compId;
    }

    
    
}
