/*
 * Carries one friend-request record between two customers, the requester and the added customer,
 * along with the added customer's profile fields, and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the fifteen fields in a fixed order: three strings, one long
 * and then eleven strings. CREATOR rebuilds an object by reading those values back in the same
 * order into the full constructor. removeNull normalises a possibly null instance field by field
 * through StringUtil and NumberUtils, and returns the same object it changed or a new one.
 */
package com.jalvano.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

public class FriendVO implements Parcelable {
	/**主键*/
	private String pk;
	/**请求添加客户编号*/
	private String customerPK;
	/**请求添加备注*/
	private String fremark;
	/**请求添加时间*/
	private Long fcreateTime;
	/**被添加客户编号*/
	private String fcustomerPK;
	/**被添加客户类型*/
	private String fuserType;
	/**被添加客户姓名*/
	private String fuserName;
	/**被添加客户户号*/
	private String fbbcode;
	/**被添加客户昵称*/
	private String fnickName;
	/**被添加客户手机号*/
	private String fmobile;
	/**被添加客户手机设备串号*/
	private String femei;
	/**被添加客户头衔*/
	private String ftouXian;
	/**被添加客户真实姓名*/
	private String frealName;
	/**被添加客户对于该客户的实际份描述*/
	private String fuseDescription;
	/**被添加客户头像*/
	private String fpic;

	/**
	 * Leaves every field null, which is the state removeNull starts from when it is given null.
	 */
	public FriendVO() {
		super();
	}

	/**
	 * The parameter order here is the order in which CREATOR reads the parcel. Fourteen of the
	 * fifteen parameters are Strings, so swapping two of them still compiles but silently puts
	 * values into the wrong fields; any change here must be matched in writeToParcel and
	 * createFromParcel.
	 */
	public FriendVO(String pk, String customerPK, String fremark,
			Long fcreateTime, String fcustomerPK, String fuserType,
			String fuserName, String fbbcode, String fnickName,
			String fmobile, String femei, String ftouXian, String frealName,
			String fuseDescription,String fpic) {
		super();
		this.pk = pk;
		this.customerPK = customerPK;
		this.fremark = fremark;
		this.fcreateTime = fcreateTime;
		this.fcustomerPK = fcustomerPK;
		this.fuserType = fuserType;
		this.fuserName = fuserName;
		this.fbbcode = fbbcode;
		this.fnickName = fnickName;
		this.fmobile = fmobile;
		this.femei = femei;
		this.ftouXian = ftouXian;
		this.frealName = frealName;
		this.fuseDescription = fuseDescription;
		this.fpic=fpic;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getCustomerPK() {
		return customerPK;
	}

	public void setCustomerPK(String customerPK) {
		this.customerPK = customerPK;
	}

	public String getFremark() {
		return fremark;
	}

	public void setFremark(String fremark) {
		this.fremark = fremark;
	}

	public Long getFcreateTime() {
		return fcreateTime;
	}

	public void setFcreateTime(Long fcreateTime) {
		this.fcreateTime = fcreateTime;
	}

	public String getFcustomerPK() {
		return fcustomerPK;
	}

	public void setFcustomerPK(String fcustomerPK) {
		this.fcustomerPK = fcustomerPK;
	}

	public String getFuserType() {
		return fuserType;
	}

	public void setFuserType(String fuserType) {
		this.fuserType = fuserType;
	}

	public String getFuserName() {
		return fuserName;
	}

	public void setFuserName(String fuserName) {
		this.fuserName = fuserName;
	}

	public String getFbbcode() {
		return fbbcode;
	}

	public void setFbbcode(String fbbcode) {
		this.fbbcode = fbbcode;
	}

	public String getFnickName() {
		return fnickName;
	}

	public void setFnickName(String fnickName) {
		this.fnickName = fnickName;
	}

	public String getFmobile() {
		return fmobile;
	}

	public void setFmobile(String fmobile) {
		this.fmobile = fmobile;
	}

	public String getFemei() {
		return femei;
	}

	public void setFemei(String femei) {
		this.femei = femei;
	}

	public String getFtouXian() {
		return ftouXian;
	}

	public void setFtouXian(String ftouXian) {
		this.ftouXian = ftouXian;
	}

	public String getFrealName() {
		return frealName;
	}

	public void setFrealName(String frealName) {
		this.frealName = frealName;
	}

	public String getFuseDescription() {
		return fuseDescription;
	}

	public void setFuseDescription(String fuseDescription) {
		this.fuseDescription = fuseDescription;
	}

	
	public String getFpic() {
		return fpic;
	}

	public void setFpic(String fpic) {
		this.fpic = fpic;
	}

	/**
	 * Works on the argument, not on this object. A null argument is replaced by a fresh FriendVO,
	 * then each field from pk through fuseDescription is read, passed through
	 * StringUtil.object2StringNotNull (or NumberUtils.toLong for fcreateTime) and written back
	 * through its setter. When the argument was not null, the returned reference is the argument
	 * itself, so the caller's object is changed in place.
	 */
	public FriendVO removeNull(FriendVO friendVo) {
		if (friendVo == null) {
			friendVo = new FriendVO();
		}
		friendVo.setPk(StringUtil.object2StringNotNull(friendVo.getPk()));
		friendVo.setCustomerPK(StringUtil.object2StringNotNull(friendVo
				.getCustomerPK()));
		friendVo.setFremark(StringUtil.object2StringNotNull(friendVo
				.getFremark()));
		// fcreateTime is the one numeric field here, so it goes through NumberUtils.toLong instead
		// of the string helper.
		friendVo.setFcreateTime(NumberUtils.toLong(friendVo.getFcreateTime()));
		friendVo.setFcustomerPK(StringUtil.object2StringNotNull(friendVo
				.getFcustomerPK()));
		friendVo.setFuserType(StringUtil.object2StringNotNull(friendVo
				.getFuserType()));
		friendVo.setFuserName(StringUtil.object2StringNotNull(friendVo
				.getFuserName()));
		friendVo.setFbbcode(StringUtil.object2StringNotNull(friendVo
				.getFbbcode()));
		friendVo.setFnickName(StringUtil.object2StringNotNull(friendVo
				.getFnickName()));
		friendVo.setFmobile(StringUtil.object2StringNotNull(friendVo.getFmobile()));
		friendVo.setFemei(StringUtil.object2StringNotNull(friendVo.getFemei()));
		friendVo.setFtouXian(StringUtil.object2StringNotNull(friendVo.getFtouXian()));
		friendVo.setFrealName(StringUtil.object2StringNotNull(friendVo.getFrealName()));
		friendVo.setFuseDescription(StringUtil.object2StringNotNull(friendVo.getFuseDescription()));
		return friendVo;
	}

	@Override
	public String toString() {
		return "FriendVO [pk=" + pk + ", customerPK=" + customerPK
				+ ", fremark=" + fremark + ", fcreateTime=" + fcreateTime
				+ ", fcustomerPK=" + fcustomerPK + ", fuserType=" + fuserType
				+ ", fuserName=" + fuserName + ", fbbcode=" + fbbcode
				+ ", fnickName=" + fnickName + ", fmobile=" + fmobile
				+ ", femei=" + femei + ", ftouXian=" + ftouXian
				+ ", frealName=" + frealName + ", fuseDescription="
				+ fuseDescription + ", fpic=" + fpic + "]";
	}


	/**
	 * Returns 0 to tell Android that the flattened form holds no special objects such as file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in the order createFromParcel reads them. A Parcel carries no field names,
	 * so adding, removing or reordering a write without the same change to the read shifts every
	 * later value. Each value goes through the same helpers removeNull uses, and fcreateTime is
	 * written as a primitive long with writeLong to match readLong on the reading side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(StringUtil.object2StringNotNull(pk));
		dest.writeString(StringUtil.object2StringNotNull(customerPK));
		dest.writeString(StringUtil.object2StringNotNull(fremark));
		dest.writeLong(NumberUtils.toLong(fcreateTime));
		dest.writeString(StringUtil.object2StringNotNull(fcustomerPK));
		dest.writeString(StringUtil.object2StringNotNull(fuserType));
		dest.writeString(StringUtil.object2StringNotNull(fuserName));
		dest.writeString(StringUtil.object2StringNotNull(fbbcode));
		dest.writeString(StringUtil.object2StringNotNull(fnickName));
		dest.writeString(StringUtil.object2StringNotNull(fmobile));
		dest.writeString(StringUtil.object2StringNotNull(femei));
		dest.writeString(StringUtil.object2StringNotNull(ftouXian));
		dest.writeString(StringUtil.object2StringNotNull(frealName));
		dest.writeString(StringUtil.object2StringNotNull(fuseDescription));
		dest.writeString(StringUtil.object2StringNotNull(fpic));
	}
	/**
	 * Android looks up this public static final field by the name CREATOR to rebuild FriendVO
	 * objects, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<FriendVO> CREATOR = new Parcelable.Creator<FriendVO>() {
		@Override
		public FriendVO createFromParcel(Parcel source) {

			// The readLong result is boxed into the Long fcreateTime parameter, and each
			// readString fills the parameter named in its trailing comment, in the order
			// writeToParcel wrote them.
			return new FriendVO(source.readString(),		//pk
					source.readString(),	//customerPK
					source.readString(),	//fremark
					source.readLong(),		//fcreateTime
					source.readString(),	//fcustomerPK
					source.readString(),	//fuserType
					source.readString(),	//fuserName
					source.readString(),	//fbbcode
					source.readString(),	//fnickName
					source.readString(),	//fmobile
					source.readString(),	//femei
					source.readString(),	//ftouXian
					source.readString(),	//frealName
					source.readString(),	//fuseDescription
					source.readString()		//fpic
					);
		}

		@Override
		public FriendVO[] newArray(int size) {
			return new FriendVO[size];
		}
	};

}
