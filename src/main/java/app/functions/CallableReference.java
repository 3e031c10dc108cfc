/*
 * Holds the identity of a callable reference (receiver, owning class, name, signature, arity and a
 * vararg bit) and treats two references as equal when all of these match, with a hash built from
 * the same fields. Its text form comes from the shared reflection factory.
 */
package app.functions;

import java.io.Serializable;

public abstract class CallableReference implements ConnectionState, Serializable {
    public final Object receiver;

    public final String signature;

    public final int arity;

    public final Class owner;
    public final String name;
    public final boolean vararg;
    public final int flags;

    public CallableReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        // Only bit 0 of flags is read, so flags 3 gives vararg true and flags 2 gives false.
        this.vararg = (flags & 1) == 1;
        this.arity = arity;
        this.flags = 0;
    }

    @Override public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CallableReference)) return false;
        CallableReference that = (CallableReference) o;
        return vararg == that.vararg &&arity == that.arity &&flags == that.flags && Intrinsics.areEqual(receiver, that.receiver) && owner.equals(that.owner) && name.equals(that.name) && signature.equals(that.signature);
    }

    @Override public final int hashCode() {
        // A null receiver contributes 0, and the other fields are folded in by multiplying by 31,
        // so references that are equal by equals also hash alike.
        int hash = receiver != null ? receiver.hashCode() : 0;
        hash = 31 * hash + owner.hashCode();
        hash = 31 * hash + name.hashCode();
        hash = 31 * hash + signature.hashCode();
        hash = 31 * hash + (vararg ? 1231 : 1237);
        hash = 31 * hash + arity;
        hash = 31 * hash + flags;
        return hash;
    }

    @Override public final String toString() {
        return Reflection.factory.renderLambdaToString(this);
    }

}
