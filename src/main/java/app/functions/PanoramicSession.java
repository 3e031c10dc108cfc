// Renamed kotlin.reflect.KDeclarationContainer: the owner of a callable reference.
package app.functions;

public interface PanoramicSession {
}
