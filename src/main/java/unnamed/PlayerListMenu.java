package unnamed;

import java.util.Vector;

/**
 * List of player nicks: all players (to invite one, mode INVITE) or the people at the current
 * table (IN_GAME). Choosing a row closes the window with state 1; its listener reads the choice.
 */
final class PlayerListMenu extends TitledWindow
{
    static final int INVITE = 1;
    static final int IN_GAME = 2;

    int mode;
    private String[] names;
    private String selectedName;

    PlayerListMenu(ServiceOption[] players, String titleKey, int mode)
    {
        this.mode = mode;
        // One row per option, in the given order.
        names = new String[players.length];
        for (int i = 0; i < players.length; i++)
        {
            names[i] = players[i].name;
        }
        init(titleKey);
    }

    /** The people at the table: seated players first, then the others known to the table. */
    PlayerListMenu(GameTable table, int mode)
    {
        this.mode = mode;
        Vector list = new Vector();
        for (int i = 0; i < table.players.size(); i++)
        {
            String name = ((PlayerSeat) table.players.elementAt(i)).playerNick;
            // Empty seats (null or empty nick) are left out.
            if (name != null && name.length() > 0) list.addElement(name);
        }
        for (int i = 0; i < table.tablePlayers.size(); i++)
        {
            String name = ((ServiceOption) table.tablePlayers.elementAt(i)).name;
            // contains uses equals, so a nick already listed as seated is not listed twice.
            if (name != null && !list.contains(name)) list.addElement(name);
        }
        names = new String[list.size()];
        list.copyInto(names);
        init("_plrsingame");
    }

    private void init(String titleKey)
    {
        MenuFactory.getToolbar(-11);
        addLabeledItem(MenuFactory.createItemList(names), titleKey, 112, -11, true);
    }

    /** Sets the action label shown for the list (e.g. "_invite"). */
    void setTitleKey(String key)
    {
        // The label is refreshed from title, so title is set first.
        title = key;
        updateTitleLabel();
    }

    /** Nick of the chosen row, null when none. */
    String getSelectedName()
    {
        return selectedName;
    }

    protected final void onSelect(int index)
    {
        // An index outside the list, such as when no row is focused, is ignored.
        if (index >= 0 && index < names.length)
        {
            selectedName = names[index];
            // IN_GAME opens the profile and leaves this list open; its state is not set.
            if (mode == IN_GAME)
            {
                // a player at the table: his profile
                UserInfoScreen info = new UserInfoScreen(selectedName, 360, 597);
                WindowManager.registerWindow(info, null);
                WindowManager.showWindow(info, true, WindowManager.defaultTransition, true);
                return;
            }
            // Any other mode closes the list with state 1, and the listener then reads
            // selectedName.
            setState(1);
        }
    }

    public final void onItemEvent(int action, Component source, Component item)
    {
        // The parent handles the event first.
        super.onItemEvent(action, source, item);
        switch (action)
        {
            case 7:
                onSelect(getFocusedId());
                break;
            case 8:
                // a cancelled list has no action left for its listener
                selectedName = null;
                mode = 0;
                setState(0);
                break;
        }
    }
}
