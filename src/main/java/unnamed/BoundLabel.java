/*
 * Label showing a fixed prefix followed by a UserSession property value. It registers with
 * UserSession when built and unregisters on removal or destroy.
 */
package unnamed;

final class BoundLabel extends Label implements PropertyListener {
  private String prefix;
  private String key;

  public BoundLabel(String prefixText, String valueText, String modelKey){
    super(prefixText + valueText);
    prefix = prefixText;
    key = modelKey;
    refreshLayout();
    UserSession.addListener(this);
  }

  public final void onPropertyChanged( String name, Object value) {
    // The key is compared with ==, so only that same String instance triggers an update, which is
    // applied under the Input lock.
    if (name == key){
      synchronized (Input.getLock()){
        setLabel(prefix + value);
      }
    }
  }

  protected final void onRemoved() {
    UserSession.removeListener(this);
    super.onRemoved();
  }

  protected final void onDestroy() {
    UserSession.removeListener(this);
  }

}
