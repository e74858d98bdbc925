/*
 * Holds the company ID and advisory link read from base configuration, together with the current
 * search keyword and category, in one shared instance.
 */
package cn.jalsavel.cs.controller.job;

import cn.jalsavel.cs.controller.KSCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.MySetupDao;

public class JobCtrl extends KSCtrl{
	/**
	 * Each instance gets its own DAO, which the constructor uses to read configuration.
	 */
	protected MySetupDao myDao = MySetupDao.newInstance();
	
	/**
	 * Both search fields start as empty strings, so the getters return "" rather than null until a
	 * setter runs.
	 */
	private String searchKeyword = "";
	private String searchCategory = "";
	
	private String companyId;
	private String advisoryUrl;
	
	public static JobCtrl getInstance(){
		return TdHolder.INSTANCE;
	}
	
	/**
	 * The shared instance is created the first time getInstance runs, and JVM class initialization
	 * makes that creation happen once.
	 */
	private static class TdHolder {
		private static JobCtrl INSTANCE = new JobCtrl();
	}
	
	/**
	 * Both values are read once per instance, so later configuration changes are not seen by an
	 * existing one.
	 */
	public JobCtrl(){
		companyId = myDao.getBaseConfigValue("companyId");
		advisoryUrl = myDao.getBaseConfigValue("advisoryUrl");
		
		// An empty or missing value falls back to a fixed built-in default, and advisoryUrl does
		// the same below.
		if(KSUtil.isEmpty(companyId)){
			companyId = "168168";
		}
		if(KSUtil.isEmpty(advisoryUrl)){
			advisoryUrl = "https://chat.example/bs/im.htm?cas=61915___168168&fi=73975&sText=shouhou";
		}
	}
	
	public String getAdvisoryUrl() {
		return advisoryUrl;
	}

	public void setSearchKeyword(String keyword){
		this.searchKeyword = keyword;
	}
	
	public void setSearchCategory(String category){
		this.searchCategory = category;
	}
	
	public String getSearchKeyword(){
		return searchKeyword;
	}
	
	public String getSearchCategory(){
		return searchCategory;
	}

	public String getCompanyId() {
		return companyId;
	}
}
