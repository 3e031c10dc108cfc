package app.events;

import app.functions.Intrinsics;

/**
 * Pairs a Sighting box with a hit count. equals compares the box with areEqual and then the count.
 */
public final class Held {
    public final Sighting box;
    public final int hits;

    public Held(Sighting box, int hits) {
        this.box = box;
        this.hits = hits;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Held)) {
            return false;
        }
        Held held = (Held) obj;
        if (Intrinsics.areEqual(this.box, held.box)) {
            return this.hits == held.hits;
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hash is 31 * box hash + hits, so equal values hash alike; e.g. a box hashing to 2 with 3
        // hits gives 65.
        return Integer.hashCode(this.hits) + (this.box.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("Held(box=");
        sb.append(this.box);
        sb.append(", hits=");
        sb.append(this.hits);
        sb.append(")");
        return sb.toString();
    }
}
