package com.zentero.qcoinpay.json.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One run of a coin-pay process (bind a number, set or reset the mobile password), handed from page
 * to page: whether it resets ("Y"), the caller its result is broadcast to, the start tag of its pages
 * and whether its start page stays when it ends ("Y").
 */
public class SetMPProcessModel implements Parcelable {

    private final String ifReset;
    private final String caller;
    private final int startTag;
    private final String keepStart;

    /**
     * Values are stored as given; any string may be null.
     */
    public SetMPProcessModel(String ifReset, String caller, int startTag, String keepStart) {
        this.ifReset = ifReset;
        this.caller = caller;
        this.startTag = startTag;
        this.keepStart = keepStart;
    }

    /**
     * Only exactly "Y" counts; null, "y" or "N" all mean not a reset.
     */
    public boolean isReset() {
        return "Y".equals(ifReset);
    }

    public String getCaller() {
        return caller;
    }

    public int getStartTag() {
        return startTag;
    }

    public String getKeepStart() {
        return keepStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ifReset);
        dest.writeString(caller);
        dest.writeInt(startTag);
        dest.writeString(keepStart);
    }

    public static final Parcelable.Creator<SetMPProcessModel> CREATOR = new Parcelable.Creator<SetMPProcessModel>() {
        @Override
        public SetMPProcessModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads run in the order
            // writeToParcel wrote them.
            return new SetMPProcessModel(in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public SetMPProcessModel[] newArray(int size) {
            return new SetMPProcessModel[size];
        }
    };
}
