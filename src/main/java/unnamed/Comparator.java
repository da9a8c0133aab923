package unnamed;

/**
 * Orders two objects: negative when a comes first, positive when b does, 0 when equal.
 */
public interface Comparator {

    /**
     * Only the sign of the result carries meaning.
     */
    int compare(Object a, Object b);
}
