/*
 * Defines a Binder interface with one call that passes an integer count to a listener, which may
 * live in another process. Stub is the receiving side: a subclass implements SmsAttention, and
 * onTransact unpacks incoming parcels into that call. Proxy is the sending side: it writes the
 * interface token and the count into a parcel and transacts it to the remote binder. asInterface
 * chooses between the two.
 */
package com.ellaza.sms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmsAttention extends IInterface {

    /*
     * 关注信这次数(mount)变化的系统信件数
     * @param mount 新的系统信件数
     */
    public void SmsAttention(int mount) throws RemoteException;

    public static abstract class Stub extends Binder implements ISmsAttention {
        private static final String DESCRIPTOR = "com.ellaza.sms.ISmsAttention";

        static final int TRANSACTION_SmsAttention = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISmsAttention asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iff = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process answers queryLocalInterface with the Stub itself, so
            // calls go straight to it; any other binder is wrapped in a Proxy that marshals each
            // call over IPC.
            return ((iff != null) && (iff instanceof ISmsAttention)) ? ((ISmsAttention) iff) : new Proxy(obj);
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
                case TRANSACTION_SmsAttention: {
                    // The parcel must start with the same descriptor token that Proxy writes, and
                    // the count is read after it, matching Proxy's write order.
                    data.enforceInterface(DESCRIPTOR);
                    int cnt = data.readInt();
                    SmsAttention(cnt);
                    reply.writeNoException();
                    return true;
                }
                default: return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISmsAttention {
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

            public void SmsAttention(int cnt) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cnt);
                    // Flags 0 make this a blocking two-way call; readException then rethrows any
                    // exception the Stub side wrote into the reply.
                    mRemote.transact(Stub.TRANSACTION_SmsAttention, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
