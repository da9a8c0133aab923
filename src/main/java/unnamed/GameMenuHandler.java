package unnamed;

import java.util.Vector;

public final class GameMenuHandler extends GameCommandHandler {
  private GameLogic game;

  protected GameMenuHandler(){
  }

  public final Vector buildMenuItems( int textId, Object arg ){
    Vector gameMenuItems = new Vector();
    Font2 mfont = Font2.getDefault();

    // The current table is cast to GameLogic on every build. handleCommand uses this field, so the
    // menu must be built before any command is handled.
    game = (GameLogic) TableManager.getCurrentTable();

    switch ( textId ) {
      case 1:
        if ( game.isActive() && game.hasGameState() && game.isMyTurn() ) {
            gameMenuItems.addElement( new GameMenuItem( "_capitulate", mfont, (byte) 0) );
        }
        break;
      case 2:
        // game is cast to ListView here, so the current table must be both GameLogic and ListView.
        if ( ((ListView)game).autoMovesFlag != -1 ) {
          // A new checkbox is made on each build; _automoves toggles whichever one was built last.
          autoMovesItem = new CheckBoxWidget( "" );
          autoMovesItem.setChecked( game.autoMovesPending );
          autoMovesItem.setAlign( 2 );
          GameMenuItem menuItem = new GameMenuItem( autoMovesItem, "_automoves", mfont);
          menuItem.selectable = false;
          gameMenuItems.addElement( menuItem);
        }
        break;
      default:
        gameMenuItems = super.buildMenuItems( textId, arg );
    }
    return gameMenuItems;
  }

  public final void handleCommand( String commandId, Object arg ){
    if ( commandId.equals( "_gameprops" ) ) {
      WindowManager.createWindow( 800, 800 );
      WindowManager.showWindowById( 800, false, 16, true );
    } else if ( commandId.equals( "_capitulate" ) ) {
      GameCanvasView view = (GameCanvasView) game.view;
      view.showConfirmDialog(  "_capitulate", "_capitulateconf", 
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
      super.handleCommand( commandId, arg );
    }
  }

  private CheckBoxWidget autoMovesItem; 
}
