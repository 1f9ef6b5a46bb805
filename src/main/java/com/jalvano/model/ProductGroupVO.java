package com.jalvano.model;

import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分组VO
 * @ClassName: ProductGroupVO
 */

public class ProductGroupVO {

	/** 套餐 */
	private List<ProductVO> lstTaoCan;
	/** 商品 */
	private List<ProductVO> lstGoods;
	/** 酒水 */
	private List<ProductVO> lstDrugs;

	/**
	 * 获取 -- 套餐
	 * @Title: getLstTaoCan
	 * @return the lstTaoCan
	 */
	public List<ProductVO> getLstTaoCan() {
		// This returns the stored list, not a copy.
		return lstTaoCan;
	}

	/**
	 * 设置 -- 套餐
	 * @Title: setLstTaoCan
	 * @param lstTaoCan the lstTaoCan to set
	 */
	public void setLstTaoCan(List<ProductVO> lstTaoCan) {
		this.lstTaoCan = lstTaoCan;
	}

	/**
	 * 获取-- 商品
	 * @Title: getLstGoods
	 * @return the lstGoods
	 */
	public List<ProductVO> getLstGoods() {
		return lstGoods;
	}

	/**
	 * 设置 -- 商品
	 * @Title: setLstGoods
	 * @param lstGoods the lstGoods to set
	 */
	public void setLstGoods(List<ProductVO> lstGoods) {
		this.lstGoods = lstGoods;
	}

	/**
	 * 获取 -- 酒水
	 * @Title: getLstDrugs
	 * @return the lstDrugs
	 */
	public List<ProductVO> getLstDrugs() {
		return lstDrugs;
	}

	/**
	 * 设置 -- 酒水
	 * @Title: setLstDrugs
	 * @param lstDrugs the lstDrugs to set
	 */
	public void setLstDrugs(List<ProductVO> lstDrugs) {
		this.lstDrugs = lstDrugs;
	}

	@Override
	public String toString() {
		return "ProductGroupVO [lstTaoCan=" + lstTaoCan + ", lstGoods="
				+ lstGoods + ", lstDrugs=" + lstDrugs + "]";
	}

	/**
	 * 将空列表替换为新列表
	 * @Title: removeNull
	 * @param productGroupVO
	 * @return
	 */
	public ProductGroupVO removeNull(ProductGroupVO productGroupVO){
		// This fills the argument, or a new group if it is null, so the three lists can be
		// iterated without null checks. this is ignored.
		if(productGroupVO == null){
			productGroupVO = new ProductGroupVO();
		}
		// Non-empty lists are kept as the same objects, and their ProductVO items are not
		// normalised here.
		if(StringUtil.isListEmpty(productGroupVO.getLstTaoCan())){
			productGroupVO.setLstTaoCan(new ArrayList<ProductVO>());
		}
		if(StringUtil.isListEmpty(productGroupVO.getLstGoods())){
			productGroupVO.setLstGoods(new ArrayList<ProductVO>());
		}
		if(StringUtil.isListEmpty(productGroupVO.getLstDrugs())){
			productGroupVO.setLstDrugs(new ArrayList<ProductVO>());
		}
		return productGroupVO;
	}
}
