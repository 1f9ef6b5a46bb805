/*
 * Holds one order: who placed it, its code, status and payment names, product count, total price,
 * payment and creation times, and the list of ordered products. It also holds the delivery method
 * and price, and the receiver's name, region, address, postal code and phone. removeNull
 * normalises a possibly null instance field by field through StringUtil and NumberUtils, replaces
 * an empty product list with a new ArrayList, and returns the same object it changed or a new one.
 * Getters and setters store and return references as they are, with no checks.
 */
package com.jalvano.model;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoVO {
	/**主键*/
	private String pk;
	/**订单用户编号*/
	private String customerPK;
	/**订单编号*/
	private String orderCode;
	/**订单状态*/
	private String orderStatusName;
	/**购买产品数量*/
	private Integer productNum;
	/**总金额*/
	private Double totalPrice;
	/**支付方式*/
	private String payTypeName;
	/**支付状态*/
	private String payStatusName;
	/**支付时间*/
	private Long payTime;
	/**创建时间*/
	private Long createTime;
	/**订单产品列表*/
	private List<OrderProductInfoVO> lstOrderProductInfoVO;
	/**发送方式*/
	private String expressType;
	/**价格*/
	private Double expressPrice;
	/**接受人*/
	private String receiverName;
	/**接受方所在省*/
	private String recieverProvince;
	/**接受方所在市*/
	private String receiverCity;
	/**接受方地址*/
	private String receiverAddress;
	/**接收方邮编*/
	private String receiverZipCode;
	/**接受方联系方式*/
	private String receiverPhone;
	
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public String getCustomerPK() {
		return customerPK;
	}
	public void setCustomerPK(String customerPK) {
		this.customerPK = customerPK;
	}
	/**
	 * Returns the list object held by this order, so adding to or removing from it changes this
	 * order's products.
	 */
	public List<OrderProductInfoVO> getLstOrderProductInfoVO() {
		return lstOrderProductInfoVO;
	}
	/**
	 * Stores the caller's list without copying it, so later changes made through either reference
	 * are seen by both.
	 */
	public void setLstOrderProductInfoVO(
			List<OrderProductInfoVO> lstOrderProductInfoVO) {
		this.lstOrderProductInfoVO = lstOrderProductInfoVO;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public String getOrderStatusName() {
		return orderStatusName;
	}
	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}
	public String getPayStatusName() {
		return payStatusName;
	}
	public void setPayStatusName(String payStatusName) {
		this.payStatusName = payStatusName;
	}
	public Long getPayTime() {
		return payTime;
	}
	public void setPayTime(Long payTime) {
		this.payTime = payTime;
	}
	public String getPayTypeName() {
		return payTypeName;
	}
	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}
	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public Integer getProductNum() {
		return productNum;
	}
	public void setProductNum(Integer productNum) {
		this.productNum = productNum;
	}
	public Double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	
	
	public Double getExpressPrice() {
		return expressPrice;
	}
	public void setExpressPrice(Double expressPrice) {
		this.expressPrice = expressPrice;
	}
	public String getExpressType() {
		return expressType;
	}
	public void setExpressType(String expressType) {
		this.expressType = expressType;
	}
	public String getReceiverAddress() {
		return receiverAddress;
	}
	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}
	public String getReceiverCity() {
		return receiverCity;
	}
	public void setReceiverCity(String receiverCity) {
		this.receiverCity = receiverCity;
	}
	public String getReceiverName() {
		return receiverName;
	}
	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
	public String getReceiverPhone() {
		return receiverPhone;
	}
	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}
	public String getReceiverZipCode() {
		return receiverZipCode;
	}
	public void setReceiverZipCode(String receiverZipCode) {
		this.receiverZipCode = receiverZipCode;
	}
	/**
	 * The accessor names carry the field's recieverProvince spelling, so the bean property name is
	 * recieverProvince as well.
	 */
	public String getRecieverProvince() {
		return recieverProvince;
	}
	public void setRecieverProvince(String recieverProvince) {
		this.recieverProvince = recieverProvince;
	}
	/**
	 * Includes the product list through the list's own toString, so the output grows with the
	 * number of ordered products.
	 */
	@Override
	public String toString() {
		return "OrderInfoVO [pk=" + pk + ", customerPK=" + customerPK
				+ ", orderCode=" + orderCode + ", orderStatusName="
				+ orderStatusName + ", productNum=" + productNum
				+ ", totalPrice=" + totalPrice + ", payTypeName=" + payTypeName
				+ ", payStatusName=" + payStatusName + ", payTime=" + payTime
				+ ", createTime=" + createTime + ", lstOrderProductInfoVO="
				+ lstOrderProductInfoVO + ", expressType=" + expressType
				+ ", expressPrice=" + expressPrice + ", receiverName="
				+ receiverName + ", recieverProvince=" + recieverProvince
				+ ", receiverCity=" + receiverCity + ", receiverAddress="
				+ receiverAddress + ", receiverZipCode=" + receiverZipCode
				+ ", receiverPhone=" + receiverPhone + "]";
	}
	/**
	 * Works on the argument, not on this object. A null argument becomes a new OrderInfoVO, then
	 * each String field is passed through StringUtil.object2StringNotNull and each number through
	 * the NumberUtils method matching its type, and each result is set back. The non-null argument
	 * is changed in place and returned.
	 */
	public OrderInfoVO removeNull(OrderInfoVO orderInfoVo){
		if(orderInfoVo==null){
			orderInfoVo=new OrderInfoVO();
		}
		orderInfoVo.setPk(StringUtil.object2StringNotNull(orderInfoVo.getPk()));
		orderInfoVo.setCustomerPK(StringUtil.object2StringNotNull(orderInfoVo.getCustomerPK()));
		orderInfoVo.setOrderCode(StringUtil.object2StringNotNull(orderInfoVo.getOrderCode()));
		orderInfoVo.setOrderStatusName(StringUtil.object2StringNotNull(orderInfoVo.getOrderStatusName()));
		orderInfoVo.setProductNum(NumberUtils.toInteger(orderInfoVo.getProductNum()));
		orderInfoVo.setTotalPrice(NumberUtils.toDouble(orderInfoVo.getTotalPrice()));
		orderInfoVo.setPayTypeName(StringUtil.object2StringNotNull(orderInfoVo.getPayTypeName()));
		orderInfoVo.setPayStatusName(StringUtil.object2StringNotNull(orderInfoVo.getPayStatusName()));
		orderInfoVo.setPayTime(NumberUtils.toLong(orderInfoVo.getPayTime()));
		orderInfoVo.setCreateTime(NumberUtils.toLong(orderInfoVo.getCreateTime()));
		orderInfoVo.setExpressType(StringUtil.object2StringNotNull(orderInfoVo.getExpressType()));
		orderInfoVo.setExpressPrice(NumberUtils.toDouble(orderInfoVo.getExpressPrice()));
		orderInfoVo.setReceiverName(StringUtil.object2StringNotNull(orderInfoVo.getReceiverName()));
		orderInfoVo.setRecieverProvince(StringUtil.object2StringNotNull(orderInfoVo.getRecieverProvince()));
		orderInfoVo.setReceiverCity(StringUtil.object2StringNotNull(orderInfoVo.getReceiverCity()));
		orderInfoVo.setReceiverAddress(StringUtil.object2StringNotNull(orderInfoVo.getReceiverAddress()));
		orderInfoVo.setReceiverZipCode(StringUtil.object2StringNotNull(orderInfoVo.getReceiverZipCode()));
		orderInfoVo.setReceiverPhone(StringUtil.object2StringNotNull(orderInfoVo.getReceiverPhone()));
		// The product list is checked last. Only when StringUtil.isListEmpty reports it empty is
		// it swapped for a new ArrayList owned by this order. A non-empty list is kept, and none
		// of its elements is normalised here.
		if(StringUtil.isListEmpty(orderInfoVo.getLstOrderProductInfoVO())){
			orderInfoVo.setLstOrderProductInfoVO(new ArrayList<OrderProductInfoVO>());
		}
		return orderInfoVo;
	}
	
}
