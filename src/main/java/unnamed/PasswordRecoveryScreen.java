/*
 * Builds a recovery form with three parts: the login prefilled from Credentials.getPhone(), a
 * captcha image with a refresh button, and a captcha answer field. A first captcha is requested
 * during construction, and setCaptcha fills in the result. Event 7 sends the login and the answer
 * to GameService.requestSmsCode, item id 1 refreshes the captcha, and event 8 sets state 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PasswordRecoveryScreen extends TitledWindow implements CaptchaReceiver {

    private CaptchaImage captchaImage;
    private Label captchaLabel;
    private EditField captchaInput;
    private EditField loginInput;

    public PasswordRecoveryScreen() {
        ColumnContainer items = MenuFactory.createVerticalList();
        items.setFillWidth(true);

        StaticText text = new StaticText("_logininfo");

        items.add(text);

        Container row = new ColumnContainer();

        Label loginLabel = new Label("_loginlabel:");
        loginLabel.setAlign(20);

        row.add(loginLabel);

        loginInput = new EditField(Credentials.getPhone());
        // The length cap of 15 equals the default phone length NewPlayerScreen uses when a country
        // gives none.
        loginInput.setMaxSize(15);
        loginInput.setConstraints(3);
        loginInput.setHint("_logintitle");
        loginInput.setAlign(33);
        loginInput.setWidth(240);

        row.add(loginInput);

        items.add(new Cell(row));
        row = new ColumnContainer();

        captchaImage = new CaptchaImage();
        captchaImage.setAlign(3);
        captchaImage.setWidth(120);
        captchaImage.setHeight(60);

        row.add(captchaImage);

        Component refreshButton = MenuFactory.createClickableButton("_rfrsh", -1, -1);
        refreshButton.setId(1);
        refreshButton.setAlign(3);

        // add refresh button
        row.add(refreshButton);

        // add row to the container
        items.add(new Cell(row));

        // holds captcha items
        row = new ColumnContainer();

        // Starts without text; setCaptcha fills it when the captcha text is not null.
        captchaLabel = new StaticText();
        captchaLabel.setAlign(20);

        row.add(captchaLabel);

        captchaInput = new EditField("");
        captchaInput.setConstraints(3);
        captchaInput.label = captchaLabel;
        captchaInput.setAlign(33);
        captchaInput.setWidth(240);

        row.add(captchaInput);

        items.add(new Cell(row));

        MenuFactory.getToolbar(-11);

        setPadding(getX(), UiSettings.getPadding(), getWidth(), getHeight());
        addLabeledItem(items, "_recoverscrlabel", 18, -11, true);

        // refresh captcha
        refreshCaptcha();
    }

    protected final void onSelect(int commandId) {
    }

    public final void setCaptcha(Image image, String captchaText) {
        WindowManager.closeWaitPanel();

        // A null text keeps the label as it was. The answer field is cleared so that an old answer
        // is not sent with the new image.
        if (captchaText != null) {
            captchaLabel.setLabel(captchaText);
        }

        captchaImage.setImage(image);
        captchaInput.setValue("");
    }

    private void refreshCaptcha() {
        // The sending panel opens only when the captcha request actually went out.
        boolean sent = GameService.requestCaptcha(this);

        if (sent) {
            WindowManager.showWaitPanel(AppConfig.sendingKey, this);
        }
    }

    public final void onItemEvent(int eventType, Component component, Component item) {
        switch (eventType) {
            case 1:
                // Only the refresh button (id 1) is handled; other item ids are ignored.
                switch (item.getId()) {
                    case 1:
                        refreshCaptcha();
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // Passes null where NewPlayerScreen passes itself as the StatusCallback.
                GameService.requestSmsCode(loginInput.input.getValue(), captchaInput.input.getValue(), null);
                break;
            case 8:
                setState(0);
                break;
            default:
                break;
        }
    }
}
