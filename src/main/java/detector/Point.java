/*
 * Immutable integer coordinate pair whose equality compares both coordinates.
 */
package detector;

public class Point {
    public final int posX;
    public final int posY;

    public Point(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (!(obj instanceof Point)) {
            return false;
        } else {
            Point point = (Point) obj;
            return this.posX == point.posX && this.posY == point.posY;
        }
    }

    @Override
    public final int hashCode() {
        // XOR of the coordinates, so (1,2) and (2,1) both hash to 3 while comparing unequal.
        return this.posX ^ this.posY;
    }

    @Override
    public final String toString() {
        // Prints as x(y), for example 3(7) for posX 3 and posY 7.
        return this.posX + "(" + this.posY + ")";
    }
}
