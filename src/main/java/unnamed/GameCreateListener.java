/*
 * Listener given to TableClient.startQuickGame. On action 2 it cancels the pending quick game
 * request when the clicked window's state is 0, and it always resets the create screen's state.
 */
package unnamed;

final class GameCreateListener implements ItemEventListener
{
    private final CreateGameScreen screen;
    GameCreateListener(CreateGameScreen screen)
    {
        this.screen = screen;
    }

    public final void onItemEvent(int action, Component activeComponent, Component clickedComponent)
    {
        switch(action)
        {
            case 2:
                if(((TitledWindow)clickedComponent).state == 0)
                {
                    // Cancel the pending quick game request
                    TableClient.cancelQuickGame(new Integer(14));
                }
                screen.setState(0);
                break;
        }
    }
}
