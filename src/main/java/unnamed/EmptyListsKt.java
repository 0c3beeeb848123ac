/*
 * Declares no members; all its behaviour comes from EmptyListsBase.
 */
package unnamed;

public final class EmptyListsKt extends EmptyListsBase {
}
