/*
 * Carries an app's name, version code and name, a timestamp and an SDK version string across
 * process boundaries as an Android Parcelable. CREATOR rebuilds instances through the private
 * Parcel constructor.
 */
package com.qihoo.alliance;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
	public String appName;
	public int versionCode;
	public String versionName;
	public long timeStamp;
	public String qSDKVersion;
	
	public AppInfo(){
		
	}
	
	private AppInfo(Parcel in) {  
		readFromParcel(in);  
	}  
   
	@Override  
	public int describeContents() {  
		return 0;  
	}  
   
	@Override  
	public void writeToParcel(Parcel dest, int flag) {  
		dest.writeString(appName);  
		dest.writeInt(versionCode);  
		dest.writeString(versionName);  
		dest.writeLong(timeStamp);  
		dest.writeString(qSDKVersion);
	}  
   
	public static final Creator CREATOR = new Creator() {
		public AppInfo createFromParcel(Parcel in) {  
			return new AppInfo(in);  
		}  
   
		public AppInfo[] newArray(int size) {  
			return new AppInfo[size];  
		}  
	}; 
   
	/**
	 * Fields are read in the order writeToParcel wrote them. Reordering either side shifts values
	 * into the wrong fields without any error.
	 */
	private void readFromParcel(Parcel in) {  
		appName = in.readString();  
		versionCode = in.readInt();  
		versionName = in.readString();  
		timeStamp = in.readLong();  
		qSDKVersion = in.readString(); 
	}  
}
