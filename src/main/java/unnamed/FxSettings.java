/*
 * Settings screen for one effects mode, with checkboxes for move, message and event effects and,
 * in mode 1 only, a four-step volume combo box. Its table keys carry the mode number as a prefix,
 * so each mode keeps its own values. applySettings and loadSetting move values between that table
 * and the widgets, and picking a volume previews it at once through onItemEvent.
 */
package unnamed;

import java.util.Hashtable;

public final class FxSettings extends AbstractHashtableScreen {
  private int mode;
  private CheckBoxWidget moveItem;
  private CheckBoxWidget msgItem;
  private CheckBoxWidget eventItem;
  private ComboBox volumeSlider;

  public FxSettings(int mode) {
    this.mode = mode;

    ColumnContainer container = MenuFactory.createVerticalList();

    moveItem = createCheckBox("_fxmove");
    msgItem = createCheckBox("_fxmsg");
    eventItem = createCheckBox("_fxevent");

    // Only mode 1 creates volumeSlider, so every other use of it is guarded by the same mode == 1
    // check.
    if (mode == 1) {
      volumeSlider = MenuFactory.createComboBox(new String[] {
        "_voloff", "_volmin", "_volmed", "_volhi"
      });
      volumeSlider.setWidth(240);
      volumeSlider.setAlign(3);

      container.add(new Cell(new Component[] {
        MenuFactory.createWhiteLabel("_vollvltext:"), volumeSlider
      }));
    }

    addItem(container, moveItem);
    addItem(container, msgItem);
    addItem(container, eventItem);

    // Any mode other than 1 or 2 keeps the "???" caption.
    String caption = "???";
    switch (mode) {
    case 1:
      caption = "_snd";
      break;
    case 2:
      caption = "_vbr";
      break;
    }

    addLabeledItem(container, caption, 301, -21, true);

    loadScreen();
    relayout();
  }

  public void onItemEvent(int event, Component source, Component item) {
    super.onItemEvent(event, source, item);

    switch (event) {
    case 9:
      if (item == volumeSlider) {
        int index = volumeSlider.selectedIndex;
        // Previews the new level straight away. An index of 0 means off, so there is no preview
        // sound.
        SoundSettings.setVolumeLevel(index, false);
        if (index != 0) {
          SoundPlayer.playSound(2);
        }
      }
      break;
    }
  }

  protected void onClosed() {
    // When state is 0, the level that SoundSettings reports is passed back to setVolumeLevel with
    // the same false flag the preview uses.
    if (state == 0) {
      SoundSettings.setVolumeLevel(SoundSettings.getVolumeLevel(), false);
    }
  }

  protected void applySettings(Hashtable settings) {
    moveItem.setChecked(
        (Boolean) settings.get(mode + "fxmove"));

    msgItem.setChecked(
        (Boolean) settings.get(mode + "fxmsg"));

    eventItem.setChecked(
        (Boolean) settings.get(mode + "fxevent"));

    if (mode == 1) {
      volumeSlider.setSelectedIndex(
          ((Integer) settings.get("fxsndvollvl")).intValue());
    }
  }

  protected void saveSettings(Hashtable settings) {
  }

  protected Hashtable createSettings() {
    Hashtable settings = new Hashtable();
    // Keys are the mode number followed by the name, so mode 2 gives "2fxmove"; all three effects
    // default to TRUE.
    settings.put(mode + "fxmove", Boolean.TRUE);
    settings.put(mode + "fxmsg", Boolean.TRUE);
    settings.put(mode + "fxevent", Boolean.TRUE);
    if (mode == 1) {
      // The volume default is the current level, boxed as an Integer because applySettings casts
      // this entry back to Integer.
      settings.put("fxsndvollvl", new Integer(SoundSettings.getVolumeLevel()));
    }
    return settings;
  }

  protected Object loadSetting(String key) {
    if (key.equals(mode + "fxmove")) {
      return toBoolean(moveItem.isChecked());
    }
    if (key.equals(mode + "fxmsg")) {
      return toBoolean(msgItem.isChecked());
    }
    if (key.equals(mode + "fxevent")) {
      return toBoolean(eventItem.isChecked());
    }
    // Outside mode 1 the volume key, like any unknown key, yields null.
    if (mode == 1) {
      if (key.equals("fxsndvollvl")) {
        return new Integer(volumeSlider.selectedIndex);
      }
      return null;
    }
    return null;
  }
}
