package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * A pair of two values. Two pairs are equal if both components are equal.
 *
 * @param <A> type of the first value.
 * @param <B> type of the second value.
 */

public final class TwoTuple<A, B> implements Serializable {
    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    private final A first;
    private final B second;

    public TwoTuple(A first, B second) {
        this.first = first;
        this.second = second;
    }


    /**
     * Returns string representation of the pair including its first and second values.
     */
    public String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }

    /**
     * Components are compared with Intrinsics.areEqual, so null components are allowed.
     */
    public final A component1() {  return this.first;  } public final B component2() {  return this.second;  } public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TwoTuple) {
                if (Intrinsics.areEqual(this.first, ((TwoTuple)other).first)
                        && Intrinsics.areEqual(this.second, ((TwoTuple)other).second)) return true;
            }
            return false;
        } else return true;
    }

    public int hashCode() {
        A firstValue = this.first;
        int result = firstValue != null ? firstValue.hashCode() : 0;
        B secondValue = this.second;
        // Null components count as 0; for example, two nulls hash to 0.
        result = 31 * result + (secondValue != null ? secondValue.hashCode() : 0);
        return result;
    }
}
