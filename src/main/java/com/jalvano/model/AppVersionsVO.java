/*
 * Read-only holder for the latest version's name and package download address; it declares no
 * setters.
 */
package com.jalvano.model;

/**
 * 最新版本信息VO
 */
public class AppVersionsVO {

	/** 版本名称，如 "1.2" */
	private String versionName;
	/** 安装包下载地址 */
	private String hrefUrl;

	public String getVersionName() {
		return versionName;
	}

	public String getHrefUrl() {
		return hrefUrl;
	}
}
