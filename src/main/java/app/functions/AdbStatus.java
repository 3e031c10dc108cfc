// Renamed kotlin.jvm.internal.ClassReference: a class owner; primitives equal their boxed classes.
package app.functions;

import app.reflect.ClassType;
import kotlin.jvm.JvmClassMappingKt;

public final class AdbStatus implements ClassHandle, ClassType {
    private final Class<?> jClass;

    public AdbStatus(Class<?> jClass) {
        this.jClass = jClass;
    }

    @Override
    public Class<?> jClass() {
        return jClass;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdbStatus
            && JvmClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(jClass))
                .equals(JvmClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(((AdbStatus) other).jClass)));
    }

    @Override
    public int hashCode() {
        return JvmClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(jClass)).hashCode();
    }

    @Override
    public String toString() {
        return jClass + " (Kotlin reflection is not available)";
    }
}
