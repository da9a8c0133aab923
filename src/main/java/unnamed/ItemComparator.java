/*
 * Orders ContactItems with online items first, then within each group by name label text using
 * Utils.textComparator.
 */
package unnamed;

final class ItemComparator implements Comparator {

	public final int compare(Object a, Object b) {
		ContactItem s = (ContactItem) a;
		ContactItem t = (ContactItem) b;
		
		if (s.online) {
			if (t.online) {
				return Utils.textComparator.compare(s.nameLabel.text, t.nameLabel.text);
			} else {
				return -1;
			}
		} else if (t.online) {
			return 1;
		} else {
			return Utils.textComparator.compare(s.nameLabel.text, t.nameLabel.text);
		}
	}
	
}
