/*
 * Read-only pair of a payment method's display name and its payType code.
 */
package com.jalvano.model;

/**
 * 支付方式VO (支付宝：1，微信：2)
 */
public class ParamVO {

	/** 支付方式名称 */
	private String name;
	/** 支付方式代码，即订单的payType */
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
