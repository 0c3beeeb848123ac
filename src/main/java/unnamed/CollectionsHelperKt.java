package unnamed;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public class CollectionsHelperKt extends SingletonListKt {

    public static final <T> List<T> emptyList() {
        // Every call returns the same shared EmptyList.INSTANCE.
        return (List) EmptyList.INSTANCE;
    }

    /**
     * Returns a list of the given elements in the specified order, or the empty list when there are none.
     */
    public static final <T> List<T> listOf(T... elements) {
        Intrinsics.checkParameterIsNotNull(elements, "elements");
        // A non-empty result shares the varargs array and is fixed-size. No elements gives the
        // shared empty list.
        return elements.length > 0 ? ArraysKt.asList(elements) : EmptyListsKt.emptyList();
    }


    /**
     * Throws an {@link ArithmeticException} reporting an index overflow.
     */
    public static final void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
