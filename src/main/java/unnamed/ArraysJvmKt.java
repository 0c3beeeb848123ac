package unnamed;

import java.util.List;

class ArraysJvmKt extends ArraysBase {

    /**
     * Returns a {@link List} that wraps the original array.
     */
    public static final <T> List<T> asList(final T[] $this$asList) {
        // The result is backed by the array: writes go through and the size is fixed.
        NullChecks.checkParameterIsNotNull($this$asList, "$this$asList");
        List list = ArraysUtilJVMKt.asList($this$asList);
        NullChecks.checkExpressionValueIsNotNull(list, "ArraysUtilJVM.asList(this)");
        return list;
    }
}
