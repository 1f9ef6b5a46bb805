/*
 * Holds one forum post: its key, author key, nickname and head picture, contents, reply count,
 * recommendation flag and time, creation time, deleted marker and attached file paths. It also has
 * several Integer fields with a ByMe suffix, plus praiseNumber and relationToMe. The getters and
 * setters are plain and do no checks. removeNull normalises the post's own fields through
 * StringUtil and NumberUtils and gives an empty file list a new ArrayList. It does not touch
 * praisedByMe, bookmarkedByMe, reportedByMe, praiseNumber or relationToMe, so these may still be
 * null afterwards.
 */
package com.jalvano.model;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Forum value object
 */

public class ForumVO {
    private String pk;
    private String customerPK;
    private String nickName;
    private String customerHeadPic;
    private String contents;
    private Integer replyCount;
    private Long recommendTime;
    private Integer recommendFlag;
    private Long createTime;
    private Integer deleted;
    private List<String> lstFilePath;
    /**
     * praisedByMe, bookmarkedByMe and reportedByMe are boxed Integers that removeNull does not
     * convert, so readers must handle null.
     */
    private Integer praisedByMe;
    private Integer bookmarkedByMe;
    private Integer reportedByMe;
    /**
     * Also skipped by removeNull, and absent from toString together with bookmarkedByMe,
     * reportedByMe and relationToMe.
     */
    private Integer praiseNumber;
    private Integer relationToMe;

    public Integer getRelationToMe() {
        return relationToMe;
    }

    public void setRelationToMe(Integer given) {
        this.relationToMe = given;
    }


    public Integer getReportedByMe() {
        return reportedByMe;
    }

    public void setReportedByMe(Integer reportedByMe) {
        this.reportedByMe = reportedByMe;
    }

    public Integer getPraisedByMe() {
        return praisedByMe;
    }

    public void setPraisedByMe(Integer praisedByMe) {
        this.praisedByMe = praisedByMe;
    }

    public Integer getBookmarkedByMe() {
        return bookmarkedByMe;
    }

    public void setBookmarkedByMe(Integer bookmarkedByMe) {
        this.bookmarkedByMe = bookmarkedByMe;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getCustomerPK() {
        return customerPK;
    }

    public void setCustomerPK(String customerPK) {
        this.customerPK = customerPK;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public Integer getRecommendFlag() {
        return recommendFlag;
    }

    public void setRecommendFlag(Integer recommendFlag) {
        this.recommendFlag = recommendFlag;
    }

    public Long getRecommendTime() {
        return recommendTime;
    }

    public void setRecommendTime(Long recommendTime) {
        this.recommendTime = recommendTime;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public List<String> getLstFilePath() {
        return lstFilePath;
    }

    public void setLstFilePath(List<String> lstFilePath) {
        this.lstFilePath = lstFilePath;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCustomerHeadPic() {
        return customerHeadPic;
    }

    public void setCustomerHeadPic(String customerHeadPic) {
        this.customerHeadPic = customerHeadPic;
    }

    public Integer getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(Integer praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    /**
     * Override toString method
     */
    @Override
    public String toString() {
        // Omits bookmarkedByMe, reportedByMe, praiseNumber and relationToMe; nulls print as
        // "null".
        return "ForumVO [pk=" + pk + ", customerPK=" + customerPK + ", nickName=" + nickName
                + ", customerHeadPic=" + customerHeadPic + ", contents=" + contents + ", replyCount="
                + replyCount + ", recommendFlag=" + recommendFlag + ", recommendTime=" + recommendTime
                + ", createTime=" + createTime + ", deleted=" + deleted + ", lstFilePath=" + lstFilePath + ", praisedByMe" + praisedByMe + "]";
    }

    /**
     * Operates on the argument, not this instance; a null argument becomes a new ForumVO. Strings
     * go through StringUtil.object2StringNotNull, while counts, flags and times go through
     * NumberUtils.toInteger or toLong. The modified or newly created object is returned.
     */
    public ForumVO removeNull(ForumVO forumVo) {
        if (forumVo == null) {
            forumVo = new ForumVO();
        }

        forumVo.setPk(StringUtil.object2StringNotNull(forumVo.getPk()));
        forumVo.setCustomerPK(StringUtil.object2StringNotNull(forumVo.getCustomerPK()));
        forumVo.setCustomerHeadPic(StringUtil.object2StringNotNull(forumVo.getCustomerHeadPic()));
        forumVo.setContents(StringUtil.object2StringNotNull(forumVo.getContents()));
        forumVo.setNickName(StringUtil.object2StringNotNull(forumVo.getNickName()));
        forumVo.setReplyCount(NumberUtils.toInteger(forumVo.getReplyCount()));
        forumVo.setRecommendFlag(NumberUtils.toInteger(forumVo.getRecommendFlag()));
        forumVo.setRecommendTime(NumberUtils.toLong(forumVo.getRecommendTime()));
        forumVo.setDeleted(NumberUtils.toInteger(forumVo.getDeleted()));
        forumVo.setCreateTime(NumberUtils.toLong(forumVo.getCreateTime()));
        // Replaced only when StringUtil.isListEmpty returns true; a non-empty list keeps its
        // reference.
        if (StringUtil.isListEmpty(forumVo.getLstFilePath())) {
            forumVo.setLstFilePath(new ArrayList<String>());
        }
        return forumVo;
    }


}
