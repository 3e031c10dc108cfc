// Renamed kotlin.jvm.internal.FunctionBase, the marker of compiled lambdas and function references.
package app.functions;

import kotlin.Function;

public interface ConnectionState<R> extends Function<R> {
}
