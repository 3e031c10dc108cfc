// Stands in for the interface of BYD's car adapter service (com.ts.appservice.caradapter) in the car's ts-framework:
// the adapter hands out its named services, such as "general", as binders. Strike reads the descriptor and the
// transaction code from this stub, as the framework's own classes carry them.
package com.ts.lib.caradapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICarAdapterService extends IInterface {
    IBinder getCarAdapterService(String name) throws RemoteException;

    abstract class Stub extends Binder implements ICarAdapterService {
        public static final String DESCRIPTOR = "com.ts.lib.caradapter.ICarAdapterService";
        static final int TRANSACTION_getCarAdapterService = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getCarAdapterService) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            IBinder service = getCarAdapterService(data.readString());
            reply.writeNoException();
            reply.writeStrongBinder(service);
            return true;
        }
    }
}
