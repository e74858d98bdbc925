/*
 * Holds one set of auto-reply settings, tied to a customer, site and language, for two channels:
 * client and phone. Each channel has its own group of fields: a first reply, a second reply,
 * keyword content and a transfer flag. Every accessor only stores or returns its field, with no
 * validation or defaults. All fields are boxed, so any of them can be null when unset.
 */
package cn.jalsavel.web.form.individual;

import java.io.Serializable;

/**
 * 客户端自动回复
 */
public class PcAutoResponseForm implements Serializable {

    /**
     * Keep this value fixed while the fields stay compatible; changing it makes previously
     * serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -1301381909974031445L;

    /** 自动回复ID */
    private Integer id;

    /** 是否启用 */
    private Boolean enabled;

    /** 自动回复内容 */
    private String autoWelcome;
    
    
    /** 第二行 是否启用 */
    private Boolean enabled2;

    /** 第二行 自动回复内容 */
    private String autoWelcome2;


    /** 语言类型 */
    private String languageType;

    /** 所属客户ID */
    private Integer customerId;
    /**
     * Nothing in this class relates siteId to customerId; a form can carry either, both or
     * neither.
     */
    private Integer siteId;//站点ID
    /**
     * Held as one raw String; no splitting or parsing of keywords happens in this form.
     */
    private String keywordContent;//关键词回复内容
    private Boolean transferEnabled;//转接时自动回复
    private Boolean phoneEnabled;//手机端自动回复
    /**
     * The phone fields mirror the client fields but are never derived from them, so setting
     * autoWelcome leaves phoneAutoWelcome unchanged and both must be set separately.
     */
    private String phoneAutoWelcome;
    private Boolean phoneEnabled2;
    private String phoneAutoWelcome2;
    private String phoneKeywordContent;
    /**
     * Transfer replies have one flag per channel, and this class does not link them, so
     * phoneTransferEnabled can be true while transferEnabled is null.
     */
    private Boolean phoneTransferEnabled;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Boxed Boolean: returns null when never set, so unboxing the result into a boolean throws
     * NullPointerException.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getAutoWelcome() {
        return autoWelcome;
    }

    public void setAutoWelcome(String autoWelcome) {
        this.autoWelcome = autoWelcome;
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

	/**
	 * The second-line pair is stored independently of enabled and autoWelcome; nothing in this
	 * class ties them together.
	 */
	public Boolean getEnabled2() {
		return enabled2;
	}

	public void setEnabled2(Boolean enabled2) {
		this.enabled2 = enabled2;
	}

	public String getAutoWelcome2() {
		return autoWelcome2;
	}

	public void setAutoWelcome2(String autoWelcome2) {
		this.autoWelcome2 = autoWelcome2;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getKeywordContent() {
		return keywordContent;
	}

	/**
	 * Stored as given, so empty and null strings pass through unchanged.
	 */
	public void setKeywordContent(String keywordContent) {
		this.keywordContent = keywordContent;
	}

	public Boolean getTransferEnabled() {
		return transferEnabled;
	}

	public void setTransferEnabled(Boolean transferEnabled) {
		this.transferEnabled = transferEnabled;
	}

	public Boolean getPhoneEnabled() {
		return phoneEnabled;
	}

	public void setPhoneEnabled(Boolean phoneEnabled) {
		this.phoneEnabled = phoneEnabled;
	}

	public String getPhoneAutoWelcome() {
		return phoneAutoWelcome;
	}

	public void setPhoneAutoWelcome(String phoneAutoWelcome) {
		this.phoneAutoWelcome = phoneAutoWelcome;
	}

	/**
	 * Like enabled2, this phone flag is independent of phoneEnabled, so it can be true while
	 * phoneEnabled is false or null.
	 */
	public Boolean getPhoneEnabled2() {
		return phoneEnabled2;
	}

	public void setPhoneEnabled2(Boolean phoneEnabled2) {
		this.phoneEnabled2 = phoneEnabled2;
	}

	public String getPhoneAutoWelcome2() {
		return phoneAutoWelcome2;
	}

	public void setPhoneAutoWelcome2(String phoneAutoWelcome2) {
		this.phoneAutoWelcome2 = phoneAutoWelcome2;
	}

	public String getPhoneKeywordContent() {
		return phoneKeywordContent;
	}

	public void setPhoneKeywordContent(String phoneKeywordContent) {
		this.phoneKeywordContent = phoneKeywordContent;
	}

	public Boolean getPhoneTransferEnabled() {
		return phoneTransferEnabled;
	}

	/**
	 * No setter in this class touches any other field, so the order in which they are called does
	 * not matter.
	 */
	public void setPhoneTransferEnabled(Boolean phoneTransferEnabled) {
		this.phoneTransferEnabled = phoneTransferEnabled;
	}

}
