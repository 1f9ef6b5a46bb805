/*
 * Carries a success flag, an error message and a set of user fields (ids, contact details,
 * counters and tick values) so they can pass between Android components as a Parcelable.
 * writeToParcel writes the user fields in one fixed order, and CREATOR reads them back in that
 * same order into the nineteen-argument constructor, so the two lists must change together. isOK
 * and errorMessage live only in memory, and an instance rebuilt from a parcel has neither of them
 * set.
 */
package com.jalvano.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

public class ReturnMe implements Parcelable {

	/**
	 * An instance made this way starts with isOK false; the field itself has no initializer, so
	 * the long constructor below leaves it null.
	 */
	public ReturnMe() {
		this.isOK = false;
	}
	
	// isOK
	
	private Boolean isOK;
	
	public void setIsOK(Boolean given) {
		this.isOK = given;
	}
	
	public Boolean getIsOK() {
		return this.isOK;		
	}
	
	// errorMessage
	
	private String errorMessage;
	
	public void setErrorMessage(String given) {
		this.errorMessage = given;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	// bbcode
	
	private String bbcode;
	
	public void setBBCODE(String given) {
		this.bbcode = given;
	}
	
	public String getBBCODE() {
		return this.bbcode;
	}
	
	// tokenID
	
	private String tokenID;
	
	public void setTokenID(String given) {
		this.tokenID = given;
	}
	
	public String getTokenID() {
		return this.tokenID;
	}
	
	// pk
	
	private String pk;
	
	public void setPK(String given) {
		this.pk = given;
	}
	
	public String getPK() {
		return this.pk;
	}

	// nickname
	
	private String nickname;
	
	public void setNickname(String given) {
		this.nickname = given;
	}
	
	public String getNickname() {
		return this.nickname;
	}
	
	// gender

	private String gender;
	
	public void setGender(String given) {
		this.gender = given;
	}
	
	public String getGender() {
		return this.gender;
	}
	
	// mobile
	
	private String mobile;

	public void setMobile(String given) {
		this.mobile = given;
	}
	
	public String getMobile() {
		return this.mobile;
	}
	
	// email

	private String email;
	
	public void setEmail(String given) {
		this.email = given;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	// emei
	
	private String emei;
	
	public void setEMEI(String given) {
		this.emei = given;
	}
	
	public String getEMEI() {
		return this.emei;
	}
	
	// touXian
	
	private Long touXian;
	
	public void setTouXian(Long given) {
		this.touXian = given;
	}
	
	public Long getTouXian() {
		return this.touXian;
	}

	// tickLastBaba
	
	private Long tickLastBaba;
	
	public void setTickLastBaba(Long given) {
		this.tickLastBaba = given;
	}
	
	public Long getTickLastBaba() {
		return this.tickLastBaba;
	}
	
	// daynumLogin
	
	private Long daynumLogin;
	
	public void setDaynumLogin(Long given) {
		this.daynumLogin = given;
	}
	
	public Long getDaynumLogin() {
		return this.daynumLogin;
	}
	
	// daynumBaba
	
	private Long daynumBaba;
	
	public void setDaynumBaba(Long given) {		
		this.daynumBaba = given;
	}
	
	public Long getDaynumBaba() {
		return this.daynumBaba;
	}
	
	// userDescription
	
	private String userDescription;
	
	public void setUserDescription(String given) {
		this.userDescription = given;
	}
	
	public String getUserDescription() {
		return this.userDescription;
	}
	
	// headPic
	
	private String headPic;
	
	public void setHeadPic(String given) {
		this.headPic = given;
	}
	
	public String getHeadPic() {
		return this.headPic;
	}
	
	// numberForumTopic
	
	private Long numberForumTopic;
	
	public void setNumberForumTopic(Long given) {
		this.numberForumTopic = given;
	}
	
	public Long getNumberForumTopic() {
		return this.numberForumTopic;
	}
	
	// numberForumReply
	
	private Long numberForumReply;
	
	public void setNumberForumReply(Long given) {
		this.numberForumReply = given;
	}
	
	public Long getNumberForumReply() {
		return this.numberForumReply;
	}
	
	// numberFans
	
	private Long numberFans;
	
	public void setNumberFans(Long given) {
		this.numberFans = given;
	}
	
	public Long getNumberFans() {
		return this.numberFans;
	}
	
	// numberIdol
	
	private Long numberIdol;
	
	public void setNumberIdol(Long given) {
		this.numberIdol = given;
	}
	
	public Long getNumberIdol() {
		return this.numberIdol;
	}
	
	// numberFriends
	
	private Long numberFriends;
	
	public void setNumberFriends(Long given) {
		this.numberFriends = given;
	}
	
	public Long getNumberFriends() {
		return this.numberFriends;
	}
	
	/**
	 * Parameters follow the order in which writeToParcel writes and createFromParcel reads: eight
	 * Strings, four Longs, two Strings, five Longs. isOK and errorMessage are not parameters, so
	 * both stay null here.
	 */
	public ReturnMe(String bBCODE, String tokenID, String pK, String nickname,
			String gender, String mobile, String email, String eMEI,
			Long touXian, Long tickLastBaba, Long daynumLogin, Long daynumBaba,
			String userDescription, String headPic, Long numberForumTopic,
			Long numberForumReply, Long numberFans, Long numberIdol,
			Long numberFriends) {
		super();
		bbcode = bBCODE;
		this.tokenID = tokenID;
		pk = pK;
		this.nickname = nickname;
		this.gender = gender;
		this.mobile = mobile;
		this.email = email;
		emei = eMEI;
		this.touXian = touXian;
		this.tickLastBaba = tickLastBaba;
		this.daynumLogin = daynumLogin;
		this.daynumBaba = daynumBaba;
		this.userDescription = userDescription;
		this.headPic = headPic;
		this.numberForumTopic = numberForumTopic;
		this.numberForumReply = numberForumReply;
		this.numberFans = numberFans;
		this.numberIdol = numberIdol;
		this.numberFriends = numberFriends;
	}
	
	/**
	 * Returns 0 because no field holds a file descriptor, which is the only content flag
	 * Parcelable defines.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	// isOK and errorMessage are not parcelled
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// Each String goes through object2StringNotNull and each Long through toLong before it is
		// written, so for unset fields the reader gets those helpers' results rather than the raw
		// null.
		dest.writeString(StringUtil.object2StringNotNull(bbcode));
		dest.writeString(StringUtil.object2StringNotNull(tokenID));
		dest.writeString(StringUtil.object2StringNotNull(pk));
		dest.writeString(StringUtil.object2StringNotNull(nickname));
		dest.writeString(StringUtil.object2StringNotNull(gender));
		dest.writeString(StringUtil.object2StringNotNull(mobile));
		dest.writeString(StringUtil.object2StringNotNull(email));
		dest.writeString(StringUtil.object2StringNotNull(emei));
		// The four Longs sit between the eighth and ninth Strings; moving any single write shifts
		// which field every later read fills.
		dest.writeLong(NumberUtils.toLong(touXian));
		dest.writeLong(NumberUtils.toLong(tickLastBaba));
		dest.writeLong(NumberUtils.toLong(daynumLogin));
		dest.writeLong(NumberUtils.toLong(daynumBaba));
		// These two Strings match the thirteenth and fourteenth constructor parameters,
		// userDescription and headPic.
		dest.writeString(StringUtil.object2StringNotNull(userDescription));
		dest.writeString(StringUtil.object2StringNotNull(headPic));
		// The last five Longs close the parcel; adding a field means adding a write here and a
		// matching read in CREATOR at the same position.
		dest.writeLong(NumberUtils.toLong(numberForumTopic));
		dest.writeLong(NumberUtils.toLong(numberForumReply));
		dest.writeLong(NumberUtils.toLong(numberFans));
		dest.writeLong(NumberUtils.toLong(numberIdol));
		dest.writeLong(NumberUtils.toLong(numberFriends));
	}
	
	@Override
	public String toString() {
		// Shows only bbcode, pk and tickLastBaba; the other fields, isOK and errorMessage
		// included, do not appear.
		return "bbcode : " + this.bbcode + ", pk : " + this.pk + "tickLastBaba" + this.tickLastBaba;
	}
	
	/**
	 * Android finds this field by the name CREATOR through reflection when unparcelling, so it
	 * must stay public, static and final under this name.
	 */
	public static final Parcelable.Creator<ReturnMe> CREATOR = new Parcelable.Creator<ReturnMe>() {

		@Override
		public ReturnMe createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads run in exactly the order
			// writeToParcel wrote them; the ninth argument, the first readLong, fills touXian. The
			// result has isOK null, not false.
			return new ReturnMe(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(),
					in.readLong(), in.readLong(), in.readLong(), in.readLong(),
					in.readString(), in.readString(), in.readLong(), in.readLong(),
					in.readLong(), in.readLong(), in.readLong());
		}
		@Override
		public ReturnMe[] newArray(int size) {
			// Returns an array of the requested size whose entries all start null, for Parcel to
			// fill.
			return new ReturnMe[size];
		}
	};
}
