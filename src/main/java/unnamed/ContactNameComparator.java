package unnamed;

/**
 * Orders ContactEntry objects by name for Utils.sort.
 */
final class ContactNameComparator implements Comparator {

    public final int compare(Object o1, Object o2) {
        ContactEntry c1, c2;
        c1 = (ContactEntry) o1;
        c2 = (ContactEntry) o2;
        return Utils.textComparator.compare(c1.name, c2.name);
    }

}
