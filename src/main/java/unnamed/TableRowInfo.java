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
  public TableRowInfo(TableListScreen paramScreen) {}
  
  public final int[] getColumnSizes()
  {
    // The "command" layout returns early and leaves the static column positions from the previous
    // non-command call in place; createHeaderCell and createCell branch on "command" before they
    // read them.
    if (TableManager.selectedGameType.equals("command"))
    {
      int[] arrayOfInt;
      (arrayOfInt = new int[2])[0] = -200;
      arrayOfInt[1] = edgeColumnWidth;
      return arrayOfInt;
    }
    if (TableManager.selectedGameType.equals("ordinary"))
    {
      // With betColumn = -1 no real index matches it, so "ordinary" tables show no bet or rating
      // column.
      columnCount = 3;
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
    int[] arrayOfInt;
    (arrayOfInt = new int[columnCount + 2])[0] = edgeColumnWidth;
    arrayOfInt[1] = -20;
    // Fills indexes 2..columnCount, so the last content column and extra column share the trailing
    // edge slot at columnCount + 1.
    for (int i = 2; i <= columnCount; i++) {
      arrayOfInt[i] = -200;
    }
    arrayOfInt[columnCount + 1] = edgeColumnWidth;
    return arrayOfInt;
  }
  
  public final Component createHeaderCell(int paramInt)
  {
    TextStyle localFont = Resources.getFont(0);
    Object localObject = null;
    // Only index 0 gets a header here; every other index returns null.
    if (TableManager.selectedGameType.equals("command")) {
      switch (paramInt)
      {
      case 0: 
        localObject = TableRowBase.createHeaderLabel(localFont, "_table");
      }
    } else if (paramInt == 1)
    {
      localObject = TableRowBase.createHeaderLabel(localFont, "_table");
    } else if (paramInt == betColumn)
    {
      if (TableManager.isMoneyGame()) {
        localObject = TableRowBase.createHeaderLabel(localFont, "_bet");
      } else {
        localObject = TableRowBase.createHeaderLabel(localFont, "_rating");
      }
    } else if (paramInt == timeColumn)
    {
      localObject = TableRowBase.createHeaderLabel(localFont, "_time");
    } else if (paramInt == playersColumn) {
      localObject = TableRowBase.createHeaderLabel(localFont, "_players");
    }
    return (Component)localObject;
  }
  
  public final String describeTable(TableInfo paramTableInfo)
  {
    StringBuffer localStringBuffer1 = new StringBuffer();
    StringBuffer localStringBuffer2 = new StringBuffer();
    int i = 0;
    // Counts only seats whose player has a non-empty name, so seated players with null or blank
    // names neither appear nor stop the "_empty" text.
    for (int k = 0; k < paramTableInfo.seats.length; k++) {
      if ((paramTableInfo.seats[k].detail != null) && (paramTableInfo.seats[k].detail.name != null) && (paramTableInfo.seats[k].detail.name.length() > 0))
      {
        localStringBuffer2.append(paramTableInfo.seats[k].detail.name);
        localStringBuffer2.append(" ");
        i++;
      }
    }
    if (i == 0) {
      localStringBuffer1.append("_empty");
    } else {
      // trim() drops the trailing space added after the last name.
      localStringBuffer1.append("_players: ").append(localStringBuffer2.toString().trim());
    }
    Object localObject;
    if ((localObject = ProfileUtil.getIntAttrAlt(paramTableInfo.settings, "minplayers")) != null) {
      localStringBuffer1.append("; _minplayers: ").append((Integer)localObject);
    }
    if ((localObject = ProfileUtil.getIntAttrAlt(paramTableInfo.settings, "maxplayers")) != null) {
      localStringBuffer1.append("; _maxplayers: ").append((Integer)localObject);
    }
    if ((localObject = ProfileUtil.getBooleanAttr(paramTableInfo.settings, "1001points")) != null) {
      if (((Boolean)localObject).booleanValue()) {
        localStringBuffer1.append("; _c1001: _yes");
      } else {
        localStringBuffer1.append("; _c1001: _no");
      }
    }
    if ((localObject = ProfileUtil.getBooleanAttr(paramTableInfo.settings, "redealing")) != null) {
      if (((Boolean)localObject).booleanValue()) {
        localStringBuffer1.append("; _credealing: _yes");
      } else {
        localStringBuffer1.append("; _credealing: _no");
      }
    }
    if ((localObject = ProfileUtil.getBooleanAttr(paramTableInfo.settings, "goldset")) != null) {
      if (((Boolean)localObject).booleanValue()) {
        localStringBuffer1.append("; _cgoldset: _yes");
      } else {
        localStringBuffer1.append("; _cgoldset: _no");
      }
    }
    if (TableManager.selectedGameType.equals("command"))
    {
      localStringBuffer1.append("; _match ");
      // A null or zero match count is shown as "-".
      if (((localObject = ProfileUtil.getMatches(paramTableInfo.settings)) != null) && (((Integer)localObject).intValue() != 0)) {
        localStringBuffer1.append("_to " + localObject);
      } else {
        localStringBuffer1.append("-");
      }
      localStringBuffer1.append("; _time ");
      localStringBuffer1.append(ProfileUtil.formatTimes(paramTableInfo.settings));
    }
    return localStringBuffer1.toString();
  }
  
  public final Component createCell(TableInfo paramTableInfo, int paramInt)
  {
    Label localLabel1 = new Label((byte) 0);
    localLabel1.setFont(Resources.getFont(1));
    localLabel1.setAlign(6);
    if (TableManager.selectedGameType.equals("command")) {
      switch (paramInt)
      {
      case 0: 
        localLabel1.setLabel(paramTableInfo.title);
        return localLabel1;
      case 1: 
        // Column 1 of the "command" layout is drawn by the base class as its cell 5.
        return super.createCell(paramTableInfo, 5);
      }
    }
    if (paramInt == 1)
    {
      localLabel1.setLabel(paramTableInfo.title);
    }
    else if (paramInt == betColumn)
    {
      ServiceBundle localSettings = paramTableInfo.settings;
      String str;
      Integer localInteger;
      // The returned kind decides which attribute fills the cell; a missing minrating or stake
      // shows "ERROR", and an unknown kind shows an empty cell.
      if ((str = ProfileUtil.getUserName(localSettings)).equals("rating"))
      {
        if ((localInteger = ProfileUtil.getIntAttr(localSettings, "minrating")) != null) {
          str = String.valueOf(localInteger.intValue());
        } else {
          str = "ERROR";
        }
      }
      else if ((str.equals("jagmoney")) || (str.equals("chips")))
      {
        if ((localInteger = ProfileUtil.getIntAttr(localSettings, "stake")) != null) {
          str = String.valueOf(localInteger.intValue());
        } else {
          str = "ERROR";
        }
      }
      else if (str.equals("ordinary")) {
        str = "-";
      } else {
        str = "";
      }
      localLabel1.setLabel(str);
    }
    else if (paramInt == timeColumn)
    {
      localLabel1.setLabel(ProfileUtil.formatTimes(paramTableInfo.settings));
    }
    else if (paramInt == playersColumn)
    {
      // Shows occupied/total, for example capacity 6 with 2 free seats gives "4/6".
      localLabel1.setLabel(paramTableInfo.capacity.intValue() - paramTableInfo.freeSeats.intValue() + "/" + paramTableInfo.capacity);
    }
    else
    {
      // The extra column is also drawn as base cell 5, whatever its own index.
      if (paramInt == extraColumn) {
        return super.createCell(paramTableInfo, 5);
      }
      return super.createCell(paramTableInfo, paramInt);
    }
    return localLabel1;
  }
}
