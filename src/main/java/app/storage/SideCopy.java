/*
 * Immutable value holding a name and two identity objects, with equality over all three fields.
 */
package app.storage;

public final class SideCopy {
    public final String name;
    public final Object sourceIdentity;
    public final Object targetIdentity;

    public SideCopy(String name, Object sourceIdentity, Object targetIdentity) {
        this.name = name;
        this.sourceIdentity = sourceIdentity;
        this.targetIdentity = targetIdentity;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SideCopy)) return false;
        SideCopy that = (SideCopy) o;
        if (!r0.h_2.a(name, that.name)) return false;
        if (!r0.h_2.a(sourceIdentity, that.sourceIdentity)) return false;
        if (!r0.h_2.a(targetIdentity, that.targetIdentity)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is (name.hashCode() * 31 + sourceIdentity.hashCode()) * 31 +
        // targetIdentity.hashCode(). Each field is dereferenced, so a null field throws
        // NullPointerException here even where equals still works.
        int result = name.hashCode() * 31;
        int result1 = (sourceIdentity.hashCode() + result) * 31;
        return targetIdentity.hashCode() + result1;
    }

    @Override
    public final String toString() {
        return "SideCopy(name=" + name + ", sourceIdentity=" + sourceIdentity + ", targetIdentity=" + targetIdentity + ")";
    }
}
