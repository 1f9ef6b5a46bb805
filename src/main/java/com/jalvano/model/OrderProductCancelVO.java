package com.jalvano.model;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

public class OrderProductCancelVO {
	/**订单产品主键*/
	private String orderProductPK;
	/**产品编号*/
	private String productPK;
	/**取消产品数量*/
	private Integer cancelNum;
	/**取消后总价格*/
	private Double totalPrice;
	
	public Integer getCancelNum() {
		return cancelNum;
	}
	public void setCancelNum(Integer cancelNum) {
		this.cancelNum = cancelNum;
	}
	public String getOrderProductPK() {
		return orderProductPK;
	}
	public void setOrderProductPK(String orderProductPK) {
		this.orderProductPK = orderProductPK;
	}
	public String getProductPK() {
		return productPK;
	}
	public void setProductPK(String productPK) {
		this.productPK = productPK;
	}
	public Double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}
	@Override
	public String toString() {
		return "OrderProductCancelVO [orderProductPK=" + orderProductPK
				+ ", productPK=" + productPK + ", cancelNum=" + cancelNum
				+ ", totalPrice=" + totalPrice + "]";
	}
	
	/**
	 * A null argument yields a new object whose four fields are all normalised from null.
	 */
	public OrderProductCancelVO removeNull(OrderProductCancelVO orderProductCancelVo){
		if(orderProductCancelVo==null){
			orderProductCancelVo=new OrderProductCancelVO();
		}
		orderProductCancelVo.setOrderProductPK(StringUtil.object2StringNotNull(orderProductCancelVo.getOrderProductPK()));
		orderProductCancelVo.setProductPK(StringUtil.object2StringNotNull(orderProductCancelVo.getProductPK()));
		orderProductCancelVo.setCancelNum(NumberUtils.toInteger(orderProductCancelVo.getCancelNum()));
		orderProductCancelVo.setTotalPrice(NumberUtils.toDouble(orderProductCancelVo.getTotalPrice()));
		return orderProductCancelVo;
	}

}
