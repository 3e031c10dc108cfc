// Minified name for kotlin.reflect.KCallable, as the first commit's app.functions copies call it.
package v0;

public interface a_2 {
}
