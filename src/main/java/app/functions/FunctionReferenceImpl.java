/*
 * Describes a function reference without a reflection library by reporting itself as its own
 * reflected form, so the cached reflected field ends up pointing at this object. Equality matches
 * name, signature, arity, receiver and the owner view from getReflection. The hash mixes that view
 * with name and signature, and the text form falls back to a plain description.
 */
package app.functions;

/** A function reference; it is its own reflected form. */
public abstract class FunctionReferenceImpl extends ReflectableReference implements ConnectionState, v0.a_2 {
    public final int arity;
    public final int flagsExtra;

    public FunctionReferenceImpl(int arity, Class<?> owner, String name, String signature, int flags) {
        this(arity, NoReceiver.INSTANCE, owner, name, signature, flags, 0);
    }

    @Override public final boolean equals(Object other) {
        if (other == this) return true;
        if (other instanceof FunctionReferenceImpl) {
            FunctionReferenceImpl that = (FunctionReferenceImpl) other;
            return name.equals(that.name) && signature.equals(that.signature) && flagsExtra == that.flagsExtra && arity == that.arity && Intrinsics.areEqual(receiver, that.receiver) && getReflection().equals(that.getReflection());
        }

        // Never reached: the same test already matched above.
        if (other instanceof FunctionReferenceImpl) {
            v0.a_2 reflected = this.reflected;
            if (reflected == null) {
                reflected = computeReflected();
                this.reflected = reflected;
            }
            return other.equals(reflected);
        }
        return false;
    }

    @Override public final v0.a_2 computeReflected() {
        return this;
    }

    @Override public final int hashCode() {
        return (31 * getReflection().hashCode() + name.hashCode()) * 31 + signature.hashCode();
    }

    @Override public final String toString() {
        v0.a_2 reflected = this.reflected;
        // The first call fills the cache through computeReflected, which returns this, so the test
        // below is false and plain text is built. For example, a name of "<init>" gives
        // "constructor (Kotlin reflection is not available)".
        if (reflected == null) {
            reflected = computeReflected();
            this.reflected = reflected;
        }
        if (reflected != this) {
            return reflected.toString();
        }
        return "<init>".equals(name)
            ? "constructor (Kotlin reflection is not available)"
            : "function " + name + " (Kotlin reflection is not available)";
    }

    public FunctionReferenceImpl(int arity, Object receiver, Class<?> owner, String name, String signature, int flags, int marker) {
        // Bit 0 of flags becomes topLevel, which decides which owner view getReflection builds for
        // equals and hashCode.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
        this.flagsExtra = 0;
    }
}
