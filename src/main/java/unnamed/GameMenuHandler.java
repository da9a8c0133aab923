/*
 * Adds game-specific entries to the in-game menu per tab and handles their commands; every other
 * tab and command goes to GameCommandHandler. Tab 1 offers capitulation only in a remote game that
 * has a state and where it is the player's turn. Tab 2 offers an auto-moves checkbox whenever the
 * game has a player id. The checkbox created in getMenuItems is the one onCommand toggles later.
 */
package unnamed;

import java.util.Vector;

public final class GameMenuHandler extends GameCommandHandler {
  private GameLogic game;

  protected GameMenuHandler(){
  }

  public final Vector getMenuItems( int tabIndex, Object arg ){
    Vector gameMenuItems = new Vector();
    TextStyle font = TextStyle.getDefault();

    // The current table is cast to GameLogic on every build. onCommand uses this field, so the
    // menu must be built before any command is handled.
    game = (GameLogic) TableManager.getCurrentTable();

    switch ( tabIndex ) {
      case 1:
        if ( game.isRemoteGame() && game.hasGameState() && game.isMyTurn() ) {
            gameMenuItems.addElement( new MenuItem( "_capitulate", font, (byte) 0) );
        }
        break;
      case 2:
        if ( game.playerId != -1 ) {
          autoMovesItem = new CheckBoxWidget( "" );
          autoMovesItem.setChecked( game.autoMovesPending );
          autoMovesItem.setAlign( 2 );
          MenuItem menuItem = new MenuItem( autoMovesItem, "_automoves", font);
          // Picking the auto-moves item leaves the menu open.
          menuItem.closeOnSelect = false;
          gameMenuItems.addElement( menuItem);
        }
        break;
      default:
        gameMenuItems = super.getMenuItems( tabIndex, arg );
    }
    return gameMenuItems;
  }

  public final void onCommand( String commandId, Object arg ){
    if ( commandId.equals( "_gameprops" ) ) {
      WindowManager.createWindow( 800, 800 );
      WindowManager.showWindowById( 800, false, 16, true );
    } else if ( commandId.equals( "_capitulate" ) ) {
      // The dialog's two buttons reuse ids 2100 and 2400 as its left and right commands, and the
      // dialog is anchored at half the screen height.
      game.view.showDialog(  "_capitulate", "_capitulateconf", 
                                new String[] {"_yes", "_no"}, 
                                new int[]{ 2100, 2400 },
                                2100, 2400, 
                                Screen.getScreenHeight()/2 );
    } else if ( commandId.equals( "_automoves" ) ) {
      // The checkbox flips locally, and the request carries the inverse of autoMovesPending; this
      // method never changes that field itself.
      autoMovesItem.setChecked( !autoMovesItem.isChecked() );
      game.setAutoMovesRemote( !game.autoMovesPending );
    } else {
      super.onCommand( commandId, arg );
    }
  }

  private CheckBoxWidget autoMovesItem; 
}
