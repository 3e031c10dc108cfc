// Part of the cloud stand-in (stubs.cloud.Cloud): the server end of one WebSocket (RFC 6455) after the HTTP
// upgrade. It reads the client's masked frames, answers pings and the close, and writes unmasked frames.
package stubs.cloud;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class WebSocketPeer {
    interface Handler {
        void text(WebSocketPeer peer, String text);

        void binary(WebSocketPeer peer, byte[] bytes);

        void closed(WebSocketPeer peer);
    }

    final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    /** Who is at the other end: a Cloud.Car or a Cloud.Phone. */
    final Object owner;

    WebSocketPeer(Socket socket, InputStream in, OutputStream out, Object owner) {
        this.socket = socket;
        this.in = new DataInputStream(in);
        this.out = out;
        this.owner = owner;
    }

    boolean sendText(String text) {
        return send(1, text.getBytes(StandardCharsets.UTF_8));
    }

    boolean sendBinary(byte[] bytes) {
        return send(2, bytes);
    }

    synchronized boolean send(int opcode, byte[] payload) {
        try {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >>> 8);
                out.write(payload.length);
            } else {
                out.write(127);
                for (int shift = 56; shift >= 0; shift -= 8) {
                    out.write((int) ((long) payload.length >>> shift));
                }
            }
            out.write(payload);
            out.flush();
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads messages until the connection ends, then tells the handler. */
    void serve(Handler handler) {
        try {
            int messageOpcode = 0;
            java.io.ByteArrayOutputStream message = new java.io.ByteArrayOutputStream();
            while (true) {
                int head = in.read();
                if (head < 0) {
                    throw new EOFException();
                }
                int second = in.readUnsignedByte();
                long length = second & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                if (length > 16L << 20) {
                    throw new IOException("frame too large");
                }
                byte[] mask = new byte[4];
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i & 3];
                }
                int opcode = head & 0x0f;
                if (opcode == 8) {
                    send(8, new byte[0]);
                    break;
                } else if (opcode == 9) {
                    send(10, payload);
                } else if (opcode == 10) {
                    continue;
                } else {
                    if (opcode != 0) {
                        messageOpcode = opcode;
                        message.reset();
                    }
                    message.write(payload);
                    if ((head & 0x80) != 0) {
                        byte[] whole = message.toByteArray();
                        if (messageOpcode == 1) {
                            handler.text(this, new String(whole, StandardCharsets.UTF_8));
                        } else {
                            handler.binary(this, whole);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            close();
            handler.closed(this);
        }
    }
}
