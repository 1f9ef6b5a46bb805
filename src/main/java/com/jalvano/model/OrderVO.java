package com.jalvano.model;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单VO
 * @ClassName: OrderVO
 */

public class OrderVO {

	private String pk;
	
	/** 客户PK */
	private String customerPK;
	/** 合计金额 */
	private Double totalPrice;
	/** 付款状态 */
	private String payStatus;
	/** 付款方式(支付宝：1，微信：2) */
	private String payType;
	/** 商品数 */
	private Integer productNum;
	
	/** **********************物流信息************************** */
	/**（汇通:1，EMS:2）*/
	private String express_type;
	/**物流费用 */
	private Double express_price;
	
	/** 订单商品详细列表 */
	private List<OrderProductVO> lstOrderProductVO;
	
	/**
	 * 获取 PK
	 * @Title: getPk
	 * @return
	 */
	public String getPk() {
		return pk;
	}
	/**
	 * 设置PK
	 * @Title: setPk
	 * @param pk
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}
	/**
	 * 获取 客户PK
	 * @Title: getCustomerPK
	 * @return String
	 */
	public String getCustomerPK() {
		return customerPK;
	}

	/**
	 * 设置 客户PK
	 * @Title: setCustomerPK
	 * @param customerPK String
	 */
	public void setCustomerPK(String customerPK) {
		this.customerPK = customerPK;
	}

	/**
	 * 获取 订单商品详细列表
	 * @Title: getLstOrderProductVO
	 * @return List<OrderProductVO>
	 */
	public List<OrderProductVO> getLstOrderProductVO() {
		// This returns the stored list itself, not a copy, so changes made through it show in this
		// order.
		return lstOrderProductVO;
	}

	/**
	 * 设置 订单商品详细列表
	 * @Title: setLstOrderProductVO
	 * @param lstOrderProductVO List<OrderProductVO>
	 */
	public void setLstOrderProductVO(List<OrderProductVO> lstOrderProductVO) {
		this.lstOrderProductVO = lstOrderProductVO;
	}

	/**
	 * 获取 付款状态
	 * @Title: getPayStatus
	 * @return String
	 */
	public String getPayStatus() {
		return payStatus;
	}

	/**
	 * 设置 付款状态
	 * @Title: setPayStatus
	 * @param payStatus String
	 */
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	/**
	 * 获取 商品数
	 * @Title: getProductNum
	 * @return Integer
	 */
	public Integer getProductNum() {
		return productNum;
	}

	/**
	 * 设置 商品数
	 * @Title: setProductNum
	 * @param productNum Integer
	 */
	public void setProductNum(Integer productNum) {
		this.productNum = productNum;
	}

	/**
	 * 获取 合计金额
	 * @Title: getTotalPrice
	 * @return Double
	 */
	public Double getTotalPrice() {
		return totalPrice;
	}

	/**
	 * 设置 合计金额 
	 * @Title: setTotalPrice
	 * @param totalPrice Double
	 */
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * 获取 付款方式(支付宝：1，微信：2)
	 * @Title: getPayType
	 * @return String
	 */
	public String getPayType() {
		return payType;
	}

	/**
	 * 设置 付款方式(支付宝：1，微信：2)
	 * @Title: setPayType
	 * @param payType String
	 */
	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**（汇通:1，EMS:2）
	* @return the express_type
	*/
	public String getExpress_type() {
		return express_type;
	}

	/**（汇通:1，EMS:2）
	* @param express_type the express_type to set
	*/
	public void setExpress_type(String express_type) {
		this.express_type = express_type;
	}

	/**
	* @return the express_price
	*/
	public Double getExpress_price() {
		return express_price;
	}

	/**
	* @param express_price the express_price to set
	*/
	public void setExpress_price(Double express_price) {
		this.express_price = express_price;
	}
	
	@Override
	public String toString() {
		return "OrderVO [pk=" + pk + "customerPK=" + customerPK
				+ ", totalPrice=" + totalPrice + ", payStatus=" + payStatus
				+ ", payType=" + payType + ", productNum=" + productNum
				+ ", express_type=" + express_type + ", express_price="
				+ express_price + ", lstOrderProductVO=" + lstOrderProductVO
				+ "]";
	}

	/**
	 * 将空值替换为默认值
	 * @Title: removeNull
	 * @param orderVO
	 * @return
	 */
	public OrderVO removeNull(OrderVO orderVO){
		// This follows the same contract as the other removeNull methods: the argument, or a new
		// OrderVO if it is null, is filled in place and returned. this is ignored.
		if(orderVO == null){
			orderVO = new OrderVO();
		}
		// pk is not touched here and keeps whatever value it had, including null.
		orderVO.setCustomerPK(StringUtil.object2StringNotNull(orderVO.getCustomerPK()));
		orderVO.setTotalPrice(NumberUtils.toDouble(orderVO.getTotalPrice()));
		orderVO.setPayStatus(StringUtil.object2StringNotNull(orderVO.getPayStatus()));
		orderVO.setPayType(StringUtil.object2StringNotNull(orderVO.getPayType()));
		orderVO.setProductNum(NumberUtils.toInteger(orderVO.getProductNum()));
		// The type is kept as a string, and the codes 1 and 2 from the field comment are not
		// checked, so any value passes through.
		orderVO.setExpress_type(StringUtil.object2StringNotNull(orderVO.getExpress_type()));
		orderVO.setExpress_price(NumberUtils.toDouble(orderVO.getExpress_price()));
		// A list that isListEmpty reports as empty is swapped for a new ArrayList, so code holding
		// the old list no longer shares it with this order. A non-empty list stays the same
		// object, and its OrderProductVO items are not normalised.
		if(StringUtil.isListEmpty(orderVO.getLstOrderProductVO())){
			orderVO.setLstOrderProductVO(new ArrayList<OrderProductVO>());
		}
		return orderVO;
	}
}
