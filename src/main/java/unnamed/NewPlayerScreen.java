/*
 * Builds the new-player form: a login field, a country label with a change button, a captcha
 * answer field, and a captcha image with a refresh button. The country comes from UserSession, and
 * this screen listens to UserSession. A later "country" property change rewrites the label, seeds
 * the login with the digits of the country pattern and caps its length. Each time the window
 * becomes visible, and after most statuses, a captcha is requested, and setCaptcha later fills in
 * the image and label. Item events route by button id or by child window state to handleCommand.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class NewPlayerScreen extends TitledWindow implements CaptchaReceiver, StatusCallback, PropertyListener {

    private ButtonWidget changeButton;
    private EditField loginField;
    private CaptchaImage captchaImage;
    private Label captchaLabel;
    private EditField captchaInput;
    private StaticText countryLabel;

    public NewPlayerScreen() {
        MenuFactory.getToolbar(-11);

        // create dialog list
        ColumnContainer loginItems = MenuFactory.createVerticalList();

        loginField = WindowDescriptor.buildNamedField(loginItems, "_logininfo");

        Container container = new ColumnContainer();

        // Starts empty; showCountry(null) below fills it from UserSession.
        countryLabel = new StaticText("");
        countryLabel.setAlign(20);
        container.add(countryLabel);

        changeButton = MenuFactory.createClickableButton("_change", -1, -1);
        changeButton.setAlign(33);
        // Id 7 makes handleCommand open the country list screen.
        changeButton.setId(7);

        container.add(changeButton);
        loginItems.add(new Cell(container));

        // Runs before this screen is added as a UserSession listener, so the first text comes
        // straight from UserSession; onClosed removes the listener again.
        showCountry(null);

        // add listeners
        UserSession.addListener(this);

        container = new ColumnContainer();

        captchaLabel = new StaticText("_captcha");
        captchaLabel.setAlign(20);

        container.add(captchaLabel);

        captchaInput = new EditField("");
        captchaInput.setConstraints(3);
        captchaInput.label = captchaLabel;
        captchaInput.setAlign(33);
        captchaInput.setWidth(240);

        container.add(captchaInput);

        loginItems.add(new Cell(container));
        container = new ColumnContainer();

        captchaImage = new CaptchaImage();
        captchaImage.setAlign(3);
        captchaImage.setWidth(120);
        captchaImage.setHeight(60);

        container.add(captchaImage);

        Component refreshButton = MenuFactory.createClickableButton("_rfrsh", -1, -1);
        refreshButton.setId(1);
        refreshButton.setAlign(3);

        container.add(refreshButton);

        loginItems.add(new Cell(container));

        // build dialog
        loginItems.setPadding(loginItems.getX(), UiSettings.getPadding(), loginItems.getWidth(),
                loginItems.getHeight());
        addLabeledItem(loginItems, "_newpl", 12, -11, true);
    }

    protected final void onSelect(int commandId) {
    }

    /**
     * Id 1 refreshes the captcha and id 2 asks for the SMS code. Id 6 is deliberately ignored, and
     * id 7 opens the country chooser.
     */
    private void handleCommand(int command) {
        switch (command) {
            case 1:
                refreshCaptcha();
                break;
            case 2:
                requestSmsCode();
                break;
            case 6:
                break;
            case 7:
                GameService.openScreen(GameService.SCREEN_COUNTRY_LIST);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches item events.
     *
     * @param eventType {@inheritDoc}
     * @param component {@inheritDoc}
     * @param item      {@inheritDoc}
     */
    public final void onItemEvent(int eventType, Component component, Component item) {
        super.onItemEvent(eventType, component, item);

        switch (eventType) {
            case 1:
                // Button ids from event 1 and child window states from event 2 share the same
                // command numbers.
                handleCommand(item.getId());
                break;
            case 2:
                handleCommand(((TitledWindow) item).state);
                break;
            case 7:
                requestSmsCode();
                break;
            case 8:
                setState(0);
                break;
            default:
                break;
        }
    }

    private void requestSmsCode() {
        // Passes this screen as the StatusCallback that handleStatus implements.
        GameService.requestSmsCode(loginField.input.getValue(), captchaInput.input.getValue(), this);
    }

    private void showCountry(Country country) {
        // A null argument means the session country is used. If the session has none either, a
        // local Country is built, so country is never null below.
        if (country == null) {
            country = UserSession.getCountry();
        }

        if (country == null) {
            country = new Country("_countrynotdefined", "", "", new Integer(0));
        }

        synchronized (Input.getLock()) {
            // set country name label
            countryLabel.setLabel("_cntry: " + country.name);

            // fill login with the digits of the country pattern
            StringBuffer digits = new StringBuffer();

            // Keeps only the digits of the pattern. For example, a pattern "+7 (###)" yields the
            // prefix "7", and a null pattern gives an empty prefix.
            if (country.pattern != null) {
                for (int i = 0; i < country.pattern.length(); i++) {
                    char c = country.pattern.charAt(i);

                    if ((c >= '0') && (c <= '9')) {
                        digits.append(c);
                    }
                }
            }

            String phonePrefix = digits.toString();

            // Any selection is cleared before setValue and restored afterwards, so a field that
            // had a selection keeps it after its value is replaced.
            boolean selected = loginField.hasSelection();

            //remove selection to perform set value
            if (selected) {
                loginField.input.clearSelection();
            }

            //set the field value
            loginField.setValue(phonePrefix);

            //restore selection
            if (selected) {
                loginField.restoreSelection();
            }

            int maxLength = 0;

            // limit phone number length
            if (country.maxLength != null) {
                // Negative limits clamp to 0, and 0 (also the result of a null maxLength) falls
                // back to 15. For example, 12 gives 12 and -3 gives 15.
                maxLength = Math.max(0, country.maxLength.intValue());
            }

            // no limit given: use the default
            if (maxLength == 0) {
                maxLength = 15;
            }
            // set maximum phone number length
            loginField.setMaxSize(maxLength);
        }

    }

    /**
     * {@inheritDoc}
     *
     * @see CaptchaReceiver#setCaptcha(javax.microedition.lcdui.Image,
     *      java.lang.String)
     */
    public final void setCaptcha(Image image, String text) {
        // Takes the same Input.getLock() as showCountry. The wait panel opened by refreshCaptcha
        // is closed first, a null text keeps the old label, and the typed answer is cleared for
        // the new image.
        synchronized (Input.getLock()) {
            WindowManager.closeWaitPanel();

            if (text != null) {
                captchaLabel.setLabel(text);
            }

            captchaImage.setImage(image);
            captchaInput.setValue("");
        }
    }

    private void refreshCaptcha() {
        boolean sent = GameService.requestCaptcha(this);

        // The wait panel opens only when requestCaptcha reports the request as sent, with this
        // screen as the panel's listener.
        if (sent) {
            WindowManager.showWaitPanel(AppConfig.sendingKey, this);
        }
    }

    public final void onPropertyChanged(String name, Object value) {
        // Only the "country" property is handled. Its value is cast to Country, and a null value
        // falls back to the session country inside showCountry.
        if (name == "country") {
            showCountry((Country) value);
        }
    }

    /**
     * Removes listeners.
     *
     * @see TitledWindow#onClosed()
     */
    protected final void onClosed() {
        UserSession.removeListener(this);
    }

    /**
     * Refreshes the captcha when the window becomes visible.
     *
     * @see TitledWindow#onVisibilityChanged(boolean)
     */
    protected final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            refreshCaptcha();
            GameService.openScreen(GameService.SCREEN_NEW_PLAYER);
        }
    }

    public final void handleStatus(StatusInfo message) {
        // A null status, or code 2 or 3, keeps the current captcha; any other code requests a new
        // one.
        if ((message == null)
                || (message.code == 3)
                || (message.code == 2)) {
            return;
        }
        refreshCaptcha();
    }
}
