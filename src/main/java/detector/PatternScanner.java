/*
 * Static helpers for matching measured bar widths against patterns, on top of OneDReader.
 * findMatchingPattern returns the index of the first template that is close enough to the measured
 * run widths. decrementSmallest and incrementLargest change one count, chosen by the extreme value
 * in a parallel float array. hasFinderRatio checks whether four widths have finder proportions.
 * The instance arrays are sized 4 and 8, and evenRuns and oddRuns each get half the length of
 * runLengths.
 */
package detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

public abstract class PatternScanner extends OneDReader {
    public final int[] counts = new int[4];
    public final int[] runLengths = new int[8];
    public final float[] minDistances = new float[4];
    public final float[] maxDistances = new float[4];
    public final int[] evenRuns = new int[runLengths.length / 2];
    public final int[] oddRuns = new int[runLengths.length / 2];

    /**
     * Patterns are tried in order, and the first one whose patternMatchVariance score is below
     * 0.2F wins, so earlier rows take priority. If none matches, the shared NotFoundException is
     * thrown.
     */
    public static int findMatchingPattern(final int[] values, final int[][] patterns) throws NotFoundException {
        for (int i = 0; i < patterns.length; i++) {
            if (patternMatchVariance(values, patterns[i], 0.45F) < 0.2F) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Scans only the first values.length entries of bounds. The comparison is strict, so on a tie
     * the earlier index wins. For example, bounds {0.5, 0.2, 0.2} decrements values[1].
     */
    public static void decrementSmallest(final int[] values, final float[] bounds) {
        int targetIndex = 0;
        float lastVal = bounds[0];

        for (int i = 1; i < values.length; i++) {
            if (bounds[i] < lastVal) {
                lastVal = bounds[i];
                targetIndex = i;
            }
        }
        values[targetIndex]--;
    }

    /**
     * This mirrors decrementSmallest: the largest bound wins and a tie keeps the earlier index.
     * For example, bounds {0.3, 0.9, 0.9} increments values[1].
     */
    public static void incrementLargest(final int[] values, final float[] bounds) {
        int targetIndex = 0;
        float lastVal = bounds[0];

        for (int i = 1; i < values.length; i++) {
            if (bounds[i] > lastVal) {
                lastVal = bounds[i];
                targetIndex = i;
            }
        }
        values[targetIndex]++;
    }

    /**
     * Reads at least four entries. Example: {8, 2, 1, 1} gives total 10 and ratio 10/12 ≈ 0.833,
     * which is inside the range. Max 8 is below min 1 × 10, so the result is true.
     */
    public static boolean hasFinderRatio(final int[] values) {
        int total = values[0] + values[1];
        float ratio = (float) total / (total + values[2] + values[3]);
        if (!(ratio >= 0.7916667F) || !(ratio <= 0.89285713F)) {
            return false;
        } else {
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;

            for (int value : values) {
                if (value > max) {
                    max = value;
                }

                if (value < min) {
                    min = value;
                }
            }

            // The widest run must be under ten times the narrowest run.
            return max < min * 10;
        }
    }
}
