/*
 * Shows one help or about text in a titled window. The type code picks a title key and a content
 * key, and action 8 destroys the window.
 */
package unnamed;

public final class HelpScreen extends TitledWindow
{
    public HelpScreen(int type)
    {
        String titleKey;
        String contentKey;

        // Each known code maps to a fixed pair of localization keys.
        switch(type) {
            case 46:
                titleKey = "_aboutjmcaption";
                contentKey = "_aboutjmtext";
                break;

            case 57:
                titleKey = "_inetgame";
                contentKey = "_hinet";
                break;
            case 58:
                titleKey = "_helpbt";
                contentKey = "_hbt";
                break;
            case 59:
                titleKey = "_gamecnvts";
                contentKey = "_hconv";
                break;
            case 60:
                titleKey = "_cntrl";
                contentKey = "_hcontr";
                break;

            // Any code not listed is logged and thrown as a RuntimeException, so no window is
            // built for it.
            default:
                String errText = "HelpScreen: Undefined help window type: " + type;
                AppContext.getLogger().error(errText);
                throw new RuntimeException(errText);
        }

        // The content key is wrapped in newlines, which put a blank line above and below the text.
        Component content = new StaticText("\n" + contentKey + "\n");
        content.setFocusable(true);
        content.setAlign(20);
        MenuFactory.getToolbar(-14);
        setPadding(2, 2, 2, 2);
        addLabeledItem(content, titleKey, 401, -14, true);
        relayout();
    }

    public final void onItemEvent(int action, Component activeComponent, Component clickedComponent)
    {
        switch(action)
        {
            case 8:
                WindowManager.destroyWindow(getId(), true);
                break;
        }
    }

    protected final void onSelect(int index)
    {
    }
}
