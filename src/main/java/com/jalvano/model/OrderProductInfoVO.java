package com.jalvano.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

/**
 * 订单 商品VO
 * @ClassName: OrderProductInfoVO
 */

public class OrderProductInfoVO implements Parcelable {

	/** pk */
	private String pk;
	/** 商品Id */
	private String productPK;
	/** 商品名称 */
	private String productName;
	/** 商品单价 */
	private Double price;
	/** 购买数量 */
	private Integer buyNum;
	/** 商品总价格数量 */
	private Double totalPrice;
	/** 商品封面图片地址 */
	private String coverFilePath;
	/** 退款数量 */
	private Integer cancelNum;
	/** 退款商品金额 */
	private Double cancelTotalPrice;
	
	/**
	 * Every field stays null until a setter fills it in.
	 */
	public OrderProductInfoVO() {
		super();
	}
	
	
	/**
	 * The argument order matches the order in which the fields are written to and read from the
	 * Parcel, so CREATOR can pass its reads straight through.
	 */
	public OrderProductInfoVO(String pk, String productPK, String productName,
			Double price, Integer buyNum,Double totalPrice,
			String coverFilePath, Integer cancelNum, Double cancelTotalPrice) {
		super();
		this.pk = pk;
		this.productPK = productPK;
		this.productName = productName;
		this.price = price;
		this.buyNum = buyNum;
		this.totalPrice = totalPrice;
		this.coverFilePath = coverFilePath;
		this.cancelNum = cancelNum;
		this.cancelTotalPrice = cancelTotalPrice;
	}

	/**
	 * 获取 购买数量
	 * @Title: getBuyNum
	 * @return Integer
	 */
	public Integer getBuyNum() {
		return buyNum;
	}

	/**
	 * 设置 购买数量
	 * @Title: setBuyNum
	 * @param buyNum Integer
	 */
	public void setBuyNum(Integer buyNum) {
		this.buyNum = buyNum;
	}

	/**
	 * 获取 pk
	 * @Title: getPk
	 * @return String
	 */
	public String getPk() {
		return pk;
	}

	/**
	 * 设置 pk
	 * @Title: setPk
	 * @param pk String
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}

	/**
	 * 获取 商品单价
	 * @Title: getPrice
	 * @return Double
	 */
	public Double getPrice() {
		return price;
	}

	/**
	 * 设置 商品单价
	 * @Title: setPrice
	 * @param price Double
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	/**
	 * 获取 商品名称
	 * @Title: getProductName
	 * @return String
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * 设置 商品名称
	 * @Title: setProductName
	 * @param productName String
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * 获取 商品Id
	 * @Title: getProductPK
	 * @return String
	 */
	public String getProductPK() {
		return productPK;
	}

	/**
	 * 设置 商品Id
	 * @Title: setProductPK
	 * @param productPK String
	 */
	public void setProductPK(String productPK) {
		this.productPK = productPK;
	}

	/**
	 * 获取 商品总价格数量
	 * @Title: getTotalPrice
	 * @return Double
	 */
	public Double getTotalPrice() {
		return totalPrice;
	}

	/**
	 * 设置 商品总价格数量
	 * @Title: setTotalPrice
	 * @param totalPrice Double
	 */
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	


	/**
	 * 获取 商品封面图片地址
	 * @Title: getCoverFilePath
	 * @return the coverFilePath
	 */
	public String getCoverFilePath() {
		return coverFilePath;
	}

	/**
	 * 设置 商品封面图片地址
	 * @Title: setCoverFilePath
	 * @param coverFilePath the coverFilePath to set
	 */
	public void setCoverFilePath(String coverFilePath) {
		this.coverFilePath = coverFilePath;
	}

	/**
	 * 获取 退款数量
	 * @Title: getCancelNum
	 * @return the cancelNum
	 */
	public Integer getCancelNum() {
		return cancelNum;
	}

	/**
	 * 设置 退款数量
	 * @Title: setCancelNum
	 * @param cancelNum the cancelNum to set
	 */
	public void setCancelNum(Integer cancelNum) {
		this.cancelNum = cancelNum;
	}

	/**
	 * 获取 退款商品金额
	 * @Title: getCancelTotalPrice
	 * @return the cancelTotalPrice
	 */
	public Double getCancelTotalPrice() {
		return cancelTotalPrice;
	}

	/**
	 * 设置 退款商品金额
	 * @Title: setCancelTotalPrice
	 * @param cancelTotalPrice the cancelTotalPrice to set
	 */
	public void setCancelTotalPrice(Double cancelTotalPrice) {
		this.cancelTotalPrice = cancelTotalPrice;
	}

	/**
	 * 将空值替换为默认值
	 * @Title: removeNull
	 * @param orderProductInfoVO
	 * @return
	 */
	public OrderProductInfoVO removeNull(OrderProductInfoVO orderProductInfoVO){
		// This works on the argument, not on this. A null argument yields a new instance;
		// otherwise the given object is changed in place and returned.
		if(orderProductInfoVO == null){
			orderProductInfoVO = new OrderProductInfoVO();
		}
		orderProductInfoVO.setPk(StringUtil.object2StringNotNull(orderProductInfoVO.getPk()));
		orderProductInfoVO.setProductPK(StringUtil.object2StringNotNull(orderProductInfoVO.getProductPK()));
		orderProductInfoVO.setProductName(StringUtil.object2StringNotNull(orderProductInfoVO.getProductName()));
		orderProductInfoVO.setPrice(NumberUtils.toDouble(orderProductInfoVO.getPrice()));
		orderProductInfoVO.setBuyNum(NumberUtils.toInteger(orderProductInfoVO.getBuyNum()));
		orderProductInfoVO.setTotalPrice(NumberUtils.toDouble(orderProductInfoVO.getTotalPrice()));
		orderProductInfoVO.setCoverFilePath(StringUtil.object2StringNotNull(orderProductInfoVO.getCoverFilePath()));
		orderProductInfoVO.setCancelNum(NumberUtils.toInteger(orderProductInfoVO.getCancelNum()));
		orderProductInfoVO.setCancelTotalPrice(NumberUtils.toDouble(orderProductInfoVO.getCancelTotalPrice()));
		return orderProductInfoVO;
	}
	
	@Override
	public String toString() {
		return "OrderProductInfoVO [pk=" + pk + ", productPK=" + productPK
				+ ", productName=" + productName + ", price=" + price
				+ ", buyNum=" + buyNum + ", totalPrice=" + totalPrice
				+ ", coverFilePath=" + coverFilePath + ", cancelNum="
				+ cancelNum + ", cancelTotalPrice=" + cancelTotalPrice + "]";
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is a contract with createFromParcel: three strings, double, int, double,
	 * string, int, double. Adding, removing or moving a field here needs the same change there, or
	 * every later value is read from the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(StringUtil.object2StringNotNull(this.pk));
		dest.writeString(StringUtil.object2StringNotNull(this.productPK));
		dest.writeString(StringUtil.object2StringNotNull(this.productName));
		dest.writeDouble(NumberUtils.toDouble(this.price));
		dest.writeInt(NumberUtils.toInteger(this.buyNum));
		dest.writeDouble(NumberUtils.toDouble(this.totalPrice));
		dest.writeString(StringUtil.object2StringNotNull(this.coverFilePath));
		dest.writeInt(NumberUtils.toInteger(this.cancelNum));
		dest.writeDouble(NumberUtils.toDouble(this.cancelTotalPrice));
	}
	
	
	/**
	 * Android looks this up as a public static field named CREATOR, so it must keep that name and
	 * those modifiers.
	 */
	public static final Parcelable.Creator<OrderProductInfoVO> CREATOR = new Parcelable.Creator<OrderProductInfoVO>() {

		@Override
		public OrderProductInfoVO createFromParcel(Parcel in) {
			// The reads must mirror writeToParcel exactly. Numbers come back through readDouble
			// and readInt as primitives, so price, buyNum, totalPrice, cancelNum and
			// cancelTotalPrice are never null on an object rebuilt here.
			return new OrderProductInfoVO(in.readString(), in.readString(), in.readString(), 
					in.readDouble(), in.readInt(), in.readDouble(), 
					in.readString(), in.readInt(), in.readDouble());
		}
		
		@Override
		public OrderProductInfoVO[] newArray(int size) {
			// Array entries start null and are filled in by the platform.
			return new OrderProductInfoVO[size];
		}
	};
	
}
