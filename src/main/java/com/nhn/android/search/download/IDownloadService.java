/*
 * Declares the download service's remote interface and the Binder plumbing that carries calls to
 * it across processes. Stub is the service side: onTransact checks the interface token, reads the
 * arguments in a fixed order, calls the matching abstract method, then writes a no-exception
 * marker followed by any result. Proxy is the client side: each method writes the token and
 * arguments in that same order, makes a blocking transact, rethrows any remote exception through
 * readException, and reads the result. asInterface returns the local object when the service lives
 * in the same process, and otherwise wraps the binder in a Proxy. For every transaction code, the
 * order of writes in Proxy must match the order of reads in Stub, so a change to one side needs
 * the same change on the other.
 */
package com.nhn.android.search.download;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 다운로드 서비스 AIDL.
 * @see android.os.IBinder
 */
public interface IDownloadService extends IInterface
{
    /**
     * mediaType, fileName 값은 명확치 않지만 넣어야할 경우 넣는다.
     *
     * @param url
     * @param path 저장경로
     * @param openOnFinish 다운로드가 끝나고 열 것 여부
     * @param linkType 링크타입
     * @param referrerPageUrl 리퍼러 페이지 주소
     * @param mediaType mediaType
     * @param fileName 파일명지정
     * @return 등록 결과 값
     * @throws android.os.RemoteException
     */
    public int addDownload(String url, String path, boolean openOnFinish,
                           int linkType, String referrerPageUrl, String mediaType, String fileName, String cookie) throws RemoteException;

    /**
     * 다운로드 목록을 Bundle로 반환
     */
    public Bundle getDownloadList(boolean active) throws RemoteException;

    /**
     * 모든 다운로드를 중지
     */
    public void stopAll() throws RemoteException;

    /**
     * 진행중인 다운로드(각각의 url) 하나를 cancel
     *
     * @see #getDownloadList(boolean)
     */
    public boolean cancel(int index) throws RemoteException;

    /**
     * 시작된 다운로드의 상태
     *
     * @param id
     * @see #addDownload
     */
    public int getStatus(int id) throws RemoteException;

    /**
     * 진행중인 다운로드가 존재하는 지 여부
     */
    public boolean isDownloading() throws RemoteException;

    public abstract class Stub extends Binder implements IDownloadService
    {
        /**
         * Every Proxy call writes this as its interface token, and every Stub case checks it with
         * enforceInterface, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.nhn.android.search.download.IDownloadService";
        /**
         * Both sides use these codes to pick the method. Only the numeric values matter, not the
         * order of the declarations, and the values must agree between client and service.
         */
        static final int TRANSACTION_addDownload = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cancel = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getStatus = (FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stopAll = (FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isDownloading = (FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getDownloadList = (FIRST_CALL_TRANSACTION + 5);

        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDownloadService interface,
         * generating a proxy if needed.
         */
        public static IDownloadService asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder is a Stub in this process, so its methods are
            // called directly without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)
                    && (iin instanceof IDownloadService))) {
                return ((IDownloadService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            // The Stub is its own binder.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException
        {
            // Codes not handled here fall through to Binder.onTransact at the end.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers an interface query with the descriptor and does not check a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_addDownload:
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    String path = data.readString();
                    // Booleans travel as ints, and any nonzero value reads as true. Proxy writes
                    // only 1 or 0.
                    boolean openOnFinish = (0 != data.readInt());
                    int linkType = data.readInt();
                    String referrerPageUrl = data.readString();
                    String mediaType = data.readString();
                    String fileName = data.readString();
                    // The cookie comes last, matching the order Proxy writes; a new parameter must
                    // go in the same position on both sides.
                    String cookie = data.readString();


                    int _result = this.addDownload(url, path, openOnFinish,
                            linkType, referrerPageUrl, mediaType, fileName, cookie);
                    // The marker has to come before the result, because Proxy's readException
                    // consumes it before reading the int.
                    reply.writeNoException();

                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The int read here goes to cancel, and the boolean result is sent back as 1
                    // or 0.
                    boolean _result2 = this.cancel(id);
                    reply.writeNoException();

                    reply.writeInt((_result2 ? 1 : 0));
                    return true;
                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int id2 = data.readInt();
                    int _result3 = this.getStatus(id2);
                    reply.writeNoException();

                    reply.writeInt(_result3);
                    return true;
                // No result follows the marker.
                case TRANSACTION_stopAll:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopAll();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isDownloading:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result4 = this.isDownloading();
                    reply.writeNoException();

                    reply.writeInt((_result4 ? 1 : 0));
                    return true;

                case TRANSACTION_getDownloadList:
                    data.enforceInterface(DESCRIPTOR);
                    // Nonzero means true, as with the other boolean arguments.
                    boolean active = (0 != data.readInt());
                    Bundle _result5 = this.getDownloadList(active);
                    reply.writeNoException();
                    // A null Bundle is sent as 0. A non-null one is sent as 1 followed by its
                    // contents, and Proxy reads the flag before deciding whether to unparcel.
                    if ((_result5 != null)) {
                        reply.writeInt(1);
                        // The flag marks the Bundle as a return value being written into the
                        // reply.
                        _result5.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that turns each call into a transaction on the remote binder.
         */
        private static class Proxy implements IDownloadService
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public int addDownload(String url, String path, boolean openOnFinish,
                                   int linkType, String referrerPageUrl, String mediaType, String fileName, String cookie) throws RemoteException
            {
                // Both Parcels come from a pool and are recycled in finally, so they go back even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeString(path);
                    _data.writeInt((openOnFinish ? 1 : 0));
                    _data.writeInt(linkType);
                    _data.writeString(referrerPageUrl);
                    _data.writeString(mediaType);
                    _data.writeString(fileName);
                    _data.writeString(cookie);

                    // Flags 0 makes the call synchronous: transact blocks until the service has
                    // written the reply.
                    remote.transact(Stub.TRANSACTION_addDownload, _data, _reply, 0);
                    // Throws the exception the service wrote in place of the no-exception marker;
                    // otherwise it moves past the marker to the result.
                    _reply.readException();

                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getDownloadList(final boolean active) throws RemoteException
            {
                Bundle _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(active?1:0);

                    remote.transact(Stub.TRANSACTION_getDownloadList, _data, _reply, 0);
                    _reply.readException();
                    // A zero flag leaves _result null. For example, the service returns null, the
                    // reply holds the marker and then 0, and this method returns null.
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void stopAll() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_stopAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean cancel(int id) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    remote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();

                    // Any nonzero int becomes true.
                    _result = ((0 != _reply.readInt()));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder()
            {
                // Returns the remote binder, not the proxy, so the object can be passed back
                // across processes.
                return this.remote;
            }

            @Override
            public int getStatus(int id) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    remote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();

                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isDownloading() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isDownloading, _data, _reply, 0);
                    _reply.readException();

                    _result = ((0 != _reply.readInt()));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
