package unnamed;

/**
 * Orders ContactEntry objects by name for Utils.sort.
 */
final class ContactNameComparator implements Comparator {

    public final int compare(Object o1, Object o2) {
        ContactEntry first = (ContactEntry) o1;
        ContactEntry second = (ContactEntry) o2;
        return Utils.textComparator.compare(first.name, second.name);
    }

}
