package com.naver.voicewriter.nclick;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.voicewriter.ClickEventInterface;

/**
 * Carries a ClickEventInterface through a Parcel as a strong binder, so it can be put into an
 * Intent or Bundle.
 */
public class ClickEventBinderWrapper implements Parcelable {
    private ClickEventInterface binder;

    protected ClickEventBinderWrapper(Parcel in) {
        binder = (ClickEventInterface) in.readStrongBinder();
    }

    public ClickEventInterface getBinder() {
        return binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // binder is set only by the Parcel constructor, so it is non-null only for instances built
        // from a Parcel.
        parcel.writeStrongBinder(binder.asBinder());
    }

    public static final Creator<ClickEventBinderWrapper> CREATOR = new Creator<ClickEventBinderWrapper>() {
        @Override
        public ClickEventBinderWrapper createFromParcel(Parcel in) {
            return new ClickEventBinderWrapper(in);
        }

        @Override
        public ClickEventBinderWrapper[] newArray(int size) {
            return new ClickEventBinderWrapper[size];
        }
    };
}
