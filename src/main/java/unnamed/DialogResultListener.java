/*
 * On event 2, sends the dialog result for the stored id and then marks the table queue ready.
 * Window state 1 sends accepted false. State 2 sends "???" with havevalue false. Any other state
 * sends accepted true with an empty value.
 */
package unnamed;

final class DialogResultListener implements ItemEventListener {
  
  private Integer resultId = null; 

  public DialogResultListener(Integer id) {
    resultId  = id;
  }

  public final void onItemEvent(int event, Component source, Component dest) {
    AppContext.getLogger().debug(">>>>>>> DialogListener.onAction()");
    switch (event) {
      case 2:
        int action = ((TitledWindow) dest).state;
        Boolean accepted = Boolean.TRUE;
        String value = "";
        boolean havevalue = true;
        switch (action) {
        case 1:
            accepted = Boolean.FALSE;
          break;
        case 2:
            value = "???";
            havevalue = false;
          break;
        }
        TableClient.sendDialogResult(resultId, accepted, value, havevalue);
        TableManager.setQueueReady();
        break;
    }
  }

}
