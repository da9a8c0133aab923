/*
 * Listener that WindowManager installs on each window it registers. It finds the window's
 * descriptor, destroys the window on event type 2, then forwards the event to the caller's
 * listener.
 */
package unnamed;

final class DefaultWindowListener implements ItemEventListener {

  public DefaultWindowListener(){
    super();
  }

  public final void onItemEvent( int eventType, Component sourceItem, Component sourceWindow) {
    if ( sourceWindow != null ) {
      // The listener is read before the destroy because destroying removes the descriptor from the
      // stack.
      ItemEventListener listener = null;
      WindowDescriptor windowDescriptor = WindowManager.findDescriptor((TitledWindow) sourceItem);
      if ( windowDescriptor != null ) {
        listener = windowDescriptor.listener;
      }

      if ( eventType == 2 ) {
        WindowManager.destroyWindowById( sourceWindow.getId(), false, true );
      }

      if (listener != null){
        listener.onItemEvent( eventType, sourceWindow, sourceWindow);
      }
    }
  }
}
