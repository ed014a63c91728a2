/*
 * Plain JUnit tests, with no Android runner, for PatternScanner's helpers and the FinderPattern
 * and Point values; each pins one rule with small arrays that can be worked by hand.
 */
package detector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

import org.junit.Test;

public class DetectorTest {
    /**
     * Rows 1 and 2 are equal, so a counter fitting both shows which row wins.
     */
    private static final int[][] PATTERNS = {{3, 8, 2, 1}, {3, 5, 5, 1}, {3, 5, 5, 1}};

    @Test
    public void findMatchingPatternTakesTheFirstRowUnderTheBound() throws NotFoundException {
        // Row 0 doubled, {6,16,4,2}, still gives 0, and {3,5,5,1} gives 1, the first of its two
        // equal rows.
        assertEquals(0, PatternScanner.findMatchingPattern(new int[]{6, 16, 4, 2}, PATTERNS));
        assertEquals(1, PatternScanner.findMatchingPattern(new int[]{3, 5, 5, 1}, PATTERNS));
        NotFoundException thrown = assertThrows(NotFoundException.class,
                () -> PatternScanner.findMatchingPattern(new int[]{1, 1, 8, 8}, PATTERNS));
        // A failed match throws the one shared NotFoundException instance, not a new one.
        assertSame(NotFoundException.getNotFoundInstance(), thrown);
    }

    @Test
    public void decrementSmallestAndIncrementLargestKeepTheLowestIndexOnTies() {
        int[] values = {5, 5, 5, 5};
        // Worked through: 0.1 ties at indexes 1 and 2, so index 1 drops to 4; 0.9 then ties at 1
        // and 3, so index 1 returns to 5.
        PatternScanner.decrementSmallest(values, new float[]{0.5F, 0.1F, 0.1F, 0.9F});
        assertArrayEquals(new int[]{5, 4, 5, 5}, values);
        PatternScanner.incrementLargest(values, new float[]{0.5F, 0.9F, 0.1F, 0.9F});
        assertArrayEquals(new int[]{5, 5, 5, 5}, values);
        // With all four weights equal, index 0 is decremented.
        PatternScanner.decrementSmallest(values, new float[]{0.2F, 0.2F, 0.2F, 0.2F});
        assertArrayEquals(new int[]{4, 5, 5, 5}, values);
    }

    @Test
    public void hasFinderRatioChecksTheRatioAndTheSpread() {
        // Only {4,4,1,1} passes; its reverse fails, as do a row with a zero entry and an all-zero
        // row.
        assertTrue(PatternScanner.hasFinderRatio(new int[]{4, 4, 1, 1}));
        assertFalse(PatternScanner.hasFinderRatio(new int[]{1, 1, 4, 4}));
        assertFalse(PatternScanner.hasFinderRatio(new int[]{4, 4, 2, 0}));
        assertFalse(PatternScanner.hasFinderRatio(new int[]{0, 0, 0, 0}));
    }

    @Test
    public void finderPatternIsIdentifiedByItsIndexWithPointsOnItsRow() {
        FinderPattern pattern = new FinderPattern(2, new int[]{1, 2}, 10, 30, 7);
        // Equality and hash use only the first argument: index 2 matches although every other
        // argument differs.
        assertEquals(pattern, new FinderPattern(2, new int[]{9}, 0, 1, 2));
        assertEquals(pattern.hashCode(), new FinderPattern(2, new int[]{9}, 0, 1, 2).hashCode());
        assertNotEquals(pattern, new FinderPattern(3, new int[]{1, 2}, 10, 30, 7));
        // The third and fourth arguments become the two x values and the fifth their shared y,
        // giving (10,7) and (30,7).
        assertArrayEquals(new ResultPoint[]{new ResultPoint(10, 7), new ResultPoint(30, 7)}, pattern.resultPoints);
    }

    @Test
    public void pointEqualityAndText() {
        assertEquals(new Point(3, 4), new Point(3, 4));
        assertEquals(new Point(3, 4).hashCode(), new Point(3, 4).hashCode());
        // Order matters: swapping the two values gives a different point.
        assertNotEquals(new Point(3, 5), new Point(5, 3));
        assertEquals("3(4)", new Point(3, 4).toString());
    }
}
