/*
 * Settings screen with a window-animation checkbox and, only on devices with pointer events, a
 * tactile-feedback checkbox, each mirrored by a Boolean entry in a Hashtable. createSettings gives
 * the defaults, applySettings copies a table into the checkboxes, and loadSetting reads one
 * checkbox back by its key.
 */
package unnamed;

import java.util.Hashtable;

public final class AnimationSettings extends AbstractHashtableScreen {
  private CheckBoxWidget windowsItem;
  private CheckBoxWidget tactileItem;

  public AnimationSettings() {
    ColumnContainer form = MenuFactory.createVerticalList();

    windowsItem = createCheckBox("_anmwindows");
    addItem(form, windowsItem);

    // Without pointer events tactileItem stays null, so every later use of it sits behind this
    // same check.
    if (AppContext.hasPointerEvents()) {
      tactileItem = createCheckBox("_tactilefb");
      addItem(form, tactileItem);
    }

    addLabeledItem(form, "_guistgscaption", 351, -21, true);

    loadScreen();
    relayout();
  }

  protected Hashtable createSettings() {
    Hashtable table = new Hashtable();
    table.put("animatewindows", Boolean.FALSE);
    if (AppContext.hasPointerEvents()) {
      table.put("tactilefb", Boolean.FALSE);
    }
    return table;
  }

  protected void applySettings(Hashtable settings) {
    windowsItem.setChecked((Boolean) settings.get("animatewindows"));
    if (AppContext.hasPointerEvents()) {
      tactileItem.setChecked((Boolean) settings.get("tactilefb"));
    }
  }

  protected void saveSettings(Hashtable settings) {
  }

  protected Object loadSetting(String key) {
    if (key.equals("animatewindows")) {
      return toBoolean(windowsItem.isChecked());
    }
    if (key.equals("tactilefb")) {
      if (AppContext.hasPointerEvents()) {
        return toBoolean(tactileItem.isChecked());
      }
      // The tactile key still answers FALSE when there is no checkbox to read, while unknown keys
      // fall through to null.
      return Boolean.FALSE;
    }
    return null;
  }
}
