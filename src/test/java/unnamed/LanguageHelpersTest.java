/*
 * Plain JUnit checks, without Robolectric, for small helpers: list construction, pairs, version
 * ordering and the single-element lookup on char arrays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class LanguageHelpersTest {

    @Test
    public void listOfWrapsTheElementsAndGivesTheSharedEmptyListForNone() {
        List<String> list = CollectionsHelperKt.listOf("a", "b");
        assertEquals(Arrays.asList("a", "b"), list);
        // The list that listOf returns cannot be changed.
        assertThrows(UnsupportedOperationException.class, () -> list.add("c"));

        List<String> none = CollectionsHelperKt.listOf();
        // With no arguments it gives the one shared empty list instance, not a new list.
        assertSame(EmptyListsKt.emptyList(), none);
        assertEquals(Collections.emptyList(), none);
        assertThrows(IndexOutOfBoundsException.class, () -> none.get(0));
        // A null element is allowed, while a null array is rejected with IllegalArgumentException.
        assertEquals(Collections.singletonList(null), SingletonListKt.listOf((String) null));
        assertThrows(IllegalArgumentException.class, () -> CollectionsHelperKt.listOf((Object[]) null));
    }

    @Test
    public void pairsAreEqualByBothValues() {
        // Pairs compare equal by both values, nulls included, and a pair from pairOf equals a
        // TwoTuple with the same values and has the same hash.
        assertEquals(PairsKt.pairOf("a", null), new TwoTuple<>("a", null));
        assertEquals(PairsKt.pairOf("a", 1).hashCode(), new TwoTuple<>("a", 1).hashCode());
        assertNotEquals(PairsKt.pairOf("a", 1), PairsKt.pairOf("a", 2));
        assertNotEquals(PairsKt.pairOf(null, 1), PairsKt.pairOf("a", 1));
        assertEquals("(a, 1)", PairsKt.pairOf("a", 1).toString());
    }

    @Test
    public void versionsOrderByTheirComponentsWhichMustFitInAByte() {
        assertTrue(new Version(1, 3, 72).compareTo(new Version(1, 4, 0)) < 0);
        // Components are compared major first, so 2.0.0 ranks above 1.255.255 even though its
        // lower parts are smaller.
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        assertEquals(0, Version.CURRENT.compareTo(new Version(1, 3, 72)));
        assertEquals(new Version(1, 3, 72), Version.CURRENT);
        assertEquals("1.3.72", Version.CURRENT.toString());
        // Each component must lie in 0 to 255; 256 and -1 are both rejected.
        assertThrows(IllegalArgumentException.class, () -> new Version(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(0, 0, -1));
    }

    @Test
    public void singleWantsExactlyOneElement() {
        assertEquals('x', ArraysKt.single(new char[]{'x'}));
        // An empty array throws NoSuchElementException, while two elements throw
        // IllegalArgumentException.
        assertThrows(NoSuchElementException.class, () -> ArraysKt.single(new char[0]));
        assertThrows(IllegalArgumentException.class, () -> ArraysKt.single(new char[]{'x', 'y'}));
    }
}
