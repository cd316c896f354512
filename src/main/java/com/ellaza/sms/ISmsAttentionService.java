/*
 * Defines a Binder interface through which a client hands an ISmsAttention callback to a service
 * to register or unregister it. Stub decodes transactions 1 and 2 by reading the callback's
 * binder, turning it back into an ISmsAttention with ISmsAttention.Stub.asInterface, and calling
 * the matching abstract method. Proxy does the reverse: it writes the interface token and the
 * callback's binder into a parcel and transacts it. Because the callback travels as a binder, the
 * service can later call SmsAttention on it across processes.
 */
package com.ellaza.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>
 * 关注短信服务， 注册接口 包括： 注册事件、取消注册事件
 * </p>
 */
public interface ISmsAttentionService extends IInterface {

    public void registerAttention(ISmsAttention atta) throws RemoteException;

    public void unRegisterAttention(ISmsAttention atta) throws RemoteException;

    public static abstract class Stub extends Binder implements
    ISmsAttentionService {
        private static final String DESCRIPTOR = "com.ellaza.sms.ISmsAttentionService";

        /**
         * Transaction codes shared by Proxy and onTransact; both sides must agree on them, and
         * each interface's Stub dispatches only its own codes.
         */
        static final int TRANSACTION_registerAttention = 1;

        static final int TRANSACTION_unRegisterAttention = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmsAttentionService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iff = obj.queryLocalInterface(DESCRIPTOR);
            // A local binder yields the service object itself, and any other binder is wrapped in
            // a Proxy.
            return ((iff != null) && (iff instanceof ISmsAttentionService)) ? ((ISmsAttentionService) iff)
            : new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerAttention: {
                    data.enforceInterface(DESCRIPTOR);
                    // The strong binder becomes an ISmsAttention through asInterface, or null if
                    // the sender wrote null, so registerAttention implementations receive whatever
                    // null the client passed.
                    ISmsAttention _atta = ISmsAttention.Stub.asInterface(data
                            .readStrongBinder());
                    registerAttention(_atta);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterAttention: {
                    data.enforceInterface(DESCRIPTOR);
                    // When the callback lives in another process, each call builds a new Proxy
                    // around its binder, so the object reaching unRegisterAttention is not the one
                    // passed to registerAttention; comparing asBinder() results identifies the
                    // same callback.
                    ISmsAttention _atta = ISmsAttention.Stub.asInterface(data
                            .readStrongBinder());
                    unRegisterAttention(_atta);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISmsAttentionService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void registerAttention(ISmsAttention atta)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder instead of failing here.
                    _data
                    .writeStrongBinder((atta != null) ? atta.asBinder()
                            : null);
                    // Blocks until the service returns; readException rethrows anything the Stub
                    // side reported.
                    mRemote.transact(Stub.TRANSACTION_registerAttention, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unRegisterAttention(ISmsAttention atta)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((atta != null) ? atta.asBinder()
                            : null);
                    mRemote.transact(Stub.TRANSACTION_unRegisterAttention, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
