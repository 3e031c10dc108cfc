/*
 * Function-reference wrapper that applies ParcelFileDescriptor.fromSocket to its argument, turning
 * a Socket into a ParcelFileDescriptor.
 */
package app.strike2;

import android.os.ParcelFileDescriptor;

import java.net.Socket;

import app.call.Mapper;
import app.functions.FunctionReferenceImpl;

public final class SocketDescriptorFunction extends FunctionReferenceImpl implements Mapper {
    public static final SocketDescriptorFunction FROM_SOCKET = new SocketDescriptorFunction(1, ParcelFileDescriptor.class, "fromSocket", "fromSocket(Ljava/net/Socket;)Landroid/os/ParcelFileDescriptor;", 0);

    public SocketDescriptorFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override // app.call.Mapper
    public final Object apply2(Object socket) {
        // The argument must be a Socket; fromSocket returns a descriptor holding a duplicate of
        // the socket's file descriptor, so the socket itself still needs closing.
        return ParcelFileDescriptor.fromSocket((Socket) socket);
    }
}
