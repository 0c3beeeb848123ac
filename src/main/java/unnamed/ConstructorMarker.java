package unnamed;

/**
 * Marks the public constructor of Version.Companion; never instantiated.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
