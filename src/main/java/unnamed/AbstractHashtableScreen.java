/*
 * Base for settings windows whose values live in one Hashtable shared by loading and saving.
 * loadScreen gets the table from createSettings, fills it through Preferences.load after
 * Input.openSettings, then passes it to applySettings. On action 7 each key is refreshed from
 * loadSetting, the table is written with Preferences.saveAll and handed to saveSettings, and the
 * state becomes 1. Action 8 only sets state 0. loadScreen must run before action 7, because
 * settings stays null until then.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbstractHashtableScreen extends TitledWindow {

    private Hashtable settings;

    public AbstractHashtableScreen() {
        MenuFactory.getToolbar(-21);

        setPadding(1, 10, 1, 10);
    }

    protected final void onSelect(int key) {
    }

    public final void loadScreen() {
        settings = createSettings();

        Input.openSettings();
        Preferences.load(settings);

        applySettings(settings);

    }

    protected abstract Hashtable createSettings();

    protected abstract Object loadSetting(String key);

    protected abstract void applySettings(Hashtable settings);

    /**
     * Saves all the settings after they were loaded by loadSetting().
     *
     * @param settings the settings loaded from them screen in a hashtable.
     */
    protected abstract void saveSettings(Hashtable settings);

    public void onItemEvent(int action, Component source, Component data) {
        switch (action) {

            case 7:

            // Only keys already in the table are refreshed, so a value loadSetting could give for
            // a key never added is not saved.
            Enumeration keys = settings.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // loadSetting must not return null here, since Hashtable.put throws
                // NullPointerException on a null value.
                settings.put(key, loadSetting(key));
            }

            Input.openSettings();
            Preferences.saveAll(Preferences.store, "1.0.0", settings, true);
            saveSettings(settings);

            setState(1);
            break;

            case 8:
            setState(0);
            break;
        }
    }

    protected static Boolean toBoolean(boolean b) {
        return b ? Boolean.TRUE : Boolean.FALSE;
    }

    public static CheckBoxWidget createCheckBox(String text) {
        CheckBoxWidget widget = new CheckBoxWidget(text);        
        widget.setAlign(6);
        widget.setAutoWrap(true);
        widget.setTransparent(true);
        widget.setTextColor(0xffffff);
        widget.setPadding(10, 0, 10, 0);
        widget.setChecked(false);        
        widget.setAlign(3);
        return widget;
    }

    protected static Container addItem(Container list, Component component) {
        list.add(new Cell(component));
        return list;
    }
}
