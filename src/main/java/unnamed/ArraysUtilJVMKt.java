/*
 * Returns Arrays.asList of the array, a fixed-size list backed by it.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

class ArraysUtilJVMKt {
    static <T> List<T> asList(final T[] $this$asList) {
        return Arrays.asList($this$asList);
    }
}
