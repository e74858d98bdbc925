/*
 * Pairs a company id with an app key, both held as strings and set through the only constructor or
 * the setters; with no no-argument constructor, tools that need one cannot create it.
 */
package cn.jalsavel.web.form.sdk.config;

public class ModelCompany {
    private String compId;
    private String appKey;

    public ModelCompany(String compId, String appKey) {
        this.compId = compId;
        this.appKey = appKey;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
