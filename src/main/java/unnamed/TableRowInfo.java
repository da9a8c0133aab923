/*
 * Supplies the column layout, headers and cells for one row of the table list for the selected
 * game type. getColumnSizes fills static column positions, and createHeaderCell and createCell
 * compare column numbers against them, so the layout must be computed for the current game type
 * before cells are made. The "command" type has a fixed two-column layout and skips the static
 * fields. describeTable builds a one-line summary of seated players and optional table settings.
 */
package unnamed;

final class TableRowInfo extends TableRowBase
{
  // Column positions depend on the selected game type and are set by getColumnSizes()
  private static int columnCount;
  private static int betColumn;
  private static int timeColumn;
  private static int playersColumn;
  private static int extraColumn;
  
  /**
   * Creates new instance of TableRowInfo
   */
  public TableRowInfo(TableListScreen owner) {}
  
  public final int[] getColumnSizes()
  {
    // "command" gets two columns: a flexible -200 width and edgeColumnWidth.
    if (TableManager.selectedGameType.equals("command"))
    {
      int[] sizes;
      (sizes = new int[2])[0] = -200;
      sizes[1] = edgeColumnWidth;
      return sizes;
    }
    if (TableManager.selectedGameType.equals("ordinary"))
    {
      columnCount = 3;
      // -1 matches no column index in the layout, so "ordinary" tables get no bet header or bet
      // cell.
      betColumn = -1;
      timeColumn = 2;
      playersColumn = 3;
      extraColumn = 4;
    } else
    {
      columnCount = 4;
      betColumn = 2;
      timeColumn = 3;
      playersColumn = 4;
      extraColumn = 5;
    }
    int[] sizes;
    (sizes = new int[columnCount + 2])[0] = edgeColumnWidth;
    sizes[1] = -20;
    for (int i = 2; i <= columnCount; i++) {
      sizes[i] = -200;
    }
    sizes[columnCount + 1] = edgeColumnWidth;
    return sizes;
  }
  
  public final Component createHeaderCell(int column)
  {
    TextStyle font = Resources.getFont(0);
    Component localObject = null;
    // For "command" only column 0 gets a header; every other column returns null.
    if (TableManager.selectedGameType.equals("command")) {
      switch (column)
      {
      case 0: 
        localObject = TableRowBase.createHeaderLabel(font, "_table");
      }
    } else if (column == 1)
    {
      localObject = TableRowBase.createHeaderLabel(font, "_table");
    } else if (column == betColumn)
    {
      // The bet column's header depends on TableManager.isMoneyGame; columns 0 and extraColumn get
      // no header.
      if (TableManager.isMoneyGame()) {
        localObject = TableRowBase.createHeaderLabel(font, "_bet");
      } else {
        localObject = TableRowBase.createHeaderLabel(font, "_rating");
      }
    } else if (column == timeColumn)
    {
      localObject = TableRowBase.createHeaderLabel(font, "_time");
    } else if (column == playersColumn) {
      localObject = TableRowBase.createHeaderLabel(font, "_players");
    }
    return localObject;
  }
  
  public final String describeTable(TableInfo info)
  {
    StringBuffer text = new StringBuffer();
    StringBuffer names = new StringBuffer();
    int playerCount = 0;
    // Only seats whose detail has a non-empty name count, e.g. names p1, a null detail and p2 give
    // "_players: p1 p2" with a count of 2.
    for (int k = 0; k < info.seats.length; k++) {
      if ((info.seats[k].detail != null) && (info.seats[k].detail.name != null) && (info.seats[k].detail.name.length() > 0))
      {
        names.append(info.seats[k].detail.name);
        names.append(" ");
        playerCount++;
      }
    }
    // With no named player the text reads "_empty" instead of a player list.
    if (playerCount == 0) {
      text.append("_empty");
    } else {
      text.append("_players: ").append(names.toString().trim());
    }
    Object localObject;
    // Each setting is appended only when the table's settings contain it, each one prefixed with
    // "; ".
    if ((localObject = ProfileUtil.getIntAttrAlt(info.settings, "minplayers")) != null) {
      text.append("; _minplayers: ").append(localObject);
    }
    if ((localObject = ProfileUtil.getIntAttrAlt(info.settings, "maxplayers")) != null) {
      text.append("; _maxplayers: ").append(localObject);
    }
    if ((localObject = ProfileUtil.getBooleanAttr(info.settings, "1001points")) != null) {
      if (((Boolean)localObject).booleanValue()) {
        text.append("; _c1001: _yes");
      } else {
        text.append("; _c1001: _no");
      }
    }
    if ((localObject = ProfileUtil.getBooleanAttr(info.settings, "redealing")) != null) {
      if (((Boolean)localObject).booleanValue()) {
        text.append("; _credealing: _yes");
      } else {
        text.append("; _credealing: _no");
      }
    }
    if ((localObject = ProfileUtil.getBooleanAttr(info.settings, "goldset")) != null) {
      if (((Boolean)localObject).booleanValue()) {
        text.append("; _cgoldset: _yes");
      } else {
        text.append("; _cgoldset: _no");
      }
    }
    if (TableManager.selectedGameType.equals("command"))
    {
      text.append("; _match ");
      // A missing match count and a count of 0 both show as "-".
      if (((localObject = ProfileUtil.getMatches(info.settings)) != null) && (((Integer)localObject).intValue() != 0)) {
        text.append("_to " + localObject);
      } else {
        text.append("-");
      }
      text.append("; _time ");
      text.append(ProfileUtil.formatTimes(info.settings));
    }
    return text.toString();
  }
  
  public final Component createCell(TableInfo info, int column)
  {
    Label label = new Label((byte) 0);
    label.setFont(Resources.getFont(1));
    label.setAlign(6);
    // In the "command" layout, column 0 is the title and column 1 is delegated to the base class
    // as column 5.
    if (TableManager.selectedGameType.equals("command")) {
      switch (column)
      {
      case 0: 
        label.setLabel(info.title);
        return label;
      case 1: 
        return super.createCell(info, 5);
      }
    }
    if (column == 1)
    {
      label.setLabel(info.title);
    }
    else if (column == betColumn)
    {
      ServiceBundle settings = info.settings;
      String kind;
      Integer value;
      // The bet cell shows minrating for rating games and stake for jagmoney or chips games,
      // "ERROR" when that value is missing, "-" for ordinary games and an empty string for any
      // other type.
      if ((kind = ProfileUtil.getGameType(settings)).equals("rating"))
      {
        if ((value = ProfileUtil.getIntAttr(settings, "minrating")) != null) {
          kind = String.valueOf(value.intValue());
        } else {
          kind = "ERROR";
        }
      }
      else if ((kind.equals("jagmoney")) || (kind.equals("chips")))
      {
        if ((value = ProfileUtil.getIntAttr(settings, "stake")) != null) {
          kind = String.valueOf(value.intValue());
        } else {
          kind = "ERROR";
        }
      }
      else if (kind.equals("ordinary")) {
        kind = "-";
      } else {
        kind = "";
      }
      label.setLabel(kind);
    }
    else if (column == timeColumn)
    {
      label.setLabel(ProfileUtil.formatTimes(info.settings));
    }
    else if (column == playersColumn)
    {
      // Shows occupied over total seats, e.g. capacity 4 with 1 free seat gives "3/4".
      label.setLabel(info.capacity.intValue() - info.freeSeats.intValue() + "/" + info.capacity);
    }
    else
    {
      // The extra column is drawn by the base class as column 5; any other unmatched column, such
      // as 0, goes to the base class with its own index.
      if (column == extraColumn) {
        return super.createCell(info, 5);
      }
      return super.createCell(info, column);
    }
    return label;
  }
}
