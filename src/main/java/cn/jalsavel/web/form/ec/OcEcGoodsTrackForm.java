/*
 * Holds one order goods tracking record as a serializable bean. It carries the same fields as
 * EcGoodsTrackForm plus convertTime, but it is a separate class with no shared parent, so a change
 * to one class does not reach the other. Moving values between them means copying each field.
 */
package cn.jalsavel.web.form.ec;

import java.io.Serializable;
import java.util.Date;

/**
 * @功能：订单商品追踪记录实体
 */
public class OcEcGoodsTrackForm implements Serializable {

	/**
	 * Fixed so that earlier serialized copies still deserialize; a new value makes them fail.
	 */
	private static final long serialVersionUID = -395698722727796230L;

	private Long trackId;
	
	private Long recId;//会话rec的主键id
	
	private Long vipId; //客户id

	/**
	 * 商品id
	 */
	private Long goodsId;
	/**
	 * 商品编号
	 */
	private String goodsNo;
	/**
	 * 商品名
	 */
	private String goodsName;
	/**
	 * 商品价格
	 */
	private Double goodsPrice;
	/**
	 * 商品图片url
	 */
	private String goodsPhoto;
	/**
	 * 商品链接
	 */
	private String goodsLinks;
	/**
	 * 拉商品时间
	 */
	private Date lastReadTime;

	/**
	 * 手机端获取次数
	 */
	private Integer askNum;

	/**
	 * 站点id
	 */
	private Integer siteId;

	/**
	 * 会话id
	 */
	private String dataId;
	// 添加时间
	private Date convertTime;

	/**
	 * 商品前台显示价格
	 */
	private String strPrice;

	public Long getTrackId() {
		return trackId;
	}

	public void setTrackId(Long trackId) {
		this.trackId = trackId;
	}

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public Long getVipId() {
		return vipId;
	}

	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsNo() {
		return goodsNo;
	}

	public void setGoodsNo(String goodsNo) {
		this.goodsNo = goodsNo;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public Double getGoodsPrice() {
		return goodsPrice;
	}

	/**
	 * goodsPrice and strPrice are set separately and never derived from each other, so they can
	 * hold different prices.
	 */
	public void setGoodsPrice(Double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsPhoto() {
		return goodsPhoto;
	}

	public void setGoodsPhoto(String goodsPhoto) {
		this.goodsPhoto = goodsPhoto;
	}

	public String getGoodsLinks() {
		return goodsLinks;
	}

	public void setGoodsLinks(String goodsLinks) {
		this.goodsLinks = goodsLinks;
	}

	public Date getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(Date lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	/**
	 * askNum is a boxed Integer that reads null, not 0, before it is set.
	 */
	public Integer getAskNum() {
		return askNum;
	}

	public void setAskNum(Integer askNum) {
		this.askNum = askNum;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public Date getConvertTime() {
		return convertTime;
	}

	/**
	 * Keeps a reference to the given Date rather than a copy, as setLastReadTime does, so later
	 * changes to that Date show up here.
	 */
	public void setConvertTime(Date convertTime) {
		this.convertTime = convertTime;
	}

	public String getStrPrice() {
		return strPrice;
	}

	public void setStrPrice(String strPrice) {
		this.strPrice = strPrice;
	}
}
