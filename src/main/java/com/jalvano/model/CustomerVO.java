/*
 * Holds one customer's profile fields and counters as a mutable value object that Android can pass
 * between components through a Parcel. writeToParcel flattens nineteen of the fields into the
 * parcel in a fixed order. CREATOR.createFromParcel reads them back in that same order straight
 * into the full constructor, so the writer, the reader and the constructor's parameter list must
 * stay aligned. Boxed fields are passed through StringUtil and NumberUtils conversions before
 * writing, and removeNull applies the same conversions to a given instance. The cover picture list
 * and isOk are not parcelled, so after a round trip they come back as null and false.
 */
package com.jalvano.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer value object
 */

public class CustomerVO implements Parcelable {
    private String pk;
    private String userName;
    /**
     * Parcelled as an int through NumberUtils.toInteger and read back with readInt, so after a
     * round trip this is never null.
     */
    private Integer sex;
    private String bbCode;
    private String nickName;
    private String password;
    private String mobile;
    private String emei;
    private String email;
    private Integer touXian;
    private String realName;
    /**
     * The only Long field; it is parcelled with the single writeLong and readLong pair.
     */
    private Long lastbabaTime;
    private Integer continuousDays;
    private String useDescription;
    /**
     * Not written to the parcel, so an instance rebuilt by CREATOR holds null here until it is set
     * or until removeNull replaces it.
     */
    private List<String> lstCoverPic;
    private Integer dynamicNum;
    private Integer fans;
    private Integer friendsFollowing;
    private Integer friendsTwoway;
    /**
     * Primitive, so it starts false. Neither constructor sets it and it is not parcelled, so an
     * instance rebuilt from a parcel is always false here.
     */
    private boolean isOk;
    /**
     * Set by the full constructor from an int, parcelled last, and left as it is by removeNull.
     */
    private Integer relationToMe;

    public Integer getRelationToMe() {
        return relationToMe;
    }

    public void setRelationToMe(Integer relationToMe) {
        this.relationToMe = relationToMe;
    }


    /**
     * Leaves every reference field null and isOk false; removeNull calls this when it is handed
     * null.
     */
    public CustomerVO() {

    }

    /**
     * Takes the parcelled fields in exactly the order writeToParcel writes them, which lets
     * createFromParcel feed its reads directly into it. relationToMe is a primitive int here, so
     * it can never arrive as null; lstCoverPic and isOk stay unset.
     */
    public CustomerVO(String pk, String userName, Integer sex, String bbCode, String nickName, String password,
                      String mobile, String emei, String email, Integer touXian, String realName,
                      Long lastbabaTime, Integer continuousDays, String useDescription,
                      Integer dynamicNum, Integer fans, Integer friendsFollowing, Integer friendsTwoway,
                      int relationToMe) {
        this.pk = pk;
        this.userName = userName;
        this.sex = sex;
        this.bbCode = bbCode;
        this.nickName = nickName;
        this.password = password;
        this.mobile = mobile;
        this.emei = emei;
        this.email = email;
        this.touXian = touXian;
        this.realName = realName;
        this.lastbabaTime = lastbabaTime;
        this.continuousDays = continuousDays;
        this.useDescription = useDescription;
        this.dynamicNum = dynamicNum;
        this.fans = fans;
        this.friendsFollowing = friendsFollowing;
        this.friendsTwoway = friendsTwoway;
        this.relationToMe = relationToMe;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is a contract with createFromParcel: ten strings, eight ints and one long,
        // in this sequence. Adding, removing or swapping a field here without the matching change
        // in the reader and the constructor makes every later value land in the wrong field. A
        // null field is written as whatever StringUtil.object2StringNotNull or NumberUtils returns
        // for null, not as null itself.
        parcel.writeString(StringUtil.object2StringNotNull(pk));
        parcel.writeString(StringUtil.object2StringNotNull(userName));
        parcel.writeInt(NumberUtils.toInteger(sex));
        parcel.writeString(StringUtil.object2StringNotNull(bbCode));
        parcel.writeString(StringUtil.object2StringNotNull(nickName));
        parcel.writeString(StringUtil.object2StringNotNull(password));
        parcel.writeString(StringUtil.object2StringNotNull(mobile));
        parcel.writeString(StringUtil.object2StringNotNull(emei));
        parcel.writeString(StringUtil.object2StringNotNull(email));
        parcel.writeInt(NumberUtils.toInteger(touXian));
        parcel.writeString(StringUtil.object2StringNotNull(realName));
        // Must line up with the single readLong that follows the realName read.
        parcel.writeLong(NumberUtils.toLong(lastbabaTime));
        parcel.writeInt(NumberUtils.toInteger(continuousDays));
        parcel.writeString(StringUtil.object2StringNotNull(useDescription));
        parcel.writeInt(NumberUtils.toInteger(dynamicNum));
        parcel.writeInt(NumberUtils.toInteger(fans));
        parcel.writeInt(NumberUtils.toInteger(friendsFollowing));
        parcel.writeInt(NumberUtils.toInteger(friendsTwoway));
        parcel.writeInt(NumberUtils.toInteger(relationToMe));
    }

    public String getBbCode() {
        return bbCode;
    }

    public void setBbCode(String bbCode) {
        this.bbCode = bbCode;
    }

    public Integer getContinuousDays() {
        return continuousDays;
    }

    public void setContinuousDays(Integer continuousDays) {
        this.continuousDays = continuousDays;
    }

    public String getEmei() {
        return emei;
    }

    public void setEmei(String emei) {
        this.emei = emei;
    }

    public Long getLastbabaTime() {
        return lastbabaTime;
    }

    public void setLastbabaTime(Long lastbabaTime) {
        this.lastbabaTime = lastbabaTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Integer getTouXian() {
        return touXian;
    }

    public void setTouXian(Integer touXian) {
        this.touXian = touXian;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUseDescription() {
        return useDescription;
    }

    public void setUseDescription(String useDescription) {
        this.useDescription = useDescription;
    }

    public List<String> getLstCoverPic() {
        return lstCoverPic;
    }

    public void setLstCoverPic(List<String> lstCoverPic) {
        this.lstCoverPic = lstCoverPic;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getDynamicNum() {
        return dynamicNum;
    }

    public void setDynamicNum(Integer dynamicNum) {
        this.dynamicNum = dynamicNum;
    }

    public Integer getFans() {
        return fans;
    }

    public void setFans(Integer fans) {
        this.fans = fans;
    }

    public Integer getFriendsFollowing() {
        return friendsFollowing;
    }

    public void setFriendsFollowing(Integer given) {
        this.friendsFollowing = given;
    }

    public Integer getFriendsTwoway() {
        return friendsTwoway;
    }

    public void setFriendsTwoway(Integer given) {
        this.friendsTwoway = given;
    }

    /**
     * Boxes the primitive field, so this never returns null.
     */
    public Boolean getIsOk() {
        return isOk;
    }

    public void setIsOk(Boolean isOk) {
        // The argument is unboxed into a primitive boolean, so passing null throws
        // NullPointerException.
        this.isOk = isOk;
    }

    /**
     * Works on the argument, not on this instance. A null argument is replaced by a fresh
     * CustomerVO. Then each string field becomes StringUtil.object2StringNotNull of its value, and
     * each numeric field becomes NumberUtils.toInteger or toLong of its value. The same object, or
     * the new one, is returned. Example: removeNull(null) returns a new instance whose fields hold
     * those helpers' results for null. relationToMe and isOk are not touched.
     */
    public CustomerVO removeNull(CustomerVO customerVo) {
        if (customerVo == null) {
            customerVo = new CustomerVO();
        }

        customerVo.setPk(StringUtil.object2StringNotNull(customerVo.getPk()));
        customerVo.setUserName(StringUtil.object2StringNotNull(customerVo.getUserName()));
        customerVo.setSex(NumberUtils.toInteger(customerVo.getSex()));
        customerVo.setBbCode(StringUtil.object2StringNotNull(customerVo.getBbCode()));
        customerVo.setNickName(StringUtil.object2StringNotNull(customerVo.getNickName()));
        customerVo.setPassword(StringUtil.object2StringNotNull(customerVo.getPassword()));
        customerVo.setMobile(StringUtil.object2StringNotNull(customerVo.getMobile()));
        customerVo.setEmei(StringUtil.object2StringNotNull(customerVo.getEmei()));
        customerVo.setEmail(StringUtil.object2StringNotNull(customerVo.getEmail()));
        customerVo.setTouXian(NumberUtils.toInteger(customerVo.getTouXian()));
        customerVo.setRealName(StringUtil.object2StringNotNull(customerVo.getRealName()));
        customerVo.setLastbabaTime(NumberUtils.toLong(customerVo.getLastbabaTime()));
        customerVo.setContinuousDays(NumberUtils.toInteger(customerVo.getContinuousDays()));
        customerVo.setUseDescription(StringUtil.object2StringNotNull(customerVo.getUseDescription()));
        // The list is swapped for a new empty ArrayList only when StringUtil.isListEmpty reports
        // it empty; a non-empty list keeps the same reference.
        if (StringUtil.isListEmpty(customerVo.getLstCoverPic())) {
            customerVo.setLstCoverPic(new ArrayList<String>());
        }
        customerVo.setDynamicNum(NumberUtils.toInteger(customerVo.getDynamicNum()));
        customerVo.setFans(NumberUtils.toInteger(customerVo.getFans()));
        customerVo.setFriendsFollowing(NumberUtils.toInteger(customerVo.getFriendsFollowing()));
        customerVo.setFriendsTwoway(NumberUtils.toInteger(customerVo.getFriendsTwoway()));
        return customerVo;
    }

    /**
     * Override toString method
     */
    @Override
    public String toString() {
        // Lists the fields up to friendsTwoway and leaves out relationToMe and isOk; null fields
        // print as "null".
        return "CustomerVO [pk=" + pk + ", userName=" + userName + ", sex=" + sex + ", bbCode=" + bbCode
                + ", nickName=" + nickName + ", password=" + password + ", mobile=" + mobile + ", emei="
                + emei + ", email=" + email + ", touXian=" + touXian + ", realName=" + realName
                + ", lastbabaTime=" + lastbabaTime + ", continuousDays=" + continuousDays
                + ", useDescription=" + useDescription + ", lstCoverPic=" + lstCoverPic + ", dynamicNum="
                + dynamicNum + ", fans=" + fans + ", friendsFollowing" + friendsFollowing + ", friendsTwoway" + friendsTwoway + "]";
    }


    /**
     * 实现Parcelable.Creator接口
     */
    public static final Parcelable.Creator<CustomerVO> CREATOR = new Parcelable.Creator<CustomerVO>() {

        @Override
        public CustomerVO createFromParcel(Parcel p) {
            // Java evaluates arguments left to right, so each read consumes the next value in
            // writeToParcel's order. The sequence is: two strings, an int, six strings, an int, a
            // string, a long, an int, a string, then five ints.
            return new CustomerVO(p.readString(), p.readString(), p.readInt(), p.readString(),
                    p.readString(), p.readString(), p.readString(), p.readString(), p.readString(),
                    p.readInt(), p.readString(), p.readLong(), p.readInt(), p.readString(),
                    p.readInt(), p.readInt(), p.readInt(), p.readInt(),
                    p.readInt());
        }

        @Override
        public CustomerVO[] newArray(int size) {
            // Supports Android's typed array creation for this parcelable; every slot starts null.
            return new CustomerVO[size];
        }
    };

}
