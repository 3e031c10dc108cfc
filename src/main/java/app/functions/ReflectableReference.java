/*
 * Stores a callable reference's receiver, owner, name and signature, plus a cache for the
 * reflected form that subclasses fill through computeReflected. getReflection builds a new owner
 * view on each call, and topLevel picks its type.
 */
package app.functions;

import java.io.Serializable;

/** Base of callable references: receiver, owner, name and signature, with a cached reflected form. */
public abstract class ReflectableReference implements v0.a_2, Serializable {

    public final String signature;
    public final boolean topLevel;
    public final Class<?> owner;

    /**
     * Being transient, the cache is left out of serialization and is null after deserialization
     * until it is filled again.
     */
    public transient v0.a_2 reflected;
    public final String name;
    public final Object receiver;

    public ReflectableReference(Object receiver, Class<?> owner, String name, String signature, boolean topLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.topLevel = topLevel;
    }

    public final PanoramicSession getReflection() {
        if (topLevel) {
            return new ClipType(owner);
        }

        return new AdbStatus(owner);
    }

    public abstract v0.a_2 computeReflected();
}
