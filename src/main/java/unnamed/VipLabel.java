package unnamed;

/**
 * Shows the VIP state of the current user ("GoldVip", "Vip" or nothing) and follows its changes.
 */
public class VipLabel extends Label implements PropertyListener {
  public VipLabel() {
    super("");
    update();
    UserSession.addListener(this);
  }

  private void update() {
    if (UserSession.hasVip("GoldVip")) {
      setLabel(" GoldVip");
    } else if (!UserSession.getVipMap().isEmpty()) {
      setLabel(" Vip");
    } else {
      setLabel("");
    }
  }

  public void onPropertyChanged(String name, Object value) {
    if ("vipexpiredtime".equals(name)) {
      // Updated under the input lock, as other UI changes are.
      synchronized (Input.getLock()) {
        update();
      }
    }
  }

  protected void onDestroy() {
    // Unregisters, so UserSession no longer calls a destroyed label.
    UserSession.removeListener(this);
  }
}
