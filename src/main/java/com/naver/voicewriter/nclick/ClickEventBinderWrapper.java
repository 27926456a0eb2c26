package com.naver.voicewriter.nclick;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.naver.voicewriter.ClickEventInterface;

/**
 * Carries a ClickEventInterface through a Parcel as a strong binder, so it can be put into an
 * Intent or Bundle.
 */
public class ClickEventBinderWrapper implements Parcelable {
    private ClickEventInterface binder;

    protected ClickEventBinderWrapper(Parcel in) {
        final IBinder remote = in.readStrongBinder();
        // In the process that made it the binder is the stub itself; in any other it arrives as
        // a proxy that does not implement the interface, so calls go through transact.
        if (remote == null || remote instanceof ClickEventInterface) {
            binder = (ClickEventInterface) remote;
        } else {
            binder = new ClickEventProxy(remote);
        }
    }

    /**
     * Writes what ClickEventInterface.ClickEventStub.onTransact reads: its interface token, then
     * the package name, activity name and view id, as the first call transaction.
     */
    private static class ClickEventProxy implements ClickEventInterface {
        private final IBinder remote;

        ClickEventProxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public void sendClickEvent(String packageName, String activityName, String viewId) throws RemoteException {
            final Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.naver.voicewriter.ClickEventBinder");
                data.writeString(packageName);
                data.writeString(activityName);
                data.writeString(viewId);
                remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0);
            } finally {
                data.recycle();
            }
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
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
