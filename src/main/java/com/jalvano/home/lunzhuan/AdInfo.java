/*
 * Plain holder for one banner page. AdBannerView reads only the picture address and the caption;
 * modelId has a setter but no getter.
 */
package com.jalvano.home.lunzhuan;

import com.jalvano.model.ForumVO;

/**
 * One page of the home banner: picture, text and the forum post it opens.
 */
public class AdInfo {
	private String advImg;
	private String advDesc;
	private String modelId;
	private ForumVO forum;

	public String getAdvImg() {
		return advImg;
	}

	public void setAdvImg(String advImg) {
		this.advImg = advImg;
	}

	public String getAdvDesc() {
		return advDesc;
	}

	public void setAdvDesc(String advDesc) {
		this.advDesc = advDesc;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public ForumVO getForum() {
		return forum;
	}

	public void setForum(ForumVO forum) {
		this.forum = forum;
	}
}
