package app.vehicle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Strike's app's binding to BYD's car adapter service. The binding is kept between reads and
 * dropped only when the service stops answering.
 */
public abstract class ServiceBridge {
    public static final ValueMapper log = new ValueMapper(0);
    public static Context boundContext;
    public static ServiceConnection connection;
    public static IBinder binder;
    public static CountDownLatch connected;

    /** The service's binder, binding first when needed; null when it does not connect in 5 s. */
    public static final IBinder bindBinder(Context context, ComponentName service) {
        CountDownLatch latch;
        synchronized (ServiceBridge.class) {
            if (binder != null && binder.isBinderAlive()) {
                return binder;
            }
            if (connection == null) {
                if (service == null) {
                    return null;
                }
                latch = new CountDownLatch(1);
                ServiceConnection newConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        synchronized (ServiceBridge.class) {
                            binder = service;
                        }
                        latch.countDown();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        synchronized (ServiceBridge.class) {
                            binder = null;
                        }
                        log.d("the car adapter disconnected");
                    }
                };
                if (!context.bindService(new Intent().setComponent(service), newConnection, Context.BIND_AUTO_CREATE)) {
                    log.d("the car adapter refused the binding");
                    context.unbindService(newConnection);
                    return null;
                }
                boundContext = context;
                connection = newConnection;
                connected = latch;
            } else {
                latch = connected;
            }
        }
        try {
            if (!latch.await(5L, TimeUnit.SECONDS)) {
                return null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        synchronized (ServiceBridge.class) {
            return binder;
        }
    }

    /**
     * One call on the binder: the interface token, then what write puts in; read takes the answer
     * from the reply once any exception in it has been thrown.
     */
    public static final Object transact(IBinder target, int code, String descriptor, q0.l_2 write, q0.l_2 read) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            write.d(data);
            target.transact(code, data, reply, 0);
            reply.readException();
            return read.d(reply);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public static final void unbind() {
        synchronized (ServiceBridge.class) {
            if (connection != null) {
                try {
                    boundContext.unbindService(connection);
                } catch (IllegalArgumentException e) {
                    // Already unbound by the system.
                }
                log.d("unbound from the car adapter");
            }
            connection = null;
            boundContext = null;
            binder = null;
            connected = null;
        }
    }
}
