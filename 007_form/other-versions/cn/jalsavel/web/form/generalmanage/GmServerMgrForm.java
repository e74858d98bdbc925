/*
 * A serializable record of one server's settings: names, network type, status, site counts,
 * several domain strings, a socket address and a mini URL. Every field is public and also has a
 * getter and setter pair that only reads or assigns it, so reading the field directly and calling
 * the accessor give the same value. Nothing checks, converts or fills in a default, so every
 * instance field stays null until it is set. Nothing ties curSites to maxSites either.
 */
package cn.jalsavel.web.form.generalmanage;

import java.io.Serializable;

public class GmServerMgrForm implements Serializable{
	/**
	 * A fixed serial id, so a serialized instance still reads back after compatible edits to the
	 * class. Changing the id makes earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5701361084065010965L;
	/**
	 * The fields are public, so code can set them without the setters. Since the setters only
	 * assign, both ways leave the same state.
	 */
	public Integer serverId;
	public String serverName;
	public String netType;
	/**
	 * Boxed Integers such as this one are null until set, and unboxing them in arithmetic or
	 * comparisons then throws NullPointerException.
	 */
	public Integer status;
	public Integer maxSites;
	public Integer curSites;
	public String serverInfo;
	public String roomAddr;
	public String totenInfo;
	public String chatDomain;
	public String loginDomain;
	public String cfsDomain;
	public String fileDomain;
	public String spareHostDomain;
	public String socketServerIp;
	/**
	 * No range check is done, so a value outside 0 to 65535, or null, is stored unchanged.
	 */
	public Integer socketServerPort;
	public String miniUrl;
	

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
	
	
}
