/*
 * Gathers three groups of settings for one compId. The first has an enable flag and word text; the
 * second has an enable flag, word text, a target group, a target customer, a colour and a notice
 * flag; the third has an enable flag and a list of OcRecommendSensitiveWordsForm. Word lists for
 * the first two groups exist twice, as one joined String and as a List of Strings. The accessors
 * set each independently, so nothing here keeps the two forms in step.
 */
package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;
import java.util.List;

/** 
 * 
 * 存放屏蔽敏感词,关注敏感词,推荐敏感词的信息
 */
public class OcSensitiveWordsForm implements Serializable {

    private static final long serialVersionUID = -4128076816337988694L;

    private Integer id;

    /**
     * 企业ID
     */
    private Integer compId;

    /**
     * 屏蔽敏感词
     */
    //是否启用屏蔽敏感词
    private Boolean shieldSWEnable;
    //屏蔽敏感词列表,用","分割
    private String shieldSWWords;
    
    /**
     * Separate from shieldSWWords: setting the String does not fill this List or the reverse, so
     * either may be null while the other holds words.
     */
    private List<String> shieldSWords;
    
    
    /**
     * 关注敏感词
     */
    //是否启用关注敏感词
    private Boolean attentionSWEnable;
    //关注敏感词列表,用","分割
    private String attentionSWWords;
    
    //关注敏感词列表
    private List<String> attentionWords;
    
    //关注敏感词分组
    private Integer attentionSWGroupId;
    //关注敏感词指定客服
    private Integer attentionSWCustId;
    //关注敏感词颜色
    private String attentionSWColor;
    //关注敏感词提示当前客服
    private Boolean attentionSWNoticeCurCustEnable;
    
    
    /**
     * 推荐敏感词
     */  
    //是否启用推荐敏感词
    private Boolean recommendSWEnable;
    //推荐敏感词列表
    private List<OcRecommendSensitiveWordsForm> recommendSWList;
    
    //前台接收dataId
    private String dataId;
    
    //前台接收channelType
    private Integer channelType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Boolean getShieldSWEnable() {
		return shieldSWEnable;
	}

	public void setShieldSWEnable(Boolean shieldSWEnable) {
		this.shieldSWEnable = shieldSWEnable;
	}

	public String getShieldSWWords() {
		return shieldSWWords;
	}

	public void setShieldSWWords(String shieldSWWords) {
		this.shieldSWWords = shieldSWWords;
	}

	public Boolean getAttentionSWEnable() {
		return attentionSWEnable;
	}

	public void setAttentionSWEnable(Boolean attentionSWEnable) {
		this.attentionSWEnable = attentionSWEnable;
	}

	public String getAttentionSWWords() {
		return attentionSWWords;
	}

	public void setAttentionSWWords(String attentionSWWords) {
		this.attentionSWWords = attentionSWWords;
	}
	
	/**
	 * This and attentionSWCustId may both be set at once; nothing here makes them exclusive or
	 * checks that they exist.
	 */
	public Integer getAttentionSWGroupId() {
		return attentionSWGroupId;
	}

	public void setAttentionSWGroupId(Integer attentionSWGroupId) {
		this.attentionSWGroupId = attentionSWGroupId;
	}

	public Integer getAttentionSWCustId() {
		return attentionSWCustId;
	}

	public void setAttentionSWCustId(Integer attentionSWCustId) {
		this.attentionSWCustId = attentionSWCustId;
	}

	/**
	 * Stored as any String; no colour format is checked.
	 */
	public String getAttentionSWColor() {
		return attentionSWColor;
	}

	public void setAttentionSWColor(String attentionSWColor) {
		this.attentionSWColor = attentionSWColor;
	}

	public Boolean getAttentionSWNoticeCurCustEnable() {
		return attentionSWNoticeCurCustEnable;
	}

	public void setAttentionSWNoticeCurCustEnable(
			Boolean attentionSWNoticeCurCustEnable) {
		this.attentionSWNoticeCurCustEnable = attentionSWNoticeCurCustEnable;
	}

	public Boolean getRecommendSWEnable() {
		return recommendSWEnable;
	}

	public void setRecommendSWEnable(Boolean recommendSWEnable) {
		this.recommendSWEnable = recommendSWEnable;
	}

	/**
	 * Returns the stored list itself, so changes by the caller alter this form.
	 */
	public List<OcRecommendSensitiveWordsForm> getRecommendSWList() {
		return recommendSWList;
	}

	public void setRecommendSWList(
			List<OcRecommendSensitiveWordsForm> recommendSWList) {
		this.recommendSWList = recommendSWList;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	/**
	 * Integer wrapper that is null when never set.
	 */
	public Integer getChannelType() {
		return channelType;
	}

	public void setChannelType(Integer channelType) {
		this.channelType = channelType;
	}

	public List<String> getShieldSWords() {
		return shieldSWords;
	}

	public void setShieldSWords(List<String> shieldSWords) {
		this.shieldSWords = shieldSWords;
	}

	/**
	 * The List form of the attention words, set independently of attentionSWWords; callers that
	 * need both must fill both.
	 */
	public List<String> getAttentionWords() {
		return attentionWords;
	}

	public void setAttentionWords(List<String> attentionWords) {
		this.attentionWords = attentionWords;
	}
	
	
    
    
}
