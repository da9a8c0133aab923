/*
 * Window that lists the resource languages with the current one focused; selecting applies the
 * focused language and closes window 310.
 */
package unnamed;

public final class LanguageScreen extends TitledWindow {

    public LanguageScreen() {
        String[] languages = Resources.getLanguageNames();
        ColumnContainer list = MenuFactory.createItemList(languages);

        for (int t = 0; t < languages.length; t++) {
            // The match ignores case; if no name matches, focusId keeps its earlier value.
            if (Strings.getCurrentLanguage().equalsIgnoreCase(languages[t])) {
                focusId = t;
            }
        }
        MenuFactory.getToolbar(-21);
        setPadding(1, 10, 1, 10);
        addLabeledItem(list, "_seleclang", 310, -21, true);

        relayoutHeight();
    }

    protected final void onSelect(int key) {
        Resources.setLanguage(getFocusedId());
        WindowManager.destroyWindow(310, true);
    }

    public final void onItemEvent(int action, Component source, Component data) {
        switch(action) {
            case 7:
            // No break, so action 7 falls through and closes the window after applying the
            // language.
            Resources.setLanguage(getFocusedId());

            case 8:
            WindowManager.destroyWindow(310, true);
            break;

        }
    }
}
