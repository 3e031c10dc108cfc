/*
 * Relays one length-prefixed message from standard input to the com.brarobex.dashboard local
 * socket and writes the reply back in the same envelope. main reads and size-checks the request,
 * and sendAndReceive connects, checks the peer's uid and exchanges the frames. Any rejection or
 * IOException ends with nothing written.
 */
package com.brarobex.server;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DashboardControl {

    // Запрос к сокету com.brarobex.dashboard; ответ длиной от 1 до 128 КиБ,
    // иначе null.
    public static byte[] sendAndReceive(int timeoutMs, byte[] payload)
        throws IOException
    {
        try (LocalSocket socket = new LocalSocket()) {
            // The one-argument LocalSocketAddress uses the abstract namespace.
            socket.connect(new LocalSocketAddress(
                "com.brarobex.dashboard"
            ));
            // Доверяем только пиру с uid 2000 (shell).
            if (socket.getPeerCredentials().getUid() != 2000) {
                return null;
            }
            socket.setSoTimeout(timeoutMs);

            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            output.writeInt(payload.length);
            output.write(payload);
            output.flush();

            DataInputStream input = new DataInputStream(socket.getInputStream());
            int length = input.readInt();
            // The bound is checked before the array is allocated, so a declared length such as
            // 2^31−1 returns null instead of allocating.
            if (length < 1 || length > 128 * 1024) return null;
            byte[] response = new byte[length];
            // readFully throws EOFException if the peer closes before sending length bytes.
            input.readFully(response);
            return response;
        }
    }

    // Конверт — big-endian int и тело, на обе стороны.
    public static void main(String[] args) {
        try {
            DataInputStream input = new DataInputStream(System.in);
            int length = input.readInt();
            if (length < 1 || length > 128 * 1024) return;
            byte[] payload = new byte[length];
            input.readFully(payload);

            byte[] response = sendAndReceive(10000, payload);
            if (response == null) return;
            DataOutputStream output = new DataOutputStream(System.out);
            output.writeInt(response.length);
            output.write(response);
            output.flush();
        } catch (IOException ignored) {
        }
    }
}
