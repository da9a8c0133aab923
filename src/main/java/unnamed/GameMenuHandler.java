package unnamed;

import java.util.Vector;

public final class GameMenuHandler extends GameCommandHandler {
  private GameLogic game;

  protected GameMenuHandler(){
  }

  public final Vector getMenuItems( int textId, Object arg ){
    Vector gameMenuItems = new Vector();
    TextStyle mfont = TextStyle.getDefault();

    // The current table is cast to GameLogic on every build. onCommand uses this field, so the
    // menu must be built before any command is handled.
    game = (GameLogic) TableManager.getCurrentTable();

    switch ( textId ) {
      case 1:
        if ( game.isRemoteGame() && game.hasGameState() && game.isMyTurn() ) {
            gameMenuItems.addElement( new MenuItem( "_capitulate", mfont, (byte) 0) );
        }
        break;
      case 2:
        // game is cast to GameTable here, so the current table must be both GameLogic and GameTable.
        if ( ((GameTable)game).playerId != -1 ) {
          // A new checkbox is made on each build; _automoves toggles whichever one was built last.
          autoMovesItem = new CheckBoxWidget( "" );
          autoMovesItem.setChecked( game.autoMovesPending );
          autoMovesItem.setAlign( 2 );
          MenuItem menuItem = new MenuItem( autoMovesItem, "_automoves", mfont);
          menuItem.closeOnSelect = false;
          gameMenuItems.addElement( menuItem);
        }
        break;
      default:
        gameMenuItems = super.getMenuItems( textId, arg );
    }
    return gameMenuItems;
  }

  public final void onCommand( String commandId, Object arg ){
    if ( commandId.equals( "_gameprops" ) ) {
      WindowManager.createWindow( 800, 800 );
      WindowManager.showWindowById( 800, false, 16, true );
    } else if ( commandId.equals( "_capitulate" ) ) {
      GameCanvasView view = (GameCanvasView) game.view;
      view.showDialog(  "_capitulate", "_capitulateconf", 
                                new String[] {"_yes", "_no"}, 
                                new int[]{ 2100, 2400 },
                                2100, 2400, 
                                Screen.getScreenHeight()/2 );
    } else if ( commandId.equals( "_automoves" ) ) {
      autoMovesItem.setChecked( !autoMovesItem.isChecked() );
      // This asks for the opposite of the pending state; the checkbox is flipped locally before
      // any reply arrives.
      game.setAutoMovesRemote( !game.autoMovesPending );
    } else {
      super.onCommand( commandId, arg );
    }
  }

  private CheckBoxWidget autoMovesItem; 
}
