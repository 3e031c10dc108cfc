/*
 * Immutable value holding a nullable Boolean answer and a nullable detail string, compared on both
 * fields. equals, hashCode and toString treat null fields as ordinary values, so two checks with
 * null answers and equal details are equal.
 */
package app.storage;

import java.util.Objects;

public final class CardCheck {
    public final Boolean answered;
    public final String detail;

    public CardCheck(Boolean answered, String detail) {
        this.answered = answered;
        this.detail = detail;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CardCheck)) {
            return false;
        }
        CardCheck other = (CardCheck) obj;
        if (!Objects.equals(this.answered, other.answered)) {
            return false;
        }
        if (!Objects.equals(this.detail, other.detail)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Boolean answered = this.answered;
        // 31 * hash(answered) + hash(detail), with 0 for a null field; for example, answered =
        // null and detail = null give 0.
        int result = (answered == null ? 0 : answered.hashCode()) * 31;
        String detail = this.detail;
        return result + (detail != null ? detail.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CardCheck(answered=" + this.answered + ", detail=" + this.detail + ")";
    }
}
