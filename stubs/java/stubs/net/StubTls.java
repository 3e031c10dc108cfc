// Stands in for the outside servers' certificates: the stand-in servers listen with TLS on their own loopback
// address (stubs/hosts), with the key the build makes (target/stubs-tls/server.p12, a certificate for every name in
// stubs/hosts), which the tests' and the start command's trust store (target/stubs-tls/trust.p12) trusts.
package stubs.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StubTls {
    private StubTls() {
    }

    /** A TLS server socket on address:port (port 443 for an https URL without one), with the stand-in certificate. */
    public static SSLServerSocket listen(String address, int port) throws IOException {
        try {
            char[] password = System.getProperty("stubs.tls.password", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stubs.tls.keystore", "target/stubs-tls/server.p12"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getByName(address), port));
            return socket;
        } catch (GeneralSecurityException e) {
            throw new IOException("The stand-in certificate could not be loaded", e);
        }
    }
}
