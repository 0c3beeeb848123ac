/*
 * Immutable major.minor.patch version whose components are packed into one int used for equality,
 * hashing and ordering. The constructor validates and packs in one step, so an out-of-range
 * component fails construction with IllegalArgumentException.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds a version as a {@code major.minor.patch} triple.
 * Each component must be in range 0..255.
 */
public final class Version implements Comparable {
    public static final Version CURRENT = new Version(1, 3, 72);

    /**
     * The companion carries no members; its marker constructor only forwards to the private one.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {  }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final int major;

    private final int minor;

    private final int patch;

    private final int version;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.version = computeVersionCode(this.major, this.minor, this.patch);
    }

    private final int computeVersionCode(int major, int minor, int patch) {
        if (!(0 <= major && 255 >= major && 0 <= minor && 255 >= minor && 0 <= patch && 255 >= patch)) {
            String s = "Version components are out of range: " + major + '.' + minor + '.' + patch;
            throw new IllegalArgumentException(s);
        }
        // Each component takes 8 bits: 1.3.72 packs to 65536 + 768 + 72 = 66376, so numeric order
        // matches version order.
        return (major << 16) + (minor << 8) + patch;
    }


    public String toString() {
        return major + "." + minor + "." + patch;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        return other instanceof Version && version == ((Version) other).version;
    }

    public int hashCode() {
        return version;
    }

    public int compareTo(Version other) {
        Intrinsics.checkParameterIsNotNull(other, "other");
        // Subtraction cannot overflow because packed codes lie in 0..16777215.
        return version - other.version;
    }

    @Override
    public int compareTo(Object o) {
        // Raw Comparable bridge; a non-Version argument throws ClassCastException.
        return compareTo((Version) o);
    }

}
