// Renamed kotlin.jvm.internal.ClassBasedDeclarationContainer; jClass() is getJClass().
package app.functions;

public interface ClassHandle extends PanoramicSession {
    Class<?> jClass();
}
