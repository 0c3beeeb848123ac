package unnamed;

import java.util.List;

/**
 * Gives EmptyListsKt its emptyList.
 */
class EmptyListsBase {
    public static final <T> List<T> emptyList() {
        return (List) EmptyList.INSTANCE;
    }
}
