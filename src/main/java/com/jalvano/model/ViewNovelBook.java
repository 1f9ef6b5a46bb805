/*
 * Holds one novel's ID, type, name, description, writer, chapter count and cover URL, and
 * implements Parcelable so instances can be passed through Android Parcels. writeToParcel writes
 * the fields in a fixed sequence, passing each string through StringUtil.object2StringNotNull and
 * each number through NumberUtils.toLong. CREATOR reads that same sequence back and hands it
 * straight to the full constructor.
 */
package com.jalvano.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvador.utils.NumberUtils;
import com.zalvador.utils.StringUtil;

/**
 * 小说横向heroGallery信息类
 * 
 * @ClassName: ViewNovelBook
 */
public class ViewNovelBook implements Parcelable {

	private long novelID;
	private String novelType;
	private String novelName;
	private String novelDesc;
	private String novelWriter;
	private long chapterNum;
	private String coverURL;

	public long getNovelID() {
		return novelID;
	}

	public void setNovelID(long novelID) {
		this.novelID = novelID;
	}

	public String getNovelType() {
		return novelType;
	}

	public void setNovelType(String novelType) {
		this.novelType = novelType;
	}

	public String getNovelName() {
		return novelName;
	}

	public void setNovelName(String novelName) {
		this.novelName = novelName;
	}

	public String getNovelDesc() {
		return novelDesc;
	}

	public void setNovelDesc(String novelDesc) {
		this.novelDesc = novelDesc;
	}

	public String getNovelWriter() {
		return novelWriter;
	}

	public void setNovelWriter(String novelWriter) {
		this.novelWriter = novelWriter;
	}

	public long getChapterNum() {
		return chapterNum;
	}

	public void setChapterNum(long chapterNum) {
		this.chapterNum = chapterNum;
	}

	public String getCoverURL() {
		return coverURL;
	}

	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}

	public ViewNovelBook() {
	}

	/**
	 * Full constructor used by CREATOR; parameter order here defines the order in which values are
	 * read from the Parcel.
	 */
	public ViewNovelBook(long novelID, String novelType, String novelName,
			String novelDesc, String novelWriter, long chapterNum,
			String coverURL) {
		this.novelID = novelID;
		this.novelType = novelType;
		this.novelName = novelName;
		this.novelDesc = novelDesc;
		this.novelWriter = novelWriter;
		this.chapterNum = chapterNum;
		this.coverURL = coverURL;
	}

	/**
	 * Java evaluates the arguments left to right, so reads happen as long, four strings, long,
	 * string; inserting a field anywhere shifts every later read.
	 */
	public static final Creator<ViewNovelBook> CREATOR = new Creator<ViewNovelBook>() {

		public ViewNovelBook createFromParcel(Parcel source) {
			return new ViewNovelBook(source.readLong(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readLong(), source.readString());
		}

		public ViewNovelBook[] newArray(int size) {
			return new ViewNovelBook[size];
		}

	};

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 写入顺序须与CREATOR中构造参数的读取顺序一致
		dest.writeLong(NumberUtils.toLong(novelID));
		dest.writeString(StringUtil.object2StringNotNull(novelType));
		dest.writeString(StringUtil.object2StringNotNull(novelName));
		dest.writeString(StringUtil.object2StringNotNull(novelDesc));
		dest.writeString(StringUtil.object2StringNotNull(novelWriter));
		dest.writeLong(NumberUtils.toLong(chapterNum));
		dest.writeString(StringUtil.object2StringNotNull(coverURL));
	}

	/**
	 * coverURL is left out of this text.
	 */
	public String toString() {
		return "novelID:" + novelID + ", novelName:" + novelName
				+ ",novelType:" + novelType + ",novelDesc:" + novelDesc
				+ ",novelWriter:" + novelWriter + ",chapterNum:" + chapterNum;
	}

}
