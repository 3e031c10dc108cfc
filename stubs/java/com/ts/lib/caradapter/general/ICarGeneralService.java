// Stands in for the car adapter's "general" service interface in the car's ts-framework: the traction battery's
// charge in percent and the electric range in km. Strike reads the descriptor and transaction codes from this stub.
package com.ts.lib.caradapter.general;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICarGeneralService extends IInterface {
    float getElecPercentageValue() throws RemoteException;

    int getElecDrivingRangeValue() throws RemoteException;

    abstract class Stub extends Binder implements ICarGeneralService {
        public static final String DESCRIPTOR = "com.ts.lib.caradapter.general.ICarGeneralService";
        static final int TRANSACTION_getElecDrivingRangeValue = 126;
        static final int TRANSACTION_getElecPercentageValue = 128;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getElecPercentageValue) {
                data.enforceInterface(DESCRIPTOR);
                float percent = getElecPercentageValue();
                reply.writeNoException();
                reply.writeFloat(percent);
                return true;
            }
            if (code == TRANSACTION_getElecDrivingRangeValue) {
                data.enforceInterface(DESCRIPTOR);
                int km = getElecDrivingRangeValue();
                reply.writeNoException();
                reply.writeInt(km);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
