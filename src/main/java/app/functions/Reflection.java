// Renamed kotlin.jvm.internal.Reflection with its ReflectionFactory: renders a lambda as its function type.
package app.functions;

public final class Reflection {
    public static final Reflection factory = new Reflection();

    private static final String FUNCTIONS_PACKAGE = "kotlin.jvm.functions.";

    private Reflection() {
    }

    public String renderLambdaToString(ConnectionState<?> lambda) {
        String result = lambda.getClass().getGenericInterfaces()[0].toString();
        return result.startsWith(FUNCTIONS_PACKAGE) ? result.substring(FUNCTIONS_PACKAGE.length()) : result;
    }
}
