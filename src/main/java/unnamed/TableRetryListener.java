/*
 * On event 2, requests entry to each table id in TableManager.storedTables with an empty string
 * argument, then clears the list so that a repeated event sends nothing. A null list does nothing.
 */
package unnamed;

final class TableRetryListener implements ItemEventListener {

  public final void onItemEvent(int event, Component source, Component dest) {
    switch (event) {
      case 2:
        if (TableManager.storedTables != null) {
          for (int i = 0; i < TableManager.storedTables.size(); i++) {
            Integer id = (Integer) TableManager.storedTables.elementAt(i);
            TableManager.log.debug("try come up to table with id " + id);
            TableClient.requestEnterTable(id, "", null, false, null);
          }
          TableManager.storedTables = null;
        }
        break;
    }
  }
}
