/*
 * Carries one server record as plain values: name, network type, status, site counts, many domain
 * and URL strings, and a socket IP and port. Each getter returns its field and each setter
 * overwrites it, so there is no state beyond the fields themselves and no call order to keep. The
 * form can be filled field by field in any order, and two instances never share data.
 */
package cn.jalsavel.web.form.generalmanage;

import java.io.Serializable;

/**
 * Serializable holder for one server's settings. Setters store values unchanged, and nothing here
 * validates domains, ports or the site counts.
 */
public class GmServerMgrForm implements Serializable {
	/**
	 * Java serialization compares this fixed UID when reading an instance back, so changing it
	 * makes forms serialized earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5701361084065010965L;
	/**
	 * These fields are public, so callers can write them without going through the setters. The
	 * setters add no logic, so both paths give the same state. freePhoneDomain is the one private
	 * field and can be reached only through its accessors.
	 */
	public Integer serverId;
	public String serverName;
	public String netType;
	public Integer status;
	/**
	 * maxSites and curSites are stored independently, and no relation between them is enforced
	 * here.
	 */
	public Integer maxSites;
	public Integer curSites;
	/**
	 * The "|"-separated host list is kept as one string and never split here, so "a.com|b.com"
	 * stays a single value. Callers that split it with String.split must escape the bar as "\\|",
	 * because split takes a regular expression.
	 */
	public String serverInfo;//服务器主机域名信息，多个以"|"分隔
	public String roomAddr;
	public String totenInfo;
	public String chatDomain;
	public String loginDomain;
	public String cfsDomain;
	public String fileDomain;
	public String spareHostDomain;
	public String socketServerIp;
	/**
	 * The port is an Integer that may be null, so unboxing it into an int, for example when
	 * opening a socket, throws NullPointerException if it was never set.
	 */
	public Integer socketServerPort;
	public String miniUrl;
	/**
	 * The fields from here down to urlCoreHis are private, so unlike the public fields above they
	 * can be reached only through their getters and setters.
	 */
	private String freePhoneDomain;
	private String hisDomain;//历史记录域名
	private String n6CoreDomain;//N6核心域名
	private String urlCore;
	private String urlBs;
	private String urlSocket;
	private String urlCfs;
	private String urlFile;
	private String urlCoreHis;
		
	/**
	 * Getters for the public fields read the same variable that a direct field write changes, so a
	 * value assigned without a setter still appears here.
	 */
	public Integer getServerId() {
		return serverId;
	}
	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getNetType() {
		return netType;
	}
	public void setNetType(String netType) {
		this.netType = netType;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getCfsDomain() {
		return cfsDomain;
	}
	public void setCfsDomain(String cfsDomain) {
		this.cfsDomain = cfsDomain;
	}
	public String getFileDomain() {
		return fileDomain;
	}
	public void setFileDomain(String fileDomain) {
		this.fileDomain = fileDomain;
	}
	public String getSpareHostDomain() {
		return spareHostDomain;
	}
	public void setSpareHostDomain(String spareHostDomain) {
		this.spareHostDomain = spareHostDomain;
	}
	public String getSocketServerIp() {
		return socketServerIp;
	}
	public void setSocketServerIp(String socketServerIp) {
		this.socketServerIp = socketServerIp;
	}
	public Integer getSocketServerPort() {
		return socketServerPort;
	}
	public void setSocketServerPort(Integer socketServerPort) {
		this.socketServerPort = socketServerPort;
	}
	public String getChatDomain() {
		return chatDomain;
	}
	public void setChatDomain(String chatDomain) {
		this.chatDomain = chatDomain;
	}
	public String getLoginDomain() {
		return loginDomain;
	}
	public void setLoginDomain(String loginDomain) {
		this.loginDomain = loginDomain;
	}
	public String getRoomAddr() {
		return roomAddr;
	}
	public void setRoomAddr(String roomAddr) {
		this.roomAddr = roomAddr;
	}
	public String getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}
	/**
	 * Both counts are Integer objects, so compare them with intValue() or equals(). For two boxed
	 * values outside -128..127, such as 200 and 200, == compares references and can be false.
	 */
	public Integer getMaxSites() {
		return maxSites;
	}
	public void setMaxSites(Integer maxSites) {
		this.maxSites = maxSites;
	}
	public Integer getCurSites() {
		return curSites;
	}
	public void setCurSites(Integer curSites) {
		this.curSites = curSites;
	}
	public String getTotenInfo() {
		return totenInfo;
	}
	public void setTotenInfo(String totenInfo) {
		this.totenInfo = totenInfo;
	}
	public String getMiniUrl() {
		return miniUrl;
	}
	public void setMiniUrl(String miniUrl) {
		this.miniUrl = miniUrl;
	}
	public String getFreePhoneDomain() {
		return freePhoneDomain;
	}
	public void setFreePhoneDomain(String freePhoneDomain) {
		this.freePhoneDomain = freePhoneDomain;
	}

	public String getHisDomain() {
		return hisDomain;
	}

	public void setHisDomain(String hisDomain) {
		this.hisDomain = hisDomain;
	}

	public String getN6CoreDomain() {
		return n6CoreDomain;
	}

	public void setN6CoreDomain(String n6CoreDomain) {
		this.n6CoreDomain = n6CoreDomain;
	}

	public String getUrlCore() {
		return urlCore;
	}

	public void setUrlCore(String urlCore) {
		this.urlCore = urlCore;
	}

	public String getUrlBs() {
		return urlBs;
	}

	public void setUrlBs(String urlBs) {
		this.urlBs = urlBs;
	}

	public String getUrlSocket() {
		return urlSocket;
	}

	public void setUrlSocket(String urlSocket) {
		this.urlSocket = urlSocket;
	}

	public String getUrlCfs() {
		return urlCfs;
	}

	public void setUrlCfs(String urlCfs) {
		this.urlCfs = urlCfs;
	}

	public String getUrlFile() {
		return urlFile;
	}

	public void setUrlFile(String urlFile) {
		this.urlFile = urlFile;
	}

	public String getUrlCoreHis() {
		return urlCoreHis;
	}

	public void setUrlCoreHis(String urlCoreHis) {
		this.urlCoreHis = urlCoreHis;
	}

}
