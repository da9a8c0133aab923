/*
 * Pairs a registered window with its listener and the state WindowManager keeps for it: the
 * stacked flag, transitions, centring and overlay link. The static builders each create a labelled
 * row or a button. The three row builders wrap their widgets in a Cell, add it to the given
 * container and return the EditField so the caller can read its text later.
 */
package unnamed;

public final class WindowDescriptor {
  TitledWindow window;
  ItemEventListener listener;
  boolean stacked;
  int transition;
  /**
   * Holds the first effect ever applied, or -1 until then; WindowManager reverses it to pick the
   * effect for a window revealed after this one closes.
   */
  int savedTransition;
  boolean centered;
  /**
   * The window that was shown over or kept above this one. When that window is destroyed from the
   * top, every descriptor pointing to it is shown again.
   */
  WindowDescriptor overlayParent;

  public WindowDescriptor(TitledWindow window, ItemEventListener listener){
    this.transition = 8;
    this.savedTransition = -1;
    this.centered = false;
    this.window = window;
    this.listener = listener;
    this.window.closeEffect = this.transition;
  }

  /**
   * An effect of -1 changes nothing. Only the first real effect is saved and copied to
   * closeEffect; later calls update only transition. Example: calling with 16 then 8 leaves
   * savedTransition and closeEffect at 16 and transition at 8.
   */
  public final void applyTransition(int transition){
    if (transition != -1) {
      if (savedTransition == -1){
        savedTransition = transition;
        window.closeEffect = transition;
      }
      this.transition = transition;
    }
  }

  public WindowDescriptor(){
  }

  public static EditField buildNamedField(Container container, String fieldName){
    Container rowPanel = new ColumnContainer();
    StaticText labelText = new StaticText(fieldName);

    Panel fieldRow = new Panel();
    fieldRow.setWordWrap(false);
    fieldRow.setAlign(33);
    Label plusLabel = new Label("+");

    plusLabel.setAlign(10);

    // The field starts with the stored login and is limited to 15 characters.
    String playerName = Credentials.getLogin();
    // An empty default name falls back to the country's phone prefix, or to an empty string.
    if ((playerName == null) || playerName.length() == 0) {
      Country country = UserSession.getCountry();
      playerName = (country != null) && country.pattern != null ? country.pattern : "";
    }

    EditField editField = new EditField(playerName);
    editField.setAlign(6);
    editField.setMaxSize(15);
    editField.label = labelText;
    // Subtracting the "+" label's width keeps the whole row at 288 pixels.
    editField.setWidth(288 - plusLabel.getWidth());

    editField.setConstraints(3);

    fieldRow.add(plusLabel);
    fieldRow.add(editField);

    rowPanel.add(labelText);
    rowPanel.add(fieldRow);

    Cell cell = new Cell(rowPanel);
    container.add(cell);

    return editField;
  }

  public static EditField buildTextFieldRow(Container container, String labelText){
    StaticText label = new StaticText(labelText);
    EditField field = new EditField("");
    field.label = label;
    field.setAlign(3);
    field.setMaxSize(10);
    field.setSelectable(false);
    // The field is made ten font heights wide, as NickNameScreen's nick field.
    field.setMaxPixelWidth(field.getFont().getHeight()*10);
    Container panel = new ColumnContainer();
    panel.add(label);
    panel.add(field);
    Cell fieldCell = new Cell(panel);
    fieldCell.setPadding(1, 1, 1, 2);
    container.add(fieldCell);
    return field;
  }

  public static EditField buildPasswordRow(Container container){
    Container rowPanel = new ColumnContainer();
    Label passwordLabel = new Label("_passlabel:");
    passwordLabel.setAlign(20);
    rowPanel.add(passwordLabel);

    // The password field starts with the stored password and holds at most 10 characters.
    EditField passwordField = new EditField(Credentials.getPassword());
    passwordField.setAlign(33);
    passwordField.setWidth(240);
    passwordField.setMaxSize(10);
    passwordField.setConstraints(65536);
    passwordField.label = passwordLabel;

    rowPanel.add(passwordField);

    Cell cell = new Cell(rowPanel);
    container.add(cell);
    return passwordField;
  }

  /**
   * The button takes the given action id as its component id, which is what listeners see as the
   * event source's id.
   */
  public static ButtonWidget createButton(String caption, int actionId){
    final ButtonWidget okButton = MenuFactory.createClickableButton(caption, -1, -1);
    okButton.setId(actionId);
    okButton.setAlign(3);
    return okButton;
  }
}
