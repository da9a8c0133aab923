package unnamed;

// country selection screen
public final class CountrySelectScreen extends TitledWindow {

    private Country[] countries;
    // selected country
    public Country selectedCountry = null;

    // country selection screen dialog
    public CountrySelectScreen(final Country[] countryList) {
        // store reference to countries
        countries = countryList;

        // get country names from list
        // Names follow the same index order as countries, so the focused item index also indexes
        // the array.
        String[] names = new String[countryList.length];
        for (int i = 0; i < countryList.length; i++) {
            names[i] = countryList[i].name;
        }

        // create parent list with items
        ColumnContainer parent = MenuFactory.createItemList(names);

        // focus the current country
        if (UserSession.getCountry() != null) {
            for (int i = 0; i < countries.length; i++) {
                // Codes match without regard to case. When no code matches, focus keeps its
                // default.
                if (countries[i].code.equalsIgnoreCase(UserSession.getCountry().code)) {
                    focusId = i;
                    break;
                }
            }
        }

        MenuFactory.getToolbar(-11);

        // add dialog container
        addLabeledItem(parent, "_selectcountryscreencaption", 15, -11, true);
    }

    protected final void onSelect(int commandId) {
        // set selected country
        selectedCountry = countries[getFocusedId()];

        // done
        setState(1);
    }

    public final void onItemEvent(int eventType, Component component, Component item) {
        super.onItemEvent(eventType, component, item);

        switch (eventType) {
            case 7:
                // Event type 7 selects the focused country just as onSelect does.
                onSelect(getFocusedId());
                break;
            case 8:
                // clear selection
                selectedCountry = null;
                setState(0);
                break;
            default:
                break;
        }
    }
}
