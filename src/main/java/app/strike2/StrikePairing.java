// A pairing code from Strike Services (POST /v1/pairings): the code a phone scans as a QR code, the
// six-digit short code typed instead, the pairing's id and its expiry.
package app.strike2;

public final class StrikePairing {
    public final long expiresAt;
    public final String code;
    public final String shortCode;
    public final String pairingId;

    public StrikePairing(long expiresAt, String code, String shortCode, String pairingId) {
        this.expiresAt = expiresAt;
        this.code = code;
        this.shortCode = shortCode;
        this.pairingId = pairingId;
    }

    public final String qrContent() {
        return this.code;
    }

    public final String shortCode() {
        return this.shortCode;
    }

    public final String pairingId() {
        return this.pairingId;
    }
}
