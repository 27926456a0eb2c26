// Stand-in for the AIDL callback of the CashBee card module (payment app, not installed here).
package com.ebcard.cashbeemodule.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteServiceCallback extends IInterface {

    void handleResponse(ResponseInfo response) throws RemoteException;

    abstract class Stub extends Binder implements RemoteServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
