/*
 * Callback for item events raised by a menu or container.
 */
package unnamed;

public interface ItemEventListener {
	public void onItemEvent(int event, Component menu, Component item);
}
