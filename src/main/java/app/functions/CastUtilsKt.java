package app.functions;

/** Array wrapping and cast failure helpers. */
public abstract class CastUtilsKt {
    /** Wraps the given array. */
    public static final e0.d_2 wrapArray(final Object[] array) {
        // A null array fails here with an exception naming "array".
        Intrinsics.checkNotNullParameter(array, "array");
        return new e0.d_2(array);
    }

    /**
     * Throws a {@link ClassCastException} saying that {@code value} cannot be cast to
     * {@code desiredType}.
     */
    public static void throwCastException(Object value, String desiredType) {
        // Names the runtime class, or "null" for a null value, for example "java.lang.String
        // cannot be cast to X".
        String message = (value == null ? "null" : value.getClass().getName()) + " cannot be cast to " + desiredType;
        ClassCastException e = new ClassCastException(message);
        Intrinsics.sanitizeStackTrace(e, CastUtilsKt.class.getName());
        throw e;
    }
}
