package unnamed;

/**
 * Asks for the password of a protected table (window 107): OK enters the table with the typed
 * password (state 1), back closes with state 0.
 */
public class PasswordDialog extends TitledWindow {
  private final EditField field;
  private final Integer tableId;

  public PasswordDialog(int width, int height, String title, EditField field, Integer tableId) {
    super(width, height, title);
    this.field = field;
    this.tableId = tableId;
  }

  protected void onSelect(int id) {
  }

  public void onItemEvent(int event, Component source, Component item) {
    if (event == 7) {
      // The password is read when OK is pressed; the dialog closes with state 1 without waiting
      // for the server's answer.
      TableClient.requestEnterTable(tableId, field.input.getValue(), null, false, null);
      setState(1);
    } else if (event == 8) {
      setState(0);
    }
  }
}
