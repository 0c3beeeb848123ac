/*
 * Returns Kotlin's shared EmptyList singleton cast to List<T>; the unchecked cast holds for any T
 * because the list has no elements.
 */
package unnamed;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * Gives EmptyListsKt its emptyList.
 */
class EmptyListsBase {
    public static final <T> List<T> emptyList() {
        return (List) EmptyList.INSTANCE;
    }
}
