// Small suppliers the minifier merged into one class; kind picks the body: 4 the socket factory the app's HTTP
// clients use, 5 the hidden Socket.getFileDescriptor$ method (null when the runtime has none), 8 no stop reason
// for a report section that ignores the report's budget, 9 the pairing service's HTTP client, 10 the wall clock,
// 15, 18 and 23 the time since boot.
package app.device2;

import android.os.SystemClock;

import app.call.Supplier;
import app.report.ClientProvider;

import java.lang.reflect.Method;
import java.net.Socket;

import javax.net.SocketFactory;

public final class ProbeTask implements Supplier {
    public final int kind;

    public ProbeTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 4:
                return SocketFactory.getDefault();
            case 5:
                try {
                    Method method = Socket.class.getDeclaredMethod("getFileDescriptor$");
                    method.setAccessible(true);
                    return method;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return null;
                }
            case 8:
                return null;
            case 9:
                return new ClientProvider(1).get();
            case 10:
                return Long.valueOf(System.currentTimeMillis());
            case 15:
            case 18:
            case 23:
                return Long.valueOf(SystemClock.elapsedRealtime());
            default:
                // Not written yet: kind 1 (ScreenProbe.readScreenSize(), once ScreenProbe builds) and kinds 25 to 29
                // (the model report's platform and status suppliers).
                throw new IllegalArgumentException("ProbeTask kind " + this.kind);
        }
    }
}
