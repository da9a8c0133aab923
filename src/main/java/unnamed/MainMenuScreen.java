/*
 * A 360x640 soft-key screen with a side panel and a menu bar icon, held in a container placed 65
 * pixels left of the origin. setMenuOpen stores the open state and restyles the bar.
 * updateVisibility shows the bar only while chat is available, and with the menu open it makes the
 * side panel follow that availability. openSubWindow shows window 210 stacked only when the menu
 * is open and chat is available.
 */
package unnamed;

public class MainMenuScreen extends SoftkeyScreen implements MenuCallback{
  private boolean menuOpen;
  private Icon menuBar = new Icon( Resources.getImage( 8 ) );
  private SidePanel sidePanel;

  public MainMenuScreen(){
    super(360, 640);

    menuBar.setVisible(false);

    Container container = new Container();
    container.setPosition(-65, 0);
    container.setAlign( 40 );

    sidePanel = new SidePanel( container, this, true );

    container.add( menuBar );
    add( container );

    setMenuOpen( false );
  }

  public final void setMenuOpen(boolean open){
    menuOpen = open;
    sidePanel.setOpen( open );
    // The bar uses style 19 when closed; when open it uses 0 on pointer devices and 18 otherwise.
    menuBar.setStyle( open ? (AppContext.hasPointerEvents() ? 0 : 18 ) : 19 );
    menuBar.setFrame( 1 );
    if ( ( !open ) && menuBar.isVisible() ) {
      menuBar.setHighlight( false );
    }
  }

  protected final void updateVisibility( int state ) {
    super.updateVisibility( state );

    boolean show = ChatClient.isChatAvailable();
    if ( menuOpen ) {
      sidePanel.setOpen( show );
    }
    // The highlight is set only when the bar goes from hidden to visible with the menu open, and
    // cleared only when it is hidden with the menu open.
    if ( show ) {
      if ( menuOpen ) {
        if ( !menuBar.isVisible() ) {
          menuBar.setHighlight( true );
          menuBar.setVisible( true );
        }
      } else if ( !menuBar.isVisible() ) {
        menuBar.setVisible( true );
      }
    } else if ( menuOpen ) {
      if ( menuBar.isVisible() ) {
        menuBar.setHighlight( false );
        menuBar.setVisible( false );
      }
    } else {
      if ( menuBar.isVisible() ) {
        menuBar.setVisible( false );
      }
    }
  }

  public final void openSubWindow() {
    if ( menuOpen && ChatClient.isChatAvailable() ) {
      WindowManager.showWindow(
              WindowManager.getOrCreateWindow( 210 ),
              true, 16, true );
    }
  }
}
