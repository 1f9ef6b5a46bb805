/*
 * Holds one message left by one customer for another, with both sides' nicknames and pictures,
 * counts of replies and praise, a relation key and a creation time. removeNull normalises a
 * possibly null instance through StringUtil and NumberUtils, and returns the same object it
 * changed or a new one. The newest flag sits outside both removeNull and toString.
 */
package com.jalvano.model;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

public class MessageVO {
	/**留言记录主键*/
	private String pk;
	/**来自客户*/
	private String fromUser;
	/**来自客户昵称*/
	private String fnickName;
	/**针对客户*/
	private String toUser;
	/**针对客户昵称*/
	private String tnickName;
	/**留言正文*/
	private String msgContent;
	/**回复数*/
	private Integer replyCount;
	/**点赞数*/
	private Integer praise;
	/**关联编号*/
	private String relatedTo;
	/**创建时间*/
	private Long createTime;
	/**来自客户头像*/
	private String fpic;
	/**目标客户头像*/
	private String tpic;
	
	/**
	 * Starts false and is changed only through setNewest. removeNull leaves it as it is, and
	 * toString does not print it.
	 */
	private boolean newest = false;
	
	public boolean isNewest() {
		return newest;
	}

	public void setNewest(boolean newest) {
		this.newest = newest;
	}

	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}
	public String getFromUser() {
		return fromUser;
	}
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}
	public String getFnickName() {
		return fnickName;
	}
	public void setFnickName(String fnickName) {
		this.fnickName = fnickName;
	}
	public String getToUser() {
		return toUser;
	}
	public void setToUser(String toUser) {
		this.toUser = toUser;
	}
	public String getTnickName() {
		return tnickName;
	}
	public void setTnickName(String tnickName) {
		this.tnickName = tnickName;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public Integer getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(Integer replyCount) {
		this.replyCount = replyCount;
	}
	public Integer getPraise() {
		return praise;
	}
	public void setPraise(Integer praise) {
		this.praise = praise;
	}
	public String getRelatedTo() {
		return relatedTo;
	}
	public void setRelatedTo(String relatedTo) {
		this.relatedTo = relatedTo;
	}
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getFpic() {
		return fpic;
	}

	public void setFpic(String fpic) {
		this.fpic = fpic;
	}

	public String getTpic() {
		return tpic;
	}

	public void setTpic(String tpic) {
		this.tpic = tpic;
	}

	/**
	 * Lists every field except newest; null fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "MessageVO [pk=" + pk + ", fromUser=" + fromUser
				+ ", fnickName=" + fnickName + ", toUser=" + toUser
				+ ", tnickName=" + tnickName + ", msgContent=" + msgContent
				+ ", replyCount=" + replyCount + ", praise=" + praise
				+ ", relatedTo=" + relatedTo + ", createTime=" + createTime
				+ ", fpic=" + fpic + ", tpic=" + tpic + "]";
	}
	
	/**
	 * Works on the argument, not on this object. A null argument becomes a new MessageVO, then
	 * every field except newest is read, passed through StringUtil.object2StringNotNull (Strings),
	 * NumberUtils.toInteger (the two counts) or NumberUtils.toLong (createTime), and set back. The
	 * non-null argument is changed in place and returned, so a caller may ignore the return value
	 * only when it passed a non-null object.
	 */
	public MessageVO removeNull(MessageVO messageVo){
		if(messageVo==null){
			messageVo=new MessageVO();
		}
		messageVo.setPk(StringUtil.object2StringNotNull(messageVo.getPk()));
		messageVo.setFromUser(StringUtil.object2StringNotNull(messageVo.getFromUser()));
		messageVo.setFnickName(StringUtil.object2StringNotNull(messageVo.getFnickName()));
		messageVo.setToUser(StringUtil.object2StringNotNull(messageVo.getToUser()));
		messageVo.setTnickName(StringUtil.object2StringNotNull(messageVo.getTnickName()));
		messageVo.setMsgContent(StringUtil.object2StringNotNull(messageVo.getMsgContent()));
		messageVo.setReplyCount(NumberUtils.toInteger(messageVo.getReplyCount()));
		messageVo.setPraise(NumberUtils.toInteger(messageVo.getPraise()));
		messageVo.setRelatedTo(StringUtil.object2StringNotNull(messageVo.getRelatedTo()));
		messageVo.setCreateTime(NumberUtils.toLong(messageVo.getCreateTime()));
		messageVo.setFpic(StringUtil.object2StringNotNull(messageVo.getFpic()));
		messageVo.setTpic(StringUtil.object2StringNotNull(messageVo.getTpic()));
		return messageVo;
	}
}
