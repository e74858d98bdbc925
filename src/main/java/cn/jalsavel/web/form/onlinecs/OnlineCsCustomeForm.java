package cn.jalsavel.web.form.onlinecs;

import java.io.Serializable;

public class OnlineCsCustomeForm implements Serializable {

	private static final long serialVersionUID = 480741792317339872L;

	private Boolean hbAutoCloseChannel;
	private Integer hbMissTimesReconnect;
	private Boolean hbReadTimeoutOpen;
	private int hbReadTimeoutSecond;
	private int hbSecondsPerTime;
	private Integer msgCTVTimeOutSeconds;
	private Integer msgCTVTimeOutSecondsTol;
	private Boolean msgCTVTimeOutShowEnabled;
	private Integer reAutoConnectTimes;
	private Integer reConnectePerSecond;
	private Integer reIncreSecondPerWave;
	private Boolean synEnabled;
	private String synRequestRate;
	private Boolean hbIsSendErrorToHttp;
	private Integer reReconnTimeOut;

	public Boolean getHbAutoCloseChannel() {
		return hbAutoCloseChannel;
	}

	public void setHbAutoCloseChannel(Boolean hbAutoCloseChannel) {
		this.hbAutoCloseChannel = hbAutoCloseChannel;
	}

	public Integer getHbMissTimesReconnect() {
		return hbMissTimesReconnect;
	}

	public void setHbMissTimesReconnect(Integer hbMissTimesReconnect) {
		this.hbMissTimesReconnect = hbMissTimesReconnect;
	}

	public Boolean getHbReadTimeoutOpen() {
		return hbReadTimeoutOpen;
	}

	public void setHbReadTimeoutOpen(Boolean hbReadTimeoutOpen) {
		this.hbReadTimeoutOpen = hbReadTimeoutOpen;
	}

	public int getHbReadTimeoutSecond() {
		return hbReadTimeoutSecond;
	}

	public void setHbReadTimeoutSecond(int hbReadTimeoutSecond) {
		this.hbReadTimeoutSecond = hbReadTimeoutSecond;
	}

	public int getHbSecondsPerTime() {
		return hbSecondsPerTime;
	}

	public void setHbSecondsPerTime(int hbSecondsPerTime) {
		this.hbSecondsPerTime = hbSecondsPerTime;
	}

	public Integer getMsgCTVTimeOutSeconds() {
		return msgCTVTimeOutSeconds;
	}

	public void setMsgCTVTimeOutSeconds(Integer msgCTVTimeOutSeconds) {
		this.msgCTVTimeOutSeconds = msgCTVTimeOutSeconds;
	}

	public Integer getMsgCTVTimeOutSecondsTol() {
		return msgCTVTimeOutSecondsTol;
	}

	public void setMsgCTVTimeOutSecondsTol(Integer msgCTVTimeOutSecondsTol) {
		this.msgCTVTimeOutSecondsTol = msgCTVTimeOutSecondsTol;
	}

	public Boolean getMsgCTVTimeOutShowEnabled() {
		return msgCTVTimeOutShowEnabled;
	}

	public void setMsgCTVTimeOutShowEnabled(Boolean msgCTVTimeOutShowEnabled) {
		this.msgCTVTimeOutShowEnabled = msgCTVTimeOutShowEnabled;
	}

	public Integer getReAutoConnectTimes() {
		return reAutoConnectTimes;
	}

	public void setReAutoConnectTimes(Integer reAutoConnectTimes) {
		this.reAutoConnectTimes = reAutoConnectTimes;
	}

	public Integer getReConnectePerSecond() {
		return reConnectePerSecond;
	}

	public void setReConnectePerSecond(Integer reConnectePerSecond) {
		this.reConnectePerSecond = reConnectePerSecond;
	}

	public Integer getReIncreSecondPerWave() {
		return reIncreSecondPerWave;
	}

	public void setReIncreSecondPerWave(Integer reIncreSecondPerWave) {
		this.reIncreSecondPerWave = reIncreSecondPerWave;
	}

	public Boolean getSynEnabled() {
		return synEnabled;
	}

	public void setSynEnabled(Boolean synEnabled) {
		this.synEnabled = synEnabled;
	}

	public String getSynRequestRate() {
		return synRequestRate;
	}

	public void setSynRequestRate(String synRequestRate) {
		this.synRequestRate = synRequestRate;
	}

	public Boolean getHbIsSendErrorToHttp() {
		return hbIsSendErrorToHttp;
	}

	public void setHbIsSendErrorToHttp(Boolean hbIsSendErrorToHttp) {
		this.hbIsSendErrorToHttp = hbIsSendErrorToHttp;
	}

	public Integer getReReconnTimeOut() {
		return reReconnTimeOut;
	}

	public void setReReconnTimeOut(Integer reReconnTimeOut) {
		this.reReconnTimeOut = reReconnTimeOut;
	}

}
