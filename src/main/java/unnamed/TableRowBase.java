package unnamed;

/**
 * Cell factory of one lobby table row: subclasses give the column layout, the header and the
 * content cells; the base draws the two edge columns (0 leading, 5 trailing) with the table's
 * status marks.
 */
abstract class TableRowBase
{
  /** Width of the two edge columns. */
  static int edgeColumnWidth = 12;

  public abstract int[] getColumnSizes();

  public abstract Component createHeaderCell(int column);

  /** Text shown in the status line for the focused row. */
  public abstract String describeTable(TableInfo info);

  static Component createHeaderLabel(TextStyle font, String key)
  {
    Label label = new Label(key);
    label.setFont(font);
    return label;
  }

  /**
   * Edge cells: the leading one marks a password-protected table ("*"), the trailing one a table
   * whose game is running (">"); any other column stays empty.
   */
  public Component createCell(TableInfo info, int column)
  {
    String mark = "";
    // Column 0 is marked only when the settings' access is "protected". Column 5 is marked only
    // when running is true; a null running gives no mark.
    if (column == 0 && "protected".equals(ProfileUtil.getStringAttr(info.settings, "access")))
    {
      mark = "*";
    }
    else if (column == 5 && info.running != null && info.running.booleanValue())
    {
      mark = ">";
    }
    // Unmarked columns still get an empty label, so every cell exists.
    Label label = new Label(mark);
    label.setFont(Resources.getFont(1));
    return label;
  }
}
