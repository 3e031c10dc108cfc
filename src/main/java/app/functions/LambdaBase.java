/*
 * Base for lambdas whose text comes from the shared reflection factory; the arity argument is
 * accepted but not stored.
 */
package app.functions;

import java.io.Serializable;

public abstract class LambdaBase implements ConnectionState, Serializable {
    public LambdaBase(int arity) {
    }

    @Override
    public final String toString() {
        String result = Reflection.factory.renderLambdaToString(this);
        Intrinsics.checkNotNullExpressionValue(result, "renderLambdaToString(...)");
        return result;
    }
}
