package unnamed;

/**
 * A type with a single value, {@link #INSTANCE}.
 */
public final class VoidValue {

    /**
     * The private constructor keeps INSTANCE the only value.
     */
    private VoidValue() {
    }

    public static final VoidValue INSTANCE = new VoidValue();

    public String toString() {
        return "kotlin.Unit";
    }
}
