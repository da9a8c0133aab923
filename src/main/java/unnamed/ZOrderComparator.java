/*
 * Sorts Rects by descending getZOrder, so z-order 5 comes before 2 because 2 - 5 is negative.
 */
package unnamed;

final class ZOrderComparator implements Comparator {

    public final int compare(final Object first, final Object second) {
        return ((Rect) second).getZOrder() - ((Rect) first).getZOrder();
    }

}
