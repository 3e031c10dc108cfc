/*
 * Immutable value for a pairing request: a strike id, a pairing id, a verification code and an
 * expiry in milliseconds, with equality over all four fields.
 */
package app.strike2;

import java.util.Objects;

import helpers.Strings;

public final class StrikePairRequest {
    public final String strikeId;
    public final String pairingId;
    public final String verificationCode;
    public final long expiresInMs;

    /**
     * The expiry comes first in the constructor, unlike the field order.
     */
    public StrikePairRequest(long expiresInMs, String strikeId, String pairingId, String verificationCode) {
        this.strikeId = strikeId;
        this.pairingId = pairingId;
        this.verificationCode = verificationCode;
        this.expiresInMs = expiresInMs;
    }

    public final String getStrikeId() {
        return this.strikeId;
    }

    public final String getPairingId() {
        return this.pairingId;
    }

    public final String getVerificationCode() {
        return this.verificationCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StrikePairRequest)) {
            return false;
        }
        StrikePairRequest strikePairRequest = (StrikePairRequest) obj;
        if (!Objects.equals(this.strikeId, strikePairRequest.strikeId)) {
            return false;
        }
        if (!Objects.equals(this.pairingId, strikePairRequest.pairingId)) {
            return false;
        }
        if (!Objects.equals(this.verificationCode, strikePairRequest.verificationCode)) {
            return false;
        }
        return this.expiresInMs == strikePairRequest.expiresInMs;
    }

    @Override
    public final int hashCode() {
        // strikeId's hashCode is called directly, so strikeId must be non-null here even though
        // equals accepts null.
        int iB = Strings.hashStep(this.verificationCode, Strings.hashStep(this.pairingId, this.strikeId.hashCode() * 31, 31), 31);
        Long lValueOf = Long.valueOf(this.expiresInMs);
        return iB + lValueOf.hashCode();
    }

    @Override
    public final String toString() {
        // The strike id is printed under "id=", and the verification code appears in the text as
        // is.
        return Strings.builder("StrikePairRequest(id=", this.strikeId, ", pairingId=", this.pairingId, ", verificationCode=")
                .append(this.verificationCode).append(", expiresInMs=").append(this.expiresInMs).append(")").toString();
    }
}
