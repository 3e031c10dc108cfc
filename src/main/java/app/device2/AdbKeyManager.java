/*
 * Supplies one fixed certificate and RSA private key as the client identity for a TLS handshake,
 * whatever alias, key type or socket the TLS stack asks about. Every client-alias query answers
 * "adb", and the chain and private key lookups ignore the alias and return the held pair. Both
 * server-side lookups return null, so this manager offers no identity on the accepting side.
 */
package app.device2;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

public final class AdbKeyManager extends X509ExtendedKeyManager {
    public final X509Certificate certificate;
    public final RSAPrivateCrtKey privateKey;

    public AdbKeyManager(X509Certificate certificate, RSAPrivateCrtKey privateKey) {
        this.certificate = certificate;
        this.privateKey = privateKey;
    }

    @Override
    public final String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
        return "adb";
    }

    @Override
    public final String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        return "adb";
    }

    @Override
    public final X509Certificate[] getCertificateChain(String alias) {
        // The chain has a single entry, the held certificate, with no issuer certificates after
        // it.
        return new X509Certificate[]{this.certificate};
    }

    @Override
    public final String[] getClientAliases(String keyType, Principal[] issuers) {
        return new String[]{"adb"};
    }

    @Override
    public final PrivateKey getPrivateKey(String alias) {
        return this.privateKey;
    }

    @Override
    public final String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }
}
