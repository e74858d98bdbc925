package cn.jalsavel.frame.from;

import cn.jalsavel.web.form.generalmanage.GmServerMgrForm;

import java.io.Serializable;
import java.util.List;

public class LoginUnifyForm implements Serializable {

	private static final long serialVersionUID = -3761709422454071985L;

	private String loginCompId;
	private GmServerMgrForm loginForm;
	private List<String[]> loginUrls;
	private String urlCenter;
	private String urlCustomerService;
	private String urlEventra;
	private String urlRecord;
	private String urlSca;
	private String urlWebSite;

	public String getLoginCompId() {
		return loginCompId;
	}

	public void setLoginCompId(String loginCompId) {
		this.loginCompId = loginCompId;
	}

	public GmServerMgrForm getLoginForm() {
		return loginForm;
	}

	public void setLoginForm(GmServerMgrForm loginForm) {
		this.loginForm = loginForm;
	}

	public List<String[]> getLoginUrls() {
		return loginUrls;
	}

	public void setLoginUrls(List<String[]> loginUrls) {
		this.loginUrls = loginUrls;
	}

	public String getUrlCenter() {
		return urlCenter;
	}

	public void setUrlCenter(String urlCenter) {
		this.urlCenter = urlCenter;
	}

	public String getUrlCustomerService() {
		return urlCustomerService;
	}

	public void setUrlCustomerService(String urlCustomerService) {
		this.urlCustomerService = urlCustomerService;
	}

	public String getUrlEventra() {
		return urlEventra;
	}

	public void setUrlEventra(String urlEventra) {
		this.urlEventra = urlEventra;
	}

	public String getUrlRecord() {
		return urlRecord;
	}

	public void setUrlRecord(String urlRecord) {
		this.urlRecord = urlRecord;
	}

	public String getUrlSca() {
		return urlSca;
	}

	public void setUrlSca(String urlSca) {
		this.urlSca = urlSca;
	}

	public String getUrlWebSite() {
		return urlWebSite;
	}

	public void setUrlWebSite(String urlWebSite) {
		this.urlWebSite = urlWebSite;
	}

}
