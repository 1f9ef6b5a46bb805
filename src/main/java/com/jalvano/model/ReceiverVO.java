/*
 * A delivery address that can be passed between Android components as a Parcelable. writeToParcel
 * writes the eight strings and then isDefault, and CREATOR reads them back in the same order into
 * a fresh instance. Apart from parceling, only isDefault can be changed, through its setter.
 */
package com.jalvano.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货人信息VO
 */
public class ReceiverVO implements Parcelable {

	private String pk;
	private String customerPK;
	private String realName;
	private String phone;
	private String province;
	private String city;
	private String address;
	private String zipCode;
	/** 是否默认收货人 (是：1，否：0) */
	private int isDefault;

	public ReceiverVO() {
	}

	public String getPk() {
		return pk;
	}

	public String getCustomerPK() {
		return customerPK;
	}

	public String getRealName() {
		return realName;
	}

	public String getPhone() {
		return phone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must stay identical to the read order in createFromParcel, because a
	 * Parcel holds values by position, not by name. Null strings come back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pk);
		dest.writeString(customerPK);
		dest.writeString(realName);
		dest.writeString(phone);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeString(zipCode);
		dest.writeInt(isDefault);
	}

	/**
	 * Parcel finds this field by the name CREATOR, so it must stay public, static and final.
	 */
	public static final Creator<ReceiverVO> CREATOR = new Creator<ReceiverVO>() {

		public ReceiverVO createFromParcel(Parcel source) {
			ReceiverVO vo = new ReceiverVO();
			vo.pk = source.readString();
			vo.customerPK = source.readString();
			vo.realName = source.readString();
			vo.phone = source.readString();
			vo.province = source.readString();
			vo.city = source.readString();
			vo.address = source.readString();
			vo.zipCode = source.readString();
			vo.isDefault = source.readInt();
			return vo;
		}

		public ReceiverVO[] newArray(int size) {
			return new ReceiverVO[size];
		}
	};
}
