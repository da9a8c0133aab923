/*
 * Shows a scrollable form for editing the current user's profile and sends the edited values to
 * the server. When the window becomes visible, it shows a wait panel and requests the user by the
 * session nick, and onUser fills the fields from the reply. Saving, by the OK button or a soft
 * key, builds a UserInfo from the changed text and date fields, the gender and any chosen country,
 * and sends it; onBoolean handles the reply. The form listens to UserSession so a country change
 * there updates the country button, and it stops listening when closed.
 */
package unnamed;

import java.util.Date;

public final class ProfileEditForm extends TitledWindow implements PropertyListener, UserInfoCallback {

    private EditField nameField;
    private ComboBox sexChoice;
    /**
     * Country to send on save. It stays null until onUser loads one or a country property change
     * sets one, and while null no country is sent.
     */
    private Country selectedCountry;
    private ButtonWidget countryButton;
    private EditField cityField;
    private EditField birthdayField;
    /**
     * Date given to birthdayField at construction; saveProfile sends its time when the field
     * reports a change.
     */
    private Date birthday;
    private EditField phoneModelField;
    private EditField aboutField;
    /**
     * True for a first-time profile form. Such a form has no OK button and different soft keys,
     * and a successful save keeps it open until back is pressed.
     */
    private boolean isNewUser;
    private boolean saved;

    public ProfileEditForm(String title, boolean isNewUser) {
        super(title);
        this.isNewUser = isNewUser;

        Container formContainer = MenuFactory.createVerticalList();
        formContainer.setScrollable(true);

        Container nameRow = new ColumnContainer();
        Label label = new Label("_fname:");
        label.setAlign(20);
        nameRow.add(label);
        nameField = new EditField("");
        nameField.label = label;
        nameField.setAlign(33);
        nameField.setWidth(240);
        nameRow.add(nameField);
        formContainer.add(new Cell(nameRow));

        Container countryRow = new ColumnContainer();
        label = new Label("_cntry:");
        label.setAlign(20);
        countryRow.add(label);
        // Uses the session country's name when it has one, otherwise the placeholder text
        // _selectcountrybtnlabel.
        String countryText = UserSession.getCountry() != null && UserSession.getCountry().name != null
                ? UserSession.getCountry().name : "_selectcountrybtnlabel";
        countryButton = MenuFactory.createClickableButton(countryText, -1, -1);
        countryButton.setAlign(33);
        // Id 7 is what onItemEvent checks to open the country list screen; the OK button uses id
        // 0.
        countryButton.setId(7);
        countryRow.add(countryButton);
        formContainer.add(new Cell(countryRow));

        Container cityRow = new ColumnContainer();
        label = new Label("_city:");
        label.setAlign(20);
        cityRow.add(label);
        cityField = new EditField("");
        cityField.label = label;
        cityField.setAlign(33);
        cityField.setWidth(240);
        cityRow.add(cityField);
        formContainer.add(new Cell(cityRow));

        Container birthdayRow = new ColumnContainer();
        label = new Label("_bday:");
        label.setAlign(20);
        birthdayRow.add(label);
        // Pre-fills the birthday with the current time minus 568052352000 ms, about 6574.7 days or
        // 18 years.
        birthday = new Date(System.currentTimeMillis() - 568052352000L);
        birthdayField = new EditField(birthday);
        birthdayField.label = label;
        birthdayField.setAlign(33);
        birthdayField.setWidth(240);
        birthdayRow.add(birthdayField);
        formContainer.add(new Cell(birthdayRow));

        // Registered here and removed in onClosed. Until then every UserSession property change
        // reaches onPropertyChanged.
        UserSession.addListener(this);

        Container sexRow = new ColumnContainer();
        label = new Label("_sex:");
        label.setAlign(20);
        sexRow.add(label);
        sexChoice = MenuFactory.createComboBox(UserSession.genders);
        // Index 0 is the empty first entry of UserSession.genders, so a new form starts with no
        // gender shown. It still sends gender 0 on save, because saveProfile skips only index -1.
        sexChoice.setSelectedIndex(0);
        sexChoice.setAlign(33);
        sexChoice.setWidth(240);
        sexRow.add(sexChoice);
        formContainer.add(new Cell(sexRow));

        Container phoneRow = new ColumnContainer();
        label = new Label("_phnmdl:");
        label.setAlign(20);
        phoneRow.add(label);
        phoneModelField = new EditField("");
        phoneModelField.label = label;
        phoneModelField.setAlign(33);
        phoneModelField.setWidth(240);
        phoneRow.add(phoneModelField);
        formContainer.add(new Cell(phoneRow));

        Container aboutRow = new ColumnContainer();
        label = new Label("_abtme:");
        label.setAlign(20);
        aboutRow.add(label);
        aboutField = new EditField("");
        aboutField.label = label;
        aboutField.setAlign(33);
        aboutField.setWidth(240);
        aboutRow.add(aboutField);
        formContainer.add(new Cell(aboutRow));

        // Only an existing user's form gets an OK button; a new user saves through soft key event
        // 7.
        if (!isNewUser) {
            Component okButton = MenuFactory.createClickableButton("_ok", -1, -1);
            okButton.setId(0);
            okButton.setAlign(3);
            formContainer.add(new Cell(okButton));
        }

        // -21 for a new user, -12 otherwise; the same value goes to both the toolbar and
        // addLabeledItem.
        int softKeys = isNewUser ? -21 : -12;
        MenuFactory.getToolbar(softKeys);
        addLabeledItem(formContainer, title, 13, softKeys, true);
    }

    protected final void onSelect(int key) {}

    protected final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Runs on every show, not only the first, so each time the form reappears it asks again
        // and onUser refills the fields.
        if (visible) {
            WindowManager.showWaitPanel(AppConfig.sendingKey, this);
            UserInfoService.requestUserByName(UserSession.getNick(), this);
        }
    }

    public final void onItemEvent(int eventType, Component menu, Component item) {
        super.onItemEvent(eventType, menu, item);
        switch (eventType) {
            // Event 1 with item id 7 opens the country list screen, and id 0 saves; event 7 saves
            // as well.
            case 1:
                if (item.getId() == 7) {
                    GameService.openScreen(GameService.SCREEN_COUNTRY_LIST);
                } else if (item.getId() == 0) {
                    saveProfile();
                }
                break;
            case 7:
                saveProfile();
                break;
            case 8:
                // Back closes the form; only a new user's form after a save has succeeded closes with
                // state 1, which the owner reads as a change.
                if (isNewUser && saved) {
                    setState(1);
                } else {
                    setState(0);
                }
        }
    }

    /**
     * Shows the wait panel before sending; onBoolean closes it when the reply arrives.
     */
    private void saveProfile() {
        WindowManager.showWaitPanel(AppConfig.sendingKey, this);
        UserInfo profile = new UserInfo();
        // Text fields are copied only when isChanged reports an edit, so untouched fields are left
        // as new UserInfo() made them.
        if (nameField.isChanged()) {
            profile.name = nameField.input.getValue();
        }
        if (birthdayField.isChanged()) {
            // Sends this form's birthday Date as a Long of milliseconds.
            profile.birthday = new Long(birthday.getTime());
        }
        // Gender is sent whenever an entry is selected, whether or not the user changed it.
        if (sexChoice.selectedIndex != -1) {
            profile.gender = sexChoice.selectedIndex;
        }
        // Name and code go together, and only when a country has been chosen or loaded.
        if (selectedCountry != null) {
            profile.country = selectedCountry.name;
            profile.countryCode = selectedCountry.code;
        }
        if (cityField.isChanged()) {
            profile.city = cityField.input.getValue();
        }
        if (phoneModelField.isChanged()) {
            profile.phoneModel = phoneModelField.input.getValue();
        }
        if (aboutField.isChanged()) {
            profile.about = aboutField.input.getValue();
        }
        UserInfoService.sendUserInfo(profile, this);
    }

    public final void onStrings(String[] strings, int requestId) {}

    /**
     * The wait panel closes even when profile is null; the fields then keep their previous
     * contents.
     */
    public final void onUser(UserInfo profile, int requestId) {
        synchronized (Input.getLock()) {
            WindowManager.closeWaitPanel();
            if (profile != null) {
                nameField.setValue(profile.name);
                if (profile.birthday != null) {
                    EditField field = birthdayField;
                    long time = profile.birthday.longValue();
                    // Only a field with input constraints 32 and a non-null date takes the loaded
                    // time. It is written into field.date and the field is marked changed;
                    // otherwise a warning is logged and the birthday is left as it was.
                    if (field.input.getConstraints() == 32 && field.date != null) {
                        field.date.setTime(time);
                        field.changed = true;
                        field.setValue("");
                    } else {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("Can't set date for EditText component: ");
                        buffer.append("getConstraints()=").append(field.input.getConstraints());
                        buffer.append(" date=").append(field.date);
                        AppContext.getLogger().warn(buffer.toString());
                    }
                }
                // The loaded gender is used directly as the combo index, the same index
                // saveProfile sends back as gender.
                sexChoice.setSelectedIndex(profile.gender);
                // A country is taken from the profile only when both name and code are present;
                // otherwise selectedCountry keeps its earlier value.
                if (profile.country != null && profile.countryCode != null) {
                    // Country built from the loaded name and code only, with an empty phone
                    // pattern and max length 0.
                    selectedCountry = new Country(profile.country, profile.countryCode, "", new Integer(0));
                    setCountry(selectedCountry);
                }
                cityField.setValue(profile.city);
                phoneModelField.setValue(profile.phoneModel);
                aboutField.setValue(profile.about);
            }
        }
    }

    /**
     * A null result counts as failure for a new user.
     */
    public final void onBoolean(Boolean result, int requestId) {
        synchronized (Input.getLock()) {
            WindowManager.closeWaitPanel();
            // A new user's form stays open and shows an outcome pane. For an existing user, any
            // reply, success or not, closes the form with state 1.
            if (isNewUser) {
                if (result != null && result.booleanValue()) {
                    Country currentCountry = UserSession.getCountry();
                    // Pushes the chosen country to UserSession only when none is set or its name
                    // or code differs. That call also notifies this form through
                    // onPropertyChanged.
                    if (selectedCountry != null && (currentCountry == null ||
                            !currentCountry.name.equals(selectedCountry.name) ||
                            !currentCountry.code.equals(selectedCountry.code))) {
                        UserSession.setCountry(selectedCountry);
                    }
                    WindowManager.createOptionPane("_prflupdateok", "_prflupdateokmsg", null);
                    saved = true;
                } else {
                    WindowManager.createOptionPane("_prflupdateerr", "_prflupdateerrmsg", null);
                }
            } else {
                setState(1);
            }
        }
    }

    public final void onAccountChanged(int type, int total, Integer blocked) {}

    private void setCountry(Country country) {
        // A null country or one without a name is ignored, keeping the previous selection and
        // button label.
        if (country != null && country.name != null) {
            selectedCountry = country;
            countryButton.setWidth(0);
            countryButton.setLabel(country.name);
            countryButton.fitContent();
        }
    }

    public final void onPropertyChanged(String key, Object value) {
        if (key == "country") {
            setCountry((Country) value);
        }
    }

    /**
     * Unregisters from UserSession, balancing the addListener in the constructor.
     */
    protected final void onClosed() {
        UserSession.removeListener(this);
    }

    public final void onUsersChanged(UserSummary[] summaries) {}
}
