/*
 * Holds the push stack's timeout, retry and identity settings as one lazily created shared
 * instance, and flattens them into a Parcel and back. getInstance builds the shared object on
 * first use, and callers change it through the few setters. Fields without setters keep their
 * defaults unless they come from a Parcel. CREATOR always builds a new object rather than the
 * shared one, so restored values reach callers only through the returned copy. writeToParcel and
 * readConfig must handle the same fields in the same order.
 */
package com.qihoo.pushsdk.config;

import android.os.Parcel;
import android.os.Parcelable;

public class StackConfig implements Parcelable {
	/**
	 * Stays null until the first getInstance call creates the shared object.
	 */
	private static StackConfig instance = null;

	/**
	 * The outer null check skips the lock once the object exists; the inner check, made under the
	 * class lock, stops two threads that both saw null from each building one.
	 */
	public static StackConfig getInstance() {
		if (instance == null) {
			synchronized (StackConfig.class) {
				if (instance == null) {
					instance = new StackConfig();
				}
			}
		}

		return instance;
	}

	/**
	 * Private so that outside callers go through getInstance, while the nested CREATOR can still
	 * build separate copies.
	 */
	private StackConfig() {

	}

	/**
	 * Written as seconds times 1000, so 15 * 1000 is 15000.
	 */
	private long connectingTimeOut = 15 * 1000;
	private long pongTimeOut = 15 * 1000;
	private long bindAckTimeOut = 15 * 1000;
	private long unBindAckTimeOut = 15 * 1000;
	/**
	 * 24 * 60 * 60 * 1000 is computed in int arithmetic as 86,400,000, which fits below the int
	 * limit of about 2.1 billion before it is widened to long.
	 */
	private long dispatcherConfigTimeOut = 24 * 60 * 60 * 1000;
	/**
	 * Both start empty rather than null; dispatcherUser has no setter, so it changes only in a
	 * copy read from a Parcel.
	 */
	private String appId = "";
	private String dispatcherUser = "";
	private int dispatcherIPMaxRetry = 3;


	/**
	 * Defaults are 300000, 60000 and 180000, and each can be replaced through its setter.
	 */
	private long wifiRemoteCheckTimeOut = 300 * 1000;
	private long wapRemoteCheckTimeOut = 60 * 1000;
	private long otherRemoteCheckTimeOut = 180 * 1000;

	private long firstRetryPendingTime = 2 * 1000;
	private long secondRetryPendingTime = 10 * 1000;
	private long moreRetryPendingTime = 15 * 1000;
	private long failedNextPendingTime = 5 * 1000;

	public long getConnectingTimeOut() {
		return connectingTimeOut;
	}

	public long getPongTimeOut() {
		return pongTimeOut;
	}

	public long getBindAckTimeOut() {
		return bindAckTimeOut;
	}

	public long getDispatcherConfigTimeOut() {
		return dispatcherConfigTimeOut;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getDispatcherIPMaxRetry() {
		return dispatcherIPMaxRetry;
	}

	public long getWifiRemoteCheckTimeOut() {
		return wifiRemoteCheckTimeOut;
	}

	public void setWifiRemoteCheckTimeOut(long wifiRemoteCheckTimeOut) {
		this.wifiRemoteCheckTimeOut = wifiRemoteCheckTimeOut;
	}

	public long getWapRemoteCheckTimeOut() {
		return wapRemoteCheckTimeOut;
	}

	public void setWapRemoteCheckTimeOut(long wapRemoteCheckTimeOut) {
		this.wapRemoteCheckTimeOut = wapRemoteCheckTimeOut;
	}

	public long getOtherRemoteCheckTimeOut() {
		return otherRemoteCheckTimeOut;
	}

	public void setOtherRemoteCheckTimeOut(long otherRemoteCheckTimeOut) {
		this.otherRemoteCheckTimeOut = otherRemoteCheckTimeOut;
	}

	public String getDispatcherUser() {
		return dispatcherUser;
	}

	/**
	 * Prints one name:value line per field between begin and end markers; failedNextPendingTime
	 * appears under the label mDispatcherFailedNextPending, so search logs for that label.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("\n[====== Push StackConfig print begin ======]\n");
		builder.append("connectingTimeOut:" + connectingTimeOut + "\n");
		builder.append("pongTimeOut:" + pongTimeOut + "\n");
		builder.append("bindAckTimeOut:" + bindAckTimeOut + "\n");
		builder.append("unBindAckTimeOut:" + unBindAckTimeOut + "\n");
		builder.append("dispatcherConfigTimeOut:" + dispatcherConfigTimeOut + "\n");
		builder.append("appId:" + appId + "\n");
		builder.append("dispatcherUser:" + dispatcherUser + "\n");
		builder.append("dispatcherIPMaxRetry:" + dispatcherIPMaxRetry + "\n");

		builder.append("wifiRemoteCheckTimeOut:" + wifiRemoteCheckTimeOut + "\n");
		builder.append("wapRemoteCheckTimeOut:" + wapRemoteCheckTimeOut + "\n");
		builder.append("otherRemoteCheckTimeOut:" + otherRemoteCheckTimeOut + "\n");
		builder.append("firstRetryPendingTime:" + firstRetryPendingTime + "\n");
		builder.append("secondRetryPendingTime:" + secondRetryPendingTime + "\n");
		builder.append("moreRetryPendingTime:" + moreRetryPendingTime + "\n");
		builder.append("mDispatcherFailedNextPending:" + failedNextPendingTime + "\n");
		builder.append("[====== Push StackConfig print end ======]\n");
		return builder.toString();
	}

	/**
	 * Returns 0 because the flattened data holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(connectingTimeOut);
		dest.writeLong(pongTimeOut);
		dest.writeLong(bindAckTimeOut);
		dest.writeLong(unBindAckTimeOut);
		dest.writeLong(dispatcherConfigTimeOut);
		dest.writeString(appId);
		dest.writeString(dispatcherUser);
		dest.writeInt(dispatcherIPMaxRetry);
		dest.writeLong(wifiRemoteCheckTimeOut);
		dest.writeLong(wapRemoteCheckTimeOut);
		dest.writeLong(otherRemoteCheckTimeOut);
		dest.writeLong(firstRetryPendingTime);
		dest.writeLong(secondRetryPendingTime);
		dest.writeLong(moreRetryPendingTime);
		dest.writeLong(failedNextPendingTime);
	}

	/**
	 * A raw Creator whose readConfig fills a new private-constructor object rather than the
	 * singleton, so the shared instance is never changed by unparcelling.
	 */
	public static final Creator CREATOR = new Creator() {
		public StackConfig readConfig(Parcel source) {
			StackConfig config = new StackConfig();
			config.connectingTimeOut = source.readLong();
			config.pongTimeOut = source.readLong();
			config.bindAckTimeOut = source.readLong();
			config.unBindAckTimeOut = source.readLong();
			config.dispatcherConfigTimeOut = source.readLong();
			// readString returns null if null was written, for example after setAppId(null), so a
			// restored appId can be null even though the default is empty.
			config.appId = source.readString();
			config.dispatcherUser = source.readString();
			config.dispatcherIPMaxRetry = source.readInt();
			config.wifiRemoteCheckTimeOut = source.readLong();
			config.wapRemoteCheckTimeOut = source.readLong();
			config.otherRemoteCheckTimeOut = source.readLong();
			config.firstRetryPendingTime = source.readLong();
			config.secondRetryPendingTime = source.readLong();
			config.moreRetryPendingTime = source.readLong();
			config.failedNextPendingTime = source.readLong();

			return config;
		}

		public StackConfig[] createArray(int size) {
			return new StackConfig[size];
		}

		// Hands the raw Object[] signature a properly typed StackConfig[] from createArray.
		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return readConfig(source);
		}
	};
}
