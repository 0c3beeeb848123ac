/*
 * Array-to-list helper: asList rejects a null array, then returns the fixed-size list view from
 * Arrays.asList, so writes pass through to the array.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

class ArraysJvmKt extends ArraysBase {

    /**
     * Returns a {@link List} that wraps the original array.
     */
    public static final <T> List<T> asList(final T[] $this$asList) {
        Intrinsics.checkParameterIsNotNull($this$asList, "$this$asList");
        List list = ArraysUtilJVMKt.asList($this$asList);
        Intrinsics.checkExpressionValueIsNotNull(list, "ArraysUtilJVM.asList(this)");
        return list;
    }
}
