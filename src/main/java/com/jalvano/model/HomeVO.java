/*
 * Groups the content of one home screen: two ProductVO slots, one CustomerVO slot and five
 * separate lists of ForumVO entries, each list feeding the section described on its field. The
 * class only stores and returns references and does no null handling. A getter therefore returns
 * null for any section that was never set, and a caller holding a returned list shares it with
 * this object.
 */
package com.jalvano.model;

import java.util.List;

public class HomeVO {
	/**首页促销活动展示*/
	private ProductVO campainProductVo;
	/**首页孕育专家展示*/
	private CustomerVO expertCustomerVo;
	/**首页优选好品展示*/
	private ProductVO maxSaledProductVo;
	/**孕期论坛展示*/
	private List<ForumVO> listForum;
	/**头条新闻展示*/
	private List<ForumVO> listForum1;
	/**用户社区展示*/
	private List<ForumVO> listForum2;
	/**十月怀胎展示*/
	private List<ForumVO> listForum3;
	/**精品服务展示*/
	private List<ForumVO> listForum4; 
	
	public ProductVO getCampainProductVo() {
		return campainProductVo;
	}
	public void setCampainProductVo(ProductVO campainProductVo) {
		this.campainProductVo = campainProductVo;
	}

	public CustomerVO getExpertCustomerVo() {
		return expertCustomerVo;
	}

	public void setExpertCustomerVo(CustomerVO expertCustomerVo) {
		this.expertCustomerVo = expertCustomerVo;
	}

	public ProductVO getMaxSaledProductVo() {
		return maxSaledProductVo;
	}

	public void setMaxSaledProductVo(ProductVO maxSaledProductVo) {
		this.maxSaledProductVo = maxSaledProductVo;
	}

	public List<ForumVO> getListForum() {
		return listForum;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setListForum(List<ForumVO> listForum) {
		this.listForum = listForum;
	}

	public List<ForumVO> getListForum1() {
		return listForum1;
	}

	public void setListForum1(List<ForumVO> listForum1) {
		this.listForum1 = listForum1;
	}

	public List<ForumVO> getListForum2() {
		return listForum2;
	}

	public void setListForum2(List<ForumVO> listForum2) {
		this.listForum2 = listForum2;
	}

	public List<ForumVO> getListForum3() {
		return listForum3;
	}

	public void setListForum3(List<ForumVO> listForum3) {
		this.listForum3 = listForum3;
	}

	public List<ForumVO> getListForum4() {
		return listForum4;
	}

	public void setListForum4(List<ForumVO> listForum4) {
		this.listForum4 = listForum4;
	}
	

}
