/*
 * Declares a one-method Binder interface that reports a click with a package name, activity name
 * and view id. It also provides a stub that a service subclasses to receive these calls from other
 * processes. The stub unpacks each incoming transaction and passes it to sendClickEvent, which the
 * subclass implements.
 */
package com.naver.voicewriter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ClickEventInterface extends IInterface {
    void sendClickEvent(String packageName, String activityName, String viewId) throws RemoteException;
    abstract class ClickEventStub extends Binder implements ClickEventInterface {
        private static final String DESCRIPTOR = "com.naver.voicewriter.ClickEventBinder";
        static final int TRANSACTION_sendClickEvent = 1;

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_sendClickEvent:
                    // Throws SecurityException unless the caller wrote this descriptor as the
                    // interface token.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates the arguments left to right, so the caller must write the
                    // package, activity and view strings in that order.
                    sendClickEvent(data.readString(), data.readString(), data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
