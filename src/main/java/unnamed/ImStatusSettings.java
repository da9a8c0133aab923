/*
 * Settings screen with a single checkbox stored under Keys.STATUSES as a Boolean that defaults to
 * FALSE; applySettings sets the checkbox from a table and loadSetting reads it back, returning
 * null for any other key.
 */
package unnamed;

import java.util.Hashtable;

public final class ImStatusSettings extends AbstractHashtableScreen {
  private CheckBoxWidget statusesItem;

  public ImStatusSettings() {
    ColumnContainer form = MenuFactory.createVerticalList();

    statusesItem = createCheckBox("_imshowstatuses");
    addItem(form, statusesItem);

    addLabeledItem(form, "_chatstgscaption", 360, -21, true);

    loadScreen();
    relayout();
  }

  protected Hashtable createSettings() {
    Hashtable table = new Hashtable();
    table.put(Keys.STATUSES, Boolean.FALSE);
    return table;
  }

  protected void applySettings(Hashtable settings) {
    statusesItem.setChecked((Boolean) settings.get(Keys.STATUSES));
  }

  protected void saveSettings(Hashtable settings) {
  }

  protected Object loadSetting(String key) {
    if (key.equals(Keys.STATUSES)) {
      return toBoolean(statusesItem.isChecked());
    }
    return null;
  }
}
