/*
 * A settings screen with one checkbox stored under the key "light". createSettings supplies false
 * as the default, applySettings copies a stored value into the checkbox, loadSetting reads the
 * checkbox back for that key, and saveSettings acts on the value through Backlight.
 */
package unnamed;

import java.util.Hashtable;

final public class LightScreen extends AbstractHashtableScreen {

    private CheckBoxWidget lightSetting;

    public LightScreen() {
        ColumnContainer container = MenuFactory.createVerticalList();
        lightSetting = createCheckBox("_lght");
        addItem(container, lightSetting);
        addLabeledItem(container, "_lght", 350, -21, true);
        loadScreen();
        relayout();
    }

    protected final void applySettings(Hashtable settings) {
        lightSetting.setChecked((Boolean) settings.get("light"));
    }

    protected final Hashtable createSettings() {
        Hashtable settings = new Hashtable();
        settings.put("light", Boolean.FALSE);
        return settings;
    }

    protected final Object loadSetting(String id) {
        if (id.equals("light")) {
            // Any key other than "light" yields null.
            return AbstractHashtableScreen.toBoolean(lightSetting.isChecked());
        }
        return null;
    }

    protected final void saveSettings(Hashtable settings) {
        // A false value stops the backlight through its shared instance; a true value only obtains
        // that instance.
        if (((Boolean) settings.get("light")).booleanValue()) {
            Backlight.getInstance();
            return;
        }
        Backlight.getInstance().stop();
    }
}
