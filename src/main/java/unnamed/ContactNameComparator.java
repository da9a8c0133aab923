package unnamed;

/**
 * Orders ContactEntry objects by name for SortHelper.sort.
 */
final class ContactNameComparator implements ItemComparator {

    public final int compare(Object o1, Object o2) {
        ContactEntry c1, c2;
        c1 = (ContactEntry) o1;
        c2 = (ContactEntry) o2;
        return SortHelper.stringComparator.compare(c1.name, c2.name);
    }

}
