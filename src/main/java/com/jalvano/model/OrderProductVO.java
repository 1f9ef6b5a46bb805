/*
 * One line of an order's product list: key, name, unit price, quantity and total. It has only
 * setters, and the boxed types let each field stay null until set.
 */
package com.jalvano.model;

/**
 * 订单商品VO (订单商品详细列表的一项)
 */
public class OrderProductVO {

	private String productPK;
	private String productName;
	private Double price;
	private Integer buyNum;
	private Double totalPrice;

	public void setProductPK(String productPK) {
		this.productPK = productPK;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setBuyNum(Integer buyNum) {
		this.buyNum = buyNum;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}
}
