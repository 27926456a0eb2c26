// Stand-in for the AIDL interface of the CashBee card module, a payment app that is not installed
// here. Only the types CashBeeManager uses; with no module nothing binds, so no request is answered.
package com.ebcard.cashbeemodule.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {

    void sendRequest(RequestInfo request) throws RemoteException;

    void registerCallback(RemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(RemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {
        private static final String DESCRIPTOR = "com.ebcard.cashbeemodule.service.aidl.IRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Only an in-process service can be used; a remote binder (the real module) is not spoken to.
         */
        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteService ? (IRemoteService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
