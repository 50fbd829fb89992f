/*
 * Holds the icon, label and description resources, a download URL and a package name for something
 * an action depends on. It can be passed as a Parcelable or written with Java serialization.
 */
package com.dalrivo.framework.action;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 动作的依赖项
 */
public class ActionDependency implements Parcelable, Serializable{
	/**
	 * Kept fixed so serialized forms remain readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -5328738496358880250L;
	private int iconRes;
	private int descRes;
	private int labelRes;
	private String downloadUrl;
	private String packageName;
	public ActionDependency() {
	}
	
	/**
	 * Reads fields in the same order writeToParcel writes them: iconRes, descRes, labelRes,
	 * downloadUrl, packageName. Changing one order without the other swaps values between fields.
	 */
	ActionDependency(Parcel in){
		iconRes=in.readInt();
		descRes=in.readInt();
		labelRes=in.readInt();
		downloadUrl=in.readString();
		packageName=in.readString();
	}
	public ActionDependency(int iconRes, int descRes, int labelRes, String url,String pkgName) {
		super();
		this.iconRes = iconRes;
		this.descRes = descRes;
		this.labelRes = labelRes;
		this.downloadUrl = url;
		this.packageName=pkgName;
	}
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}
	public int getDescRes() {
		return descRes;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public int getIconRes() {
		return iconRes;
	}
	public int getLabelRes() {
		return labelRes;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setDescRes(int descRes) {
		this.descRes = descRes;
	}
	public void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}
	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}
	public void setLabelRes(int labelRes) {
		this.labelRes = labelRes;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(iconRes);
		dest.writeInt(descRes);
		dest.writeInt(labelRes);
		dest.writeString(downloadUrl);
		dest.writeString(packageName);
	}
	/**
	 * Android's Parcelable mechanism looks up this static CREATOR to rebuild single instances and
	 * arrays.
	 */
	public static final Creator<ActionDependency> CREATOR=new Creator<ActionDependency>() {

		@Override
		public ActionDependency createFromParcel(Parcel source) {
			return new ActionDependency(source);
		}

		@Override
		public ActionDependency[] newArray(int size) {
			return new ActionDependency[size];
		}
	};
}
