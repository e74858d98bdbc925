/*
 * Holds one goods tracking record as a serializable bean. Every accessor only reads or assigns its
 * field, with no checks, so values stay null until they are set.
 */
package cn.jalsavel.web.form.ec;

import java.io.Serializable;
import java.util.Date;

/**
 * @功能：客商品追踪记录实体
 */
public class EcGoodsTrackForm implements Serializable {

	/**
	 * Fixed serialization version; changing it stops earlier serialized copies from being read.
	 */
	private static final long serialVersionUID = 4517689415349775933L;

	private Long trackId;
	
	private Long recId;//会话rec的主键id
	
	private Long vipId; //对话窗口的客户id
	
	private Long goodsId;//商品id
	
	private String goodsNo;//商品编号
	
	private String goodsName;//商品名
	
	/**
	 * Held as a Double beside the display string strPrice. No accessor derives one from the other,
	 * so a caller must set both to keep them in step.
	 */
	private Double goodsPrice;//商品价格
	
	private String goodsPhoto;//商品图片url
	
	private String goodsLinks;//商品链接
	
	private Date lastReadTime;//拉商品时间
	
	/**
	 * A boxed Integer, so it is null rather than 0 until set, and callers doing arithmetic on it
	 * must handle that.
	 */
	private Integer askNum;//手机端获取次数
	
	private Integer siteId;//站点id
	
	private String dataId;
	
	private String strPrice;//商品前台显示价格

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

	/**
	 * Stores the caller's Date object itself, so changing that Date later also changes this form's
	 * value.
	 */
	public void setLastReadTime(Date lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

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

	public String getStrPrice() {
		return strPrice;
	}

	public void setStrPrice(String strPrice) {
		this.strPrice = strPrice;
	}
	
}
