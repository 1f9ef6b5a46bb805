package com.jalvano.model;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品VO
 * @ClassName: ProductVO
 */

public class ProductVO {

	/** 商品PK */
	private String pk;
	/** 商品名称 */
	private String productName;
	/** 商品类型(套餐:1, 商品：2，酒水：3) */
	private String productType;
	/** 商品类型名称(套餐, 商品，酒水) */
	private String productTypeName;
	/** 商品简介 */
	private String productJJ;
	/** 商品详情*/
	private String productDesc;
	/** 商品原价 */
	private Double price;
	/** 商品售价 */
	private Double salePrice;
	/** 销售次数 */
	private Long salesCount;
	/** 商品封面图片地址 */
	private String coverFilePath;
	/** 商品详情图片列表 */
	private List<String> lstDetailPic;
	
	/**
	 * 获取 商品PK
	 * @Title: getPk
	 * @return the pk
	 */
	public String getPk() {
		return pk;
	}
	/**
	 * 设置 商品PK
	 * @Title: setPk 
	 * @param pk String
	 */
	public void setPk(String pk) {
		this.pk = pk;
	}
	
	/** 商品原价
	 * @return the price
	 */
	public Double getPrice() {
		return price;
	}
	/** 商品原价
	 * @param price the price to set
	 */
	public void setPrice(Double price) {
		this.price = price;
	}
	/**
	 * 获取 商品详情
	 * @Title: getProductDesc 
	 * @return
	 */
	public String getProductDesc() {
		return productDesc;
	}
	/**
	 * 设置 商品详情
	 * @Title: setProductDesc 
	 * @param productDesc
	 */
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	/**
	 * 获取 商品简介
	 * @Title: getProductJJ 
	 * @return
	 */
	public String getProductJJ() {
		return productJJ;
	}
	/**
	 * 设置 商品简介
	 * @Title: setProductJJ 
	 * @param productJJ
	 */
	public void setProductJJ(String productJJ) {
		this.productJJ = productJJ;
	}
	/**
	 * 获取 商品名称
	 * @Title: getProductName 
	 * @return
	 */
	public String getProductName() {
		return productName;
	}
	/**
	 * 设置 商品名称
	 * @Title: setProductName 
	 * @param productName
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * 获取 商品类型(套餐:1, 商品：2，酒水：3)
	 * @Title: getProductType 
	 * @return
	 */
	public String getProductType() {
		return productType;
	}
	/**
	 * 设置 商品类型(套餐:1, 商品：2，酒水：3)
	 * @Title: setProductType 
	 * @param productType
	 */
	public void setProductType(String productType) {
		this.productType = productType;
	}
	/**
	 * 获取 商品类型名称(套餐, 商品，酒水)
	 * @Title: getProductTypeName 
	 * @return
	 */
	public String getProductTypeName() {
		return productTypeName;
	}
	/**
	 * 设置 商品类型名称(套餐, 商品，酒水)
	 * @Title: setProductTypeName 
	 * @param productTypeName
	 */
	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}
	/**
	 * 获取 商品售价
	 * @Title: getSalePrice 
	 * @return
	 */
	public Double getSalePrice() {
		return salePrice;
	}
	/**
	 * 设置 商品售价
	 * @Title: setSalePrice 
	 * @param salePrice
	 */
	public void setSalePrice(Double salePrice) {
		this.salePrice = salePrice;
	}
	
	/**
	 * 获取 销售次数
	 * @Title: getSalesCount
	 * @return Long
	 */
	public Long getSalesCount() {
		return salesCount;
	}
	/**
	 * 设置 销售次数
	 * @Title: setSalesCount
	 * @param salesCount Long
	 */
	public void setSalesCount(Long salesCount) {
		this.salesCount = salesCount;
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
	 * 获取 商品详情图片列表
	 * @Title: getLstDetailPic
	 * @return the lstDetailPic
	 */
	public List<String> getLstDetailPic() {
		// This returns the stored list itself, not a copy.
		return lstDetailPic;
	}
	/**
	 * 设置 商品详情图片列表
	 * @Title: setLstDetailPic
	 * @param lstDetailPic the lstDetailPic to set
	 */
	public void setLstDetailPic(List<String> lstDetailPic) {
		this.lstDetailPic = lstDetailPic;
	}
	@Override
	public String toString() {
		return "ProductVO [pk=" + pk + ", productName=" + productName
				+ ", productType=" + productType + ", productTypeName="
				+ productTypeName + ", productJJ=" + productJJ
				+ ", productDesc=" + productDesc + ", price=" + price
				+ ", salePrice=" + salePrice + ", salesCount=" + salesCount
				+ ", coverFilePath=" + coverFilePath + ", lstDetailPic="
				+ lstDetailPic + "]";
	}
	/**
	 * 将空值替换为默认值
	 * @Title: removeNull
	 * @param productVO
	 * @return
	 */
	public ProductVO removeNull(ProductVO productVO){
		// The argument, or a new ProductVO if it is null, is filled in place and returned. this is
		// ignored.
		if(productVO == null){
			productVO = new ProductVO();
		}
		productVO.setPk(StringUtil.object2StringNotNull(productVO.getPk()));
		productVO.setProductName(StringUtil.object2StringNotNull(productVO.getProductName()));
		// productType stays a string, and the codes 1, 2 and 3 from the field comment are not
		// checked, so any value passes through.
		productVO.setProductType(StringUtil.object2StringNotNull(productVO.getProductType()));
		productVO.setProductTypeName(StringUtil.object2StringNotNull(productVO.getProductTypeName()));
		productVO.setProductJJ(StringUtil.object2StringNotNull(productVO.getProductJJ()));
		productVO.setProductDesc(StringUtil.object2StringNotNull(productVO.getProductDesc()));
		// price and salePrice are normalised independently, and nothing here relates one to the
		// other.
		productVO.setPrice(NumberUtils.toDouble(productVO.getPrice()));
		productVO.setSalePrice(NumberUtils.toDouble(productVO.getSalePrice()));
		// salesCount is a Long, so it goes through toLong rather than toInteger.
		productVO.setSalesCount(NumberUtils.toLong(productVO.getSalesCount()));
		productVO.setCoverFilePath(StringUtil.object2StringNotNull(productVO.getCoverFilePath()));
		// An empty picture list is replaced by a new ArrayList, while a non-empty one is kept as
		// the same object.
		if(StringUtil.isListEmpty(productVO.getLstDetailPic())){
			productVO.setLstDetailPic(new ArrayList<String>());
		}
		return productVO;
	}
	
}
