package unnamed;

import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adds single to the inherited array helpers.
 */
class ArraysSingleKt extends ArraysJvmKt {
    /**
     * Returns a single array element, or throws an exception if the array is empty or has more than one element.
     */
    public static final char single(final char[] $this$single) {
        Intrinsics.checkParameterIsNotNull($this$single, "$this$single");
        // Exactly one element is required. Zero throws NoSuchElementException, and more throws
        // IllegalArgumentException.
        switch($this$single.length) {
            case 0:
                throw new NoSuchElementException("Array is empty.");
            case 1:
                return $this$single[0];
            default:
                throw new IllegalArgumentException("Array has more than one element.");
        }
    }

}
