/*
 * Declares no members; exposes the inherited static array helpers, such as asList.
 */
package unnamed;

public final class ArraysKt extends ArraysSingleKt {
}
