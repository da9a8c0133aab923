/*
 * Listener and painter for a CalendarField's month spinner, reaching its state through static
 * accessors. A value change sets the shown month, shows the MONTH_NAMES entry at that index and
 * invalidates layout; painting centers the month label.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

final class MonthListener implements Painter, ValueListener {
    private final CalendarField owner;

    public MonthListener(CalendarField owner) {
        this.owner = owner;
    }

    public final void onValueChanged() {
        int month = CalendarField.getMonthSpinner(owner).getValue();
        CalendarField.getCalendar(owner).set(Calendar.MONTH, month);
        CalendarField.getMonthLabel(owner).setLabel(
            CalendarField.MONTH_NAMES[
            CalendarField.getMonthSpinner(owner).getValue()]);
        owner.setLayoutValid(false);
    }

    public final void paintWidget(Component sliderPanel, Graphics g) {
        CalendarField.drawCenteredLabel(sliderPanel, g, CalendarField.getMonthLabel(owner));
    }
}
