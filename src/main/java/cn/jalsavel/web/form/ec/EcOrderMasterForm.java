package cn.jalsavel.web.form.ec;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class EcOrderMasterForm implements Serializable {

	private static final long serialVersionUID = 2337382064723078308L;

	private Date addTime;
	private String attribute;
	private String distributeWay;
	private List<EcOrderDetailForm> goods;
	private Long orderId;
	private String orderLinks;
	private String orderNo;
	private Date payTime;
	private String payWay;
	private String recAddress;
	private String recName;
	private String recPhone;
	private Integer status;

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getDistributeWay() {
		return distributeWay;
	}

	public void setDistributeWay(String distributeWay) {
		this.distributeWay = distributeWay;
	}

	public List<EcOrderDetailForm> getGoods() {
		return goods;
	}

	public void setGoods(List<EcOrderDetailForm> goods) {
		this.goods = goods;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getOrderLinks() {
		return orderLinks;
	}

	public void setOrderLinks(String orderLinks) {
		this.orderLinks = orderLinks;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Date getPayTime() {
		return payTime;
	}

	public void setPayTime(Date payTime) {
		this.payTime = payTime;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getRecAddress() {
		return recAddress;
	}

	public void setRecAddress(String recAddress) {
		this.recAddress = recAddress;
	}

	public String getRecName() {
		return recName;
	}

	public void setRecName(String recName) {
		this.recName = recName;
	}

	public String getRecPhone() {
		return recPhone;
	}

	public void setRecPhone(String recPhone) {
		this.recPhone = recPhone;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
