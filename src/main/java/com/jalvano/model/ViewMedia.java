package com.jalvano.model;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

/**
 * 
 * 搜索媒体VO类(动漫、小说、音乐、动态发展数汇总)
 * 
 * @ClassName: ViewMedia
 * @Description: 汇总
 */
public class ViewMedia {

	/**
	 * 通用内容
	 */
	private String mediaContent; // 媒体名
	/**
	 * 类型：dynamic：动态;music:音乐;comic:动漫;novel:小说
	 */
	private String mediaType;
	/**
	 * 名字
	 */
	private String mediaName;
	/**
	 * 描述
	 */
	private String mediaDesc;

	/**
	 * url地址(动态为空)
	 */
	private String urlType;

	/**
	 * 下载地址(动态为空)
	 */
	private String chapterURL;

	/**
	 * 创建时间(动态为空)
	 */
	private Long tickCreate;

	/**
	 * 封面地址(音乐和动态为空)
	 */
	private String coverURL;

	/**
	 * 热度值
	 */
	private Long hotValue;

	/**
	 * 创建时间(动态)
	 * 
	 * @return the tickCreate
	 */
	public Long getTickCreate() {
		return tickCreate;
	}

	/**
	 * 创建时间(动态)
	 * 
	 * @param tickCreate
	 *            the tickCreate to set
	 */
	public void setTickCreate(Long tickCreate) {
		this.tickCreate = tickCreate;
	}

	/**
	 * 类型：dynamic：动态;music:音乐;comic:动漫;novel:小说
	 * 
	 * @return the mediaType
	 */
	public String getMediaType() {
		return mediaType;
	}

	/**
	 * 类型：dynamic：动态;music:音乐;comic:动漫;novel:小说
	 * 
	 * @param mediaType
	 *            the mediaType to set
	 */
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * 名字
	 * 
	 * @return the mediaName
	 */
	public String getMediaName() {
		return mediaName;
	}

	/**
	 * 名字
	 * 
	 * @param mediaName
	 *            the mediaName to set
	 */
	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	/**
	 * 描述
	 * 
	 * @return the mediaDesc
	 */
	public String getMediaDesc() {
		return mediaDesc;
	}

	/**
	 * 描述
	 * 
	 * @param mediaDesc
	 *            the mediaDesc to set
	 */
	public void setMediaDesc(String mediaDesc) {
		this.mediaDesc = mediaDesc;
	}

	/**
	 * 通用内容(名字,简单说明)
	 * 
	 * @return the mediaContent
	 */
	public String getMediaContent() {
		return mediaContent;
	}

	/**
	 * 通用内容(名字,简单说明)
	 * 
	 * @param mediaContent
	 *            the mediaContent to set
	 */
	public void setMediaContent(String mediaContent) {
		this.mediaContent = mediaContent;
	}

	/**
	 * url地址
	 * 
	 * @return the urlType
	 */
	public String getUrlType() {
		return urlType;
	}

	/**
	 * url地址
	 * 
	 * @param urlType
	 *            the urlType to set
	 */
	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

	/**
	 * 下载地址
	 * 
	 * @return the chapterURL
	 */
	public String getChapterURL() {
		return chapterURL;
	}

	/**
	 * 下载地址
	 * 
	 * @param chapterURL
	 *            the chapterURL to set
	 */
	public void setChapterURL(String chapterURL) {
		this.chapterURL = chapterURL;
	}

	/**
	 * 封面地址
	 * 
	 * @return the coverURL
	 */
	public String getCoverURL() {
		return coverURL;
	}

	/**
	 * 封面地址
	 * 
	 * @param coverURL
	 *            the coverURL to set
	 */
	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}

	/**
	 * 热度值
	 * 
	 * @return the hotValue
	 */
	public Long getHotValue() {
		return hotValue;
	}

	/**
	 * 热度值
	 * 
	 * @param hotValue
	 *            the hotValue to set
	 */
	public void setHotValue(Long hotValue) {
		this.hotValue = hotValue;
	}

	/**
	 * Returns the argument, or a new instance if it is null, with string fields set to non-null
	 * values and hotValue passed through NumberUtils. tickCreate and coverURL are not touched here
	 * and may still be null afterwards.
	 */
	public ViewMedia removeNull(ViewMedia voMedia) {
		if (voMedia == null) {
			voMedia = new ViewMedia();
		}
		// Every String field handled here goes through the same StringUtil conversion, so callers
		// can compare or display these fields without null checks.
		voMedia.setMediaContent(StringUtil.object2StringNotNull(voMedia
				.getMediaContent()));
		voMedia.setMediaType(StringUtil.object2StringNotNull(voMedia
				.getMediaType()));
		voMedia.setMediaName(StringUtil.object2StringNotNull(voMedia
				.getMediaName()));
		voMedia.setMediaDesc(StringUtil.object2StringNotNull(voMedia
				.getMediaDesc()));
		voMedia.setUrlType(StringUtil.object2StringNotNull(voMedia.getUrlType()));
		voMedia.setChapterURL(StringUtil.object2StringNotNull(voMedia.getChapterURL()));
		// hotValue is a Long. Callers that unbox it rely on this call to replace a null.
		voMedia.setHotValue(NumberUtils.toLong(voMedia.getHotValue()));
		return voMedia;
	}

}
