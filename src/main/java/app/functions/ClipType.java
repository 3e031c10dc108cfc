// Renamed kotlin.jvm.internal.PackageReference: a top-level owner, known by its facade class.
package app.functions;

public final class ClipType implements ClassHandle {
    private final Class<?> jClass;

    public ClipType(Class<?> jClass) {
        this.jClass = jClass;
    }

    @Override
    public Class<?> jClass() {
        return jClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ClipType && jClass.equals(((ClipType) other).jClass);
    }

    @Override
    public int hashCode() {
        return jClass.hashCode();
    }

    @Override
    public String toString() {
        return jClass + " (Kotlin reflection is not available)";
    }
}
