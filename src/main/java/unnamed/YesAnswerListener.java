/*
 * Resets GameService when an item event of type 2 arrives; every other event type is ignored.
 */
package unnamed;

final class YesAnswerListener implements ItemEventListener {

    public final void onItemEvent(final int eventType, final Component c, final Component d) {
        if (eventType == 2) {
            // reset state
            GameService.reset();
        }
    }
}
