package unnamed;

/**
 * Creates a pair of the two given values.
 */
public final class PairsKt {
    /**
     * Same as new TwoTuple(first, second). Either value may be null.
     */
    public static final <A, B> TwoTuple<A, B> pairOf(A first, B second) {
        return new TwoTuple<>(first, second);
    }

}
