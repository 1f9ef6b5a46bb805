/*
 * Holds one forum reply: its own pk, forumPK, author key, nickname, head picture, contents,
 * creation time, deleted marker and file paths. It also carries a second set of replyT-prefixed
 * author, nickname, head picture, content and time fields. Everything is set through plain getters
 * and setters with no validation, so fields may be null until removeNull runs. removeNull passes
 * each string through StringUtil.object2StringNotNull and each number through NumberUtils, and
 * gives an empty file list a new ArrayList. relationToMe is the one field it leaves alone.
 */
package com.jalvano.model;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Forum reply value object
 */

public class ForumReplyVO {
    private String pk;
    private String forumPK;
    private String customerPK;
    private String nickName;
    private String customerHeadPic;
    private String contents;
    /**
     * A boxed Long, so it can be null until removeNull converts it with NumberUtils.toLong.
     */
    private Long createTime;
    private Integer deleted;
    /**
     * May be null. removeNull replaces it with a new ArrayList when StringUtil.isListEmpty judges
     * it empty, and otherwise keeps the same list by reference.
     */
    private List<String> lstFilePath;
    private String replyToCustomerPK;
    private String replyTNickName;
    private String replyTCustomerHeadPic;
    private String replyTContents;
    private Long replyTCreateTime;
    /**
     * Not covered by removeNull or toString, so it can still be null after normalising.
     */
    private Integer relationToMe;

    public Integer getRelationToMe() {
        return relationToMe;
    }

    public void setRelationToMe(Integer given) {
        this.relationToMe = given;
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

    public String getForumPK() {
        return forumPK;
    }

    public void setForumPK(String forumPK) {
        this.forumPK = forumPK;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public List<String> getLstFilePath() {
        return lstFilePath;
    }

    public void setLstFilePath(List<String> lstFilePath) {
        this.lstFilePath = lstFilePath;
    }

    public String getCustomerHeadPic() {
        return customerHeadPic;
    }

    public void setCustomerHeadPic(String customerHeadPic) {
        this.customerHeadPic = customerHeadPic;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getReplyTContents() {
        return replyTContents;
    }

    public void setReplyTContents(String replyTContents) {
        this.replyTContents = replyTContents;
    }

    public String getReplyTCustomerHeadPic() {
        return replyTCustomerHeadPic;
    }

    public void setReplyTCustomerHeadPic(String replyTCustomerHeadPic) {
        this.replyTCustomerHeadPic = replyTCustomerHeadPic;
    }

    public String getReplyTNickName() {
        return replyTNickName;
    }

    public void setReplyTNickName(String replyTNickName) {
        this.replyTNickName = replyTNickName;
    }

    public String getReplyToCustomerPK() {
        return replyToCustomerPK;
    }

    public void setReplyToCustomerPK(String replyToCustomerPK) {
        this.replyToCustomerPK = replyToCustomerPK;
    }

    public Long getReplyTCreateTime() {
        return replyTCreateTime;
    }

    public void setReplyTCreateTime(Long replyTCreateTime) {
        this.replyTCreateTime = replyTCreateTime;
    }

    /**
     * Override toString method
     */
    @Override
    public String toString() {
        // Covers every field except relationToMe; nulls print as "null".
        return "ForumReplyVO [pk=" + pk + ", forumPK=" + forumPK + ", customerPK=" + customerPK
                + ", nickName=" + nickName + ", customerHeadPic=" + customerHeadPic + ", contents=" + contents
                + ", createTime=" + createTime + ", deleted=" + deleted + ", lstFilePath=" + lstFilePath
                + ", replyToCustomerPK=" + replyToCustomerPK + ", replyTNickName=" + replyTNickName
                + ", replyTCustomerHeadPic=" + replyTCustomerHeadPic + ", replyTContents=" + replyTContents
                + ", replyTCreateTime=" + replyTCreateTime + "]";
    }

    /**
     * Operates on the argument rather than this instance; passing null yields a new ForumReplyVO,
     * which then goes through the same conversions. The object that is modified is the one
     * returned, so with a non-null argument the caller's own reference already holds the result.
     */
    public ForumReplyVO removeNull(ForumReplyVO forumReplyVO) {
        if (forumReplyVO == null) {
            forumReplyVO = new ForumReplyVO();
        }

        forumReplyVO.setPk(StringUtil.object2StringNotNull(forumReplyVO.getPk()));
        forumReplyVO.setForumPK(StringUtil.object2StringNotNull(forumReplyVO.getForumPK()));
        forumReplyVO.setCustomerPK(StringUtil.object2StringNotNull(forumReplyVO.getCustomerPK()));
        forumReplyVO.setNickName(StringUtil.object2StringNotNull(forumReplyVO.getNickName()));
        forumReplyVO.setCustomerHeadPic(StringUtil.object2StringNotNull(forumReplyVO.getCustomerHeadPic()));
        forumReplyVO.setContents(StringUtil.object2StringNotNull(forumReplyVO.getContents()));
        // deleted and the two time fields go through NumberUtils, so they hold that helper's
        // result instead of a null Integer or Long.
        forumReplyVO.setDeleted(NumberUtils.toInteger(forumReplyVO.getDeleted()));
        forumReplyVO.setCreateTime(NumberUtils.toLong(forumReplyVO.getCreateTime()));
        // Only an empty list, as StringUtil.isListEmpty reports it, is replaced; a non-empty list
        // keeps its reference.
        if (StringUtil.isListEmpty(forumReplyVO.getLstFilePath())) {
            forumReplyVO.setLstFilePath(new ArrayList<String>());
        }
        // The replyT fields are converted the same way as the reply's own fields, so the two sets
        // stay consistent after normalising.
        forumReplyVO.setReplyToCustomerPK(StringUtil.object2StringNotNull(forumReplyVO.getReplyToCustomerPK()));
        forumReplyVO.setReplyTNickName(StringUtil.object2StringNotNull(forumReplyVO.getReplyTNickName()));
        forumReplyVO.setReplyTCustomerHeadPic(StringUtil.object2StringNotNull(forumReplyVO.getReplyTCustomerHeadPic()));
        forumReplyVO.setReplyTContents(StringUtil.object2StringNotNull(forumReplyVO.getReplyTContents()));
        forumReplyVO.setReplyTCreateTime(NumberUtils.toLong(forumReplyVO.getReplyTCreateTime()));
        return forumReplyVO;
    }

}
