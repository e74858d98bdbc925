/*
 * SDK configuration model holding the core path, web access address and file path, plus a no-logo
 * switch, evTitle, evTip, an isWeb flag and the company name. It is a plain bean whose only logic
 * is a toString that prints the three paths.
 */
package cn.jalsavel.web.form.sdk.config;

/**
 * 模型：SDK配置信息
 **/
public class ModelConfig {

    /***
     * 核心路径
     */
    private String corePath;
    /***
     * Web访问地址
     */
    private String bsPath;
    
    private String filePath;
    /**
     * 是否去掉logo
     */
    private Boolean noLogo;
    private String evTitle;
    private Boolean isWeb;
    private String evTip;
    
    private String compName;
    
    public String getCorePath() {
        return corePath;
    }

    public void setCorePath(String corePath) {
        this.corePath = corePath;
    }

    public String getBsPath() {
        return bsPath;
    }

    public void setBsPath(String bsPath) {
        this.bsPath = bsPath;
    }

    /**
     * toString prints only corePath, bsPath and filePath, so the flags, evTitle, evTip and company
     * name never show up in its output.
     */
    @Override
    public String toString() {
        return "【corePath:" + corePath + "  bsPath:" + bsPath + "  filePath:" + filePath + "】";
    }

	/**
	 * noLogo is a Boolean wrapper, so null means not configured; unboxing it in a condition
	 * without a null check throws.
	 */
	public Boolean getNoLogo() {
		return noLogo;
	}

	public void setNoLogo(Boolean noLogo) {
		this.noLogo = noLogo;
	}

	public String getEvTitle() {
		return evTitle;
	}

	public void setEvTitle(String evTitle) {
		this.evTitle = evTitle;
	}

	/**
	 * The accessors drop the "is" of the field isWeb, so bean introspection exposes this value as
	 * the property web.
	 */
	public Boolean getWeb() {
		return isWeb;
	}

	public void setWeb(Boolean isWeb) {
		this.isWeb = isWeb;
	}

	public String getEvTip() {
		return evTip;
	}

	public void setEvTip(String evTip) {
		this.evTip = evTip;
	}

	/**
	 * 企业名称
	 */
	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
