/*
 * Carries the caller's trade origin and its key across an Android Parcel. writeToParcel and the
 * private Parcel constructor must keep the same order, tradeOrin then tradeOrinKey, because a
 * Parcel is read back positionally. The sole constructor is private, so instances come only from
 * CREATOR.
 */
package com.norvedex.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 调用方应用传入的参数:交易来源及来源密钥
 */
public class CallInParameter implements Parcelable {
    private String tradeOrin;
    private String tradeOrinKey;

    private CallInParameter(Parcel in) {
        tradeOrin = in.readString();
        tradeOrinKey = in.readString();
    }

    public String getTradeOrin() {
        return tradeOrin;
    }

    public String getTradeOrinKey() {
        return tradeOrinKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeOrin);
        dest.writeString(tradeOrinKey);
    }

    public static final Creator<CallInParameter> CREATOR = new Creator<CallInParameter>() {

        @Override
        public CallInParameter createFromParcel(Parcel source) {
            return new CallInParameter(source);
        }

        @Override
        public CallInParameter[] newArray(int size) {
            return new CallInParameter[size];
        }
    };
}
