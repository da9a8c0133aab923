/*
 * Titled window holding one CalendarField under the given title, with 0x10 margins and no
 * scrolling on its content. On pointer devices the spinners take the left softkey's height. Item
 * event 7 sets window state 1 and event 8 sets state 0, while softkey selection does nothing.
 */
package unnamed;

import java.util.Date;

public final class DateField extends TitledWindow
{
    CalendarField calendar;

    protected DateField(String title, Date date)
    {
        super(title);

        SoftkeyScreen softkeys =
            MenuFactory.getToolbar(-21);

        calendar = new CalendarField(date);

        if (AppContext.hasPointerEvents())
        {
            calendar.setSpinnerHeight(softkeys.leftKey.getHeight());
        }

        addLabeledItem(
                calendar,
                title,
                -10,
                -21,
                true
                );

        content.setMargins(0x10, 0x10, 0x10, 0x10);
        content.setScrollable(false);
    }

    protected void onSelect(int softkey)
    {
        // do nothing
    }

    public void onItemEvent(
            int event,
            Component container,
            Component item
            )
    {
        if (event == 7)
        {
            setState(1);
        }
        else if (event == 8)
        {
            setState(0);
        }
    }
}
