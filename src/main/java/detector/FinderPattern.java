package detector;

import com.google.zxing.ResultPoint;

public final class FinderPattern {
    public final int index;
    public final int[] stateCounts;
    public final ResultPoint[] resultPoints;

    /**
     * stateCounts is kept without copying, so later changes made by the caller show here. Both points
     * share the row y.
     */
    public FinderPattern(final int index, final int[] stateCounts, final int x1, final int x2, final int y) {
        this.index = index;
        this.stateCounts = stateCounts;
        this.resultPoints = new ResultPoint[]{new ResultPoint(x1, y), new ResultPoint(x2, y)};
    }

    /**
     * Identity is the index alone. Points and counts are ignored by equals and hashCode.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof FinderPattern)) {
            return false;
        } else {
            return this.index == ((FinderPattern) obj).index;
        }
    }

    @Override
    public final int hashCode() {
        return this.index;
    }
}
