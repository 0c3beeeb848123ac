package unnamed;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class SingletonListKt {

    /**
     * Returns an immutable list containing only the specified object [element].
     */
    public static final <T> List<T> listOf(T element) {
        // Immutable list of size 1. The element may be null.
        List list = Collections.singletonList(element);
        Intrinsics.checkExpressionValueIsNotNull(list, "java.util.Collections.singletonList(element)");
        return list;
    }
}
