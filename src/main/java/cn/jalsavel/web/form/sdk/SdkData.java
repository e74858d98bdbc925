/*
 * Holds the per-session state handed to the SDK page: configuration, app info, the visitor record,
 * the list of service agents and the agent currently serving, plus display flags. Visitor data
 * arrives through setVisitorSubInfo, which merges it into the held visitor object and looks up the
 * current agent in custs. setCusts looks up the same agent from the other side, so the current
 * agent is found whichever of the two is called last. The derived getters convert raw values
 * through NumberUtils. They return null, "" or false when the source object is absent.
 */
package cn.jalsavel.web.form.sdk;

import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.sdk.config.ModelAppConfigStyle;
import cn.jalsavel.web.form.sdk.config.ModelAppInfo;
import cn.jalsavel.web.form.sdk.config.ModelConfig;
import cn.jalsavel.web.form.sdk.config.ModelCustomerInfo;
import cn.jalsavel.web.form.sdk.config.ModelVcaInfo;
import cn.jalsavel.web.form.sdk.config.ModelVisitorInfo;

import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class SdkData {
	private String conversationResult;//值 isShiled 表示被屏蔽
	/**
	 * Starts non-null and setConfig ignores null, so addConfig always has an object to copy into.
	 */
	private ModelConfig ksConfig = new ModelConfig();
	/**
	 * Starts non-null, but setAppInfo accepts null, which is why getCompId checks it before
	 * reading.
	 */
	private ModelAppInfo appInfo = new ModelAppInfo();
	
	private ModelVisitorInfo visitorInfo;
	private ModelCustomerInfo curCustInfo; //当前客服详情
	private List<ModelCustomerInfo> custs;
	
	private boolean isShield;//是否被屏蔽
	private String goodsInfo;
	private ModelVcaInfo vcaInfo;//视频信息
	private String shieldVisitorSWWords; //命中的 访客敏感词语
	private int onlineFileNum; //在线文件数量
	private String pushUrl;//推送链接
	private ModelAppConfigStyle appcfgStyle;
	private boolean hasDialogue; //是否显示聊天界面
	private boolean hasPoll; //是否显示评价界面
	public ModelVcaInfo getVcaInfo() {
		return vcaInfo;
	}
	
	public String getShieldVisitorSWWords() {
		return shieldVisitorSWWords;
	}

	public void setShieldVisitorSWWords(String shieldVisitorSWWords) {
		this.shieldVisitorSWWords = shieldVisitorSWWords;
	}

	public void setVcaInfo(ModelVcaInfo vcaInfo) {
		if(vcaInfo == null) return;
		this.vcaInfo = vcaInfo;
	}

	public void setConversationResult(String conversationResult) {
		this.conversationResult = conversationResult;
		// Only the exact string "isShiled" marks the visitor as shielded. Any other value, null
		// included, clears the flag. setShield can still change the flag afterwards without
		// touching conversationResult.
		if("isShiled".equals(conversationResult)){
			isShield = true;
		}else{
			isShield = false;
		}
	}
	public String getConversationResult() {
		return conversationResult;
	}
	
	public void addConfig(ModelConfig config){
		if(config == null) return;
		try {
			// Copies the incoming config's properties onto the existing object instead of
			// replacing it. If the copy throws, the stack trace is printed and the method returns
			// normally.
			BeanUtils.copyProperties(ksConfig, config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setConfig(ModelConfig ksConfig) {
		if(ksConfig == null) return;
		this.ksConfig = ksConfig;
	}
	
	public ModelConfig getConfig() {
		return ksConfig;
	}
	
	public void setAppInfo(ModelAppInfo appInfo) {
		this.appInfo = appInfo;
	}
	
	public ModelAppInfo getAppInfo() {
		return appInfo;
	}

	public void setVisitorInfo(ModelVisitorInfo visitorInfo) {
		this.visitorInfo = visitorInfo;
	}
	public void setGoodsInfo(String goodsInfo) {
		this.goodsInfo = goodsInfo;
	}
	public String getGoodsInfo() {
		return goodsInfo;
	}

	public void setVisitorSubInfo(ModelVisitorInfo info){
		if(info == null) return;
		if(visitorInfo == null){
			visitorInfo = new ModelVisitorInfo();
		}
		try {
			// A failed copy is ignored without any output, and the agent lookup below still runs
			// on whatever was copied.
			BeanUtils.copyProperties(visitorInfo, info);
		} catch (Exception e) {
		}
		Integer csId = NumberUtils.object2Integer(info.getCurCsId());
		// A missing or unconvertible agent id is stored as 0 and then looked up like any other id.
		if(csId == null) csId = 0;
		visitorInfo.setCurCsId(csId);
		
		// Needs custs to be set already; otherwise this yields null, and a later setCusts call
		// fills in the agent.
		this.curCustInfo = getCust(csId);
		Integer status = NumberUtils.object2Integer(info.getCurStatus());
		// 状态 6 时重置访客信息
		if(status != null && status.equals(6)){
			visitorInfo = new ModelVisitorInfo();
		}
	}
	
	public ModelVisitorInfo getVisitorInfo() {
		return visitorInfo;
	}
	
	public boolean isShield() {
		return isShield;
	}

	public void setShield(boolean isShield) {
		this.isShield = isShield;
	}

	public void setCusts(List<ModelCustomerInfo> custs) {
		// A null list is ignored and the previous list is kept.
		if(custs == null) return;
		this.custs = custs;
		if(visitorInfo != null){
			// The first agent whose custId equals the visitor's curCsId becomes current. If none
			// matches, the previous curCustInfo stays unchanged.
			for (ModelCustomerInfo cust : custs) {
				Integer curCsId = visitorInfo.getCurCsId();
				if(curCsId != null && curCsId.equals(cust.getCustId())){
					curCustInfo = cust;
					return;
				}
			}
		}
	}
	
	public String getCustCurName(){
		// Returns "" when no agent has been resolved; a resolved agent's nickname may still be
		// null.
		if(curCustInfo == null) return "";
		return curCustInfo.getNickName();
	}
	
	public ModelCustomerInfo getCust(Integer csId){
		if(custs == null) return null;
		if(csId == null) return null;
		// Linear scan by Integer equality; with duplicate ids the earliest entry in the list wins.
		for(ModelCustomerInfo cust : custs){
			if(csId.equals(cust.getCustId())){
				return cust;
			}
		}
		return null;
	}
	
	public Long getRecId(){
		if(visitorInfo != null){
			return NumberUtils.object2Long(visitorInfo.getRecId());
		}
		return null;
	}
	
	public String getVisitorName(){
		if(visitorInfo != null){
			return visitorInfo.getVisitorName();
		}
		return "";
	}
	
	public Integer getCurStatus(){
		if(visitorInfo != null){
			return NumberUtils.object2Integer(visitorInfo.getCurStatus());
		}
		return null;
	}
	
	public Integer getCurCsId(){
		if(visitorInfo != null){
			return NumberUtils.object2Integer(visitorInfo.getCurCsId());
		}
		return null;
	}
	
	public Integer getCompId(){
		if(appInfo != null){
			return NumberUtils.object2Integer(appInfo.getCompId());
		}
		return null;
	}
	
	public boolean getNoLogo(){
		if(ksConfig != null){
			// A missing config and a missing noLogo value both mean false.
			if(ksConfig.getNoLogo() != null){
			return NumberUtils.object2Boolean(ksConfig.getNoLogo());
			}
			return false;
		}
		return false;
	}
	public int getOnlineFileNum() {
		return onlineFileNum;
	}
	
	public void setOnlineFileNum(int onlineFileNum) {
		this.onlineFileNum = onlineFileNum;
	}
	public boolean isHasDialogue() {
		return hasDialogue;
	}
	public void setHasDialogue(boolean hasDialogue) {
		this.hasDialogue = hasDialogue;
	}
	public boolean isHasPoll() {
		return hasPoll;
	}
	public void setHasPoll(boolean hasPoll) {
		this.hasPoll = hasPoll;
	}
	public String getPushUrl() {
		return pushUrl;
	}
	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}

	public ModelAppConfigStyle getAppcfgStyle() {
		return appcfgStyle;
	}

	public void setAppcfgStyle(ModelAppConfigStyle appcfgStyle) {
		this.appcfgStyle = appcfgStyle;
	}

	public ModelCustomerInfo getCurCustInfo() {
		return curCustInfo;
	}

	public void setCurCustInfo(ModelCustomerInfo curCustInfo) {
		this.curCustInfo = curCustInfo;
	}
}
