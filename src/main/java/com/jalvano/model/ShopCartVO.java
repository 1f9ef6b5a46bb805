package com.jalvano.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

/**
 * 购物车功能VO类
 * 
 * @ClassName: ShopCartVO
 * 
 */
public class ShopCartVO implements Parcelable {
	private String pk;
	private String customerPK;
	private String productPK;
	private String productName;
	/**
	 * totalPrice is stored as given. Nothing in this class derives it from price and buyNum or
	 * keeps the three consistent.
	 */
	private Double price;
	private Integer buyNum;
	private Double totalPrice;
	private String pathType;
	private Long createTime;

	private String coverFilePath;

	/**
	 * 购物车图片路径
	 * 
	 * @return the coverFilePath
	 */
	public String getCoverFilePath() {
		return coverFilePath;
	}

	/**
	 * 购物车图片路径
	 * 
	 * @param coverFilePath
	 *            the coverFilePath to set
	 */
	public void setCoverFilePath(String coverFilePath) {
		this.coverFilePath = coverFilePath;
	}

	public ShopCartVO() {
		super();
	}

	/**
	 * CREATOR passes values to this constructor by position. Reordering these parameters changes
	 * unparceling even though it still compiles.
	 */
	public ShopCartVO(String pk, String customerPK, String productPK,
			String productName, Double price, Integer buyNum,
			Double totalPrice, String pathType, Long createTime,
			String coverFilePath) {
		super();
		this.pk = pk;
		this.customerPK = customerPK;
		this.productPK = productPK;
		this.productName = productName;
		this.price = price;
		this.buyNum = buyNum;
		this.totalPrice = totalPrice;
		this.pathType = pathType;
		this.createTime = createTime;
		this.coverFilePath = coverFilePath;
	}

	/**
	 * 购买数量
	 * 
	 * @return the buyNum
	 */
	public Integer getBuyNum() {
		return buyNum;
	}

	/**
	 * 购买数量
	 * 
	 * @param buyNum
	 *            the buyNum to set
	 */
	public void setBuyNum(Integer buyNum) {
		this.buyNum = buyNum;
	}

	/**
	 * 创建时间
	 * 
	 * @return the createTime
	 */
	public Long getCreateTime() {
		return createTime;
	}

	/**
	 * 创建时间
	 * 
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	/**
	 * 顾客主键
	 * 
	 * @return the customerPK
	 */
	public String getCustomerPK() {
		return customerPK;
	}

	/**
	 * 顾客主键
	 * 
	 * @param customerPK
	 *            the customerPK to set
	 */
	public void setCustomerPK(String customerPK) {
		this.customerPK = customerPK;
	}

	/**
	 * 购物车路径类型
	 * 
	 * @return the pathType
	 */
	public String getPathType() {
		return pathType;
	}

	/**
	 * 购物车路径类型
	 * 
	 * @param pathType
	 *            the pathType to set
	 */
	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	/**
	 * 购物车主键
	 * 
	 * @return the pk
	 */
	public String getPk() {
		return pk;
	}

	/**
	 * 购物车主键
	 * 
	 * @param pk
	 *            the pk to set
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}

	/**
	 * 价格
	 * 
	 * @return the price
	 */
	public Double getPrice() {
		return price;
	}

	/**
	 * 价格
	 * 
	 * @param price
	 *            the price to set
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	/**
	 * 加入购物车的产品名字
	 * 
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * 加入购物车的产品名字
	 * 
	 * @param productName
	 *            the productName to set
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * 加入购物车的产品主键
	 * 
	 * @return the productPK
	 */
	public String getProductPK() {
		return productPK;
	}

	/**
	 * 加入购物车的产品主键
	 * 
	 * @param productPK
	 *            the productPK to set
	 */
	public void setProductPK(String productPK) {
		this.productPK = productPK;
	}

	/**
	 * 总价
	 * 
	 * @return the totalPrice
	 */
	public Double getTotalPrice() {
		return totalPrice;
	}

	/**
	 * 总价
	 * 
	 * @param totalPrice
	 *            the totalPrice to set
	 */
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * Fills every field of the argument with a non-null value and returns it. A null argument
	 * gives a new, filled instance. This instance is never read or changed.
	 */
	public ShopCartVO removeNull(ShopCartVO shopCartVo) {
		if (shopCartVo == null) {
			shopCartVo = new ShopCartVO();
		}
		shopCartVo.setPk(StringUtil.object2StringNotNull(shopCartVo.getPk()));
		shopCartVo.setCustomerPK(StringUtil.object2StringNotNull(shopCartVo
				.getCustomerPK()));
		shopCartVo.setProductPK(StringUtil.object2StringNotNull(shopCartVo
				.getProductPK()));
		shopCartVo.setProductName(StringUtil.object2StringNotNull(shopCartVo
				.getProductName()));
		// Numeric fields go through NumberUtils, so a null becomes whatever that library gives for
		// null. After this, later unboxing of the field does not throw.
		shopCartVo.setPrice(NumberUtils.toDouble(shopCartVo.getPrice()));
		shopCartVo.setBuyNum(NumberUtils.toInteger(shopCartVo.getBuyNum()));
		shopCartVo.setTotalPrice(NumberUtils.toDouble(shopCartVo
				.getTotalPrice()));
		shopCartVo.setPathType(StringUtil.object2StringNotNull(shopCartVo
				.getPathType()));
		shopCartVo.setCreateTime(NumberUtils.toLong(shopCartVo.getCreateTime()));
		shopCartVo
				.setCoverFilePath(StringUtil.object2StringNotNull(shopCartVo
						.getCoverFilePath()));
		return shopCartVo;
	}

	/**
	 * Reads four strings, double, int, double, string, long, string. This must stay in the same
	 * order as writeToParcel, or every later field is read from the wrong bytes.
	 */
	public static final Creator<ShopCartVO> CREATOR = new Creator<ShopCartVO>() {

		public ShopCartVO createFromParcel(Parcel source) {
			return new ShopCartVO(source.readString(), source.readString(),
					source.readString(), source.readString(), source
							.readDouble(), source.readInt(), source
							.readDouble(), source.readString(), source
							.readLong(), source.readString());
		}

		public ShopCartVO[] newArray(int size) {
			return new ShopCartVO[size];
		}

	};

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public String toString() {
		return "ShopCartVO [pk=" + pk + ", customerPK=" + customerPK
				+ ", productPK=" + productPK + ", productName=" + productName
				+ ", price=" + price + ", buyNum=" + buyNum + ", totalPrice="
				+ totalPrice + ", pathType=" + pathType + ", createTime="
				+ createTime + ", coverFilePath=" + coverFilePath + "]";
	}

	/**
	 * writeDouble, writeInt and writeLong take primitives, and unboxing a null Double, Integer or
	 * Long would throw NullPointerException. That is why each value is normalised first. A copy
	 * read back from the parcel never has null fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(StringUtil.object2StringNotNull(pk));
		dest.writeString(StringUtil.object2StringNotNull(customerPK));
		dest.writeString(StringUtil.object2StringNotNull(productPK));
		dest.writeString(StringUtil.object2StringNotNull(productName));
		dest.writeDouble(NumberUtils.toDouble(price));
		dest.writeInt(NumberUtils.toInteger(buyNum));
		dest.writeDouble(NumberUtils.toDouble(totalPrice));
		dest.writeString(StringUtil.object2StringNotNull(pathType));
		dest.writeLong(NumberUtils.toLong(createTime));
		dest.writeString(StringUtil.object2StringNotNull(coverFilePath));

	}

}
