/*
 * Month calendar picker: a one-column table stacks a year spinner, a month spinner and a 7x7 grid
 * whose first row holds weekday initials and whose other six rows hold day numbers. The spinners'
 * listeners write the year and month into the shown calendar and invalidate layout. Layout then
 * works out how many week rows the month needs, numbers the day cells and blanks the rest, and
 * refreshDays marks the selected day. Picking a day cell fires event 10, and that cell's id gives
 * the day of month stored in selectedDate. The shown month and the selected date are kept apart,
 * so browsing months leaves the selection alone.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public final class CalendarField extends ContentBox
    implements ItemEventListener, Painter, ValueListener
{
    /**
     * Indexed by Calendar.MONTH (0 = January), which is also the month spinner's range 0 to 11.
     */
    static final String[] MONTH_NAMES =
    {
        "January",
        "February",
        "March",
        "April",
        "May",
        "June",
        "July",
        "August",
        "September",
        "October",
        "November",
        "December",
    };

    /**
     * Monday first, matching firstDayOffset, which counts Monday as 0; its length 7 sets the
     * grid's column count and the modulus of every weekday computation.
     */
    private static String[] DAY_NAMES =
    {
        "M",
        "T",
        "W",
        "T",
        "F",
        "S",
        "S",
    };

    /**
     * Six week rows of seven days, 42 cells, enough for a 31-day month starting on Sunday (offset
     * 6 + 31 = 37).
     */
    private static final int CELL_COUNT = 6 * DAY_NAMES.length;

    private TableView grid;

    /**
     * Month being shown; updateDate pins it to day 1 and the spinners change only its year and
     * month.
     */
    private Calendar calendar = null;
    /**
     * Shared working calendar, overwritten by firstDayOffset, refreshDays and onItemEvent, so no
     * value read from it survives another of those calls.
     */
    private Calendar scratchCalendar = null;

    private int weekRows = 0;

    private Label monthLabel = new Label((byte) 0);
    private Label yearLabel = new Label((byte) 0);
    private SliderPanel monthSpinner;
    private SliderPanel yearSpinner;

    /**
     * The picked date, changed in place by onItemEvent; it can lie outside the shown month.
     */
    private Date selectedDate;

    private TextStyle normalFont = TextStyle.getDefault();
    private TextStyle selectedFont = TextStyle.getBold();

    public CalendarField(Date date)
    {
        font = TextStyle.getDefault();

        int[] colSizes = new int[DAY_NAMES.length];
        for (int i = 0; i < colSizes.length; i++)
        {
            colSizes[i] = -200;
        }

        // Seven rows: row 0 for weekday names and rows 1 to 6 for weeks; layout sets their real
        // sizes later.
        int[] rowSizes =
        {
            0,
            0,
            0,
            0,
            0,
            0,
            0
        };

        grid = new TableView(colSizes, rowSizes);
        grid.setGridLines(true);
        // Every grid cell gets its own centered Label, so getCellContent can be cast to Label for
        // any cell.
        for (int i = 0; i < grid.model.columnCount; i++)
        {
            for (int j = 0; j < grid.model.rowCount; j++)
            {
                Label label = new Label((byte) 0);
                label.setFont(normalFont);
                label.setAlign(Graphics.HCENTER | Graphics.VCENTER);
                grid.setCell(label, i, j);
            }
        }

        calendar = Calendar.getInstance();
        scratchCalendar = Calendar.getInstance();

        TableView toolbar =
            new TableView(
                    new int[] {-200},
                    new int[] {-201, -201, -200}
                    );

        // The year range runs from 1900 up to the current year, read from scratchCalendar just
        // after getInstance.
        yearSpinner =
            new SliderPanel(
                    new BoundedCounter(
                            1900,
                            scratchCalendar.get(Calendar.YEAR),
                            1,
                            true
                            ),
                    1
                    );
        yearSpinner.setArrowsVisible(true);
        yearSpinner.setFocusable(true);
        yearSpinner.setListener(this);
        yearSpinner.setSliderPainter(this);
        yearSpinner.setTransparent(false);
        yearSpinner.setBackgroundColor(0xbbbb);

        monthSpinner =
            new SliderPanel(
                    new BoundedCounter(
                            0,
                            MONTH_NAMES.length - 1,
                            1,
                            true
                            ),
                    1
                    );
        monthSpinner.setArrowsVisible(true);
        monthSpinner.setFocusable(true);
        // Month changes go through MonthListener, which reaches this field's private state through
        // the static accessors below.
        MonthListener monthListener = new MonthListener(this);
        monthSpinner.setListener(monthListener);

        monthSpinner.setSliderPainter(monthListener);
        monthSpinner.setTransparent(false);
        monthSpinner.setBackgroundColor(0xbbbb);

        toolbar.setCell(yearSpinner, 0, 0);
        toolbar.setCell(monthSpinner, 0, 1);
        toolbar.setCell(grid, 0, 2);

        grid.setEventListener(this);
        grid.setTransparent(false);
        grid.setBackgroundColor(0x8888ff);
        grid.autoSelect = true;

        for (int i = 0; i < DAY_NAMES.length; i++)
        {
            grid.getCell(i, 0).setTransparent(false);
            grid.getCell(i, 0).setBackgroundColor(0x88BB);
        }

        // Must run after both spinners exist, because updateDate sets their values.
        updateDate(date);

        setContent(toolbar);
    }

    public void setSpinnerHeight(int height)
    {
        yearSpinner.setHeight(height);
        monthSpinner.setHeight(height);
    }

    private void refreshDays()
    {
        if (selectedDate != null)
        {
            // Computed before scratchCalendar.setTime below, because firstDayOffset overwrites
            // scratchCalendar.
            int firstDay = (firstDayOffset() + 7) % DAY_NAMES.length;
            // Resets every week cell to transparent with the normal font, so at most one cell
            // stays highlighted.
            for (int i = 0; i < DAY_NAMES.length; i++)
            {
                for (int j = 0; j < 6; j++)
                {
                    Component cell = getDayCell(i, j);
                    cell.setTransparent(true);
                    Label label = getDayLabel(i, j);
                    label.setFont(normalFont);
                }
            }

            scratchCalendar.setTime(selectedDate);

            // Highlights only when the selection falls in the shown year and month. Example: a
            // month starting on Wednesday (firstDay 2) and day 15 give offset 14, column (2 + 14)
            // % 7 = 2 and row 16 / 7 = 2, the third week row.
            if (scratchCalendar.get(Calendar.YEAR)
                    == calendar.get(Calendar.YEAR)
                    && scratchCalendar.get(Calendar.MONTH)
                    == calendar.get(Calendar.MONTH))
            {
                int offset = scratchCalendar.get(Calendar.DAY_OF_MONTH) - 1;
                int col = (firstDay + offset) % DAY_NAMES.length;
                int row = (firstDay + offset) / DAY_NAMES.length;
                Component cell = getDayCell(col, row);
                cell.invalidateLayout();
                cell.setBackgroundColor(0xff0000);
                cell.setTransparent(false);
                Label label = getDayLabel(col, row);
                label.setFont(selectedFont);
            }
        }
    }

    /**
     * Week indices start at 0 and skip the header row, hence week + 1.
     */
    private Label getDayLabel(int column, int week)
    {
        return (Label)grid.getCellContent(column, week + 1);
    }

    private Component getDayCell(int column, int week)
    {
        return grid.getCell(column, week + 1);
    }

    private int daysInMonth()
    {
        switch (calendar.get(Calendar.MONTH))
        {
            case Calendar.FEBRUARY:
                // Gregorian leap rule: 2000 gives 29, 1900 gives 28.
                return calendar.get(Calendar.YEAR) % 4 == 0
                        && (calendar.get(Calendar.YEAR) % 100 != 0
                            || calendar.get(Calendar.YEAR) % 400 == 0)?
                                29 : 28;

            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;

            default:
                return 31;
        }
    }

    // weekday of the first day of the month, counted from Monday = 0
    private int firstDayOffset()
    {
        scratchCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        scratchCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        scratchCalendar.set(Calendar.DAY_OF_MONTH, 1);

        return (scratchCalendar.get(Calendar.DAY_OF_WEEK) + 5)
            % DAY_NAMES.length;
    }

    /**
     * Returns the selected date, not the shown month.
     */
    public long getTimeMillis()
    {
        return selectedDate.getTime();
    }

    /**
     * Called only from the constructor, where selectedDate is still null, so the selection becomes
     * a copy of the given date.
     */
    private void updateDate(Date date)
    {
        calendar.setTime(date);
        // The shown calendar keeps the first of its month, so a change of year or month never rolls
        // a day that the new month lacks (February 29, the 31st) over into the next month; the
        // chosen day is kept in selectedDate.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        if (selectedDate == null)
        {
            selectedDate = new Date(date.getTime());
        }

        yearSpinner.setValue(calendar.get(Calendar.YEAR));
        monthSpinner.setValue(calendar.get(Calendar.MONTH));
        setLayoutValid(false);
    }

    /**
     * Year spinner listener: writes the year into the shown calendar and updates the label that
     * paintWidget draws.
     */
    public void onValueChanged()
    {
        calendar.set(Calendar.YEAR, yearSpinner.getValue());
        yearLabel.setLabel(yearSpinner.getValue() + "");
        setLayoutValid(false);
    }

    public void paintWidget(
            Component component,
            Graphics gfx
            )
    {
        drawCentered(component, gfx, yearLabel);
    }

    /**
     * Fills the bounds when focused, then centers the label by shifting the graphics origin and
     * shifting it back; a 100-wide slider and a 40-wide label give x = 30.
     */
    private static void drawCentered(
            Component component,
            Graphics gfx,
            Label label
            )
    {
        if (component.isFocused())
        {
            GraphicsUtil.fillRect(
                    gfx,
                    component.getBounds(),
                    0x66ff
                    );
        }

        int x = (component.getWidth() - label.getWidth()) / 2;
        int y = (component.getHeight() - label.getHeight()) / 2;
        gfx.translate(x, y);
        label.paintContent(gfx);
        gfx.translate(-x, -y);
    }

    public void onItemEvent(
            int event,
            Component container,
            Component item
            )
    {
        // The cell id is the day number set in layout, so the new date is the shown month at that
        // day; the second refreshDays, run after selectedDate changes, moves the highlight onto
        // the new cell.
        if (event == 10)
        {
            refreshDays();
            scratchCalendar.setTime(calendar.getTime());
            scratchCalendar.set(Calendar.DAY_OF_MONTH, item.getId());

            selectedDate.setTime(scratchCalendar.getTime().getTime());
            refreshDays();
        }
    }

    public void layout()
    {
        if (!isLayoutValid())
        {
            // Week rows needed: a month starting on Sunday (offset 6) with 31 days needs ceil(37 /
            // 7) = 6 rows, and a non-leap February starting on Monday needs 4.
            double weeks =
                ((double)firstDayOffset() + (double)daysInMonth())
                / (double)DAY_NAMES.length;
            this.weekRows = (int)Math.ceil(weeks);

            for (int i = 0; i < DAY_NAMES.length; i++)
            {
                Label label = (Label)grid.getCellContent(i, 0);
                label.setLabel(DAY_NAMES[i % DAY_NAMES.length]);
            }

            // The header row and the first weekRows week rows get size -200; the remaining week
            // rows get 0 so they take no space.
            grid.setRowSize(-200, 0);
            for (int i = 0; i < 6; i++)
            {
                grid.setRowSize(
                        i < weekRows? -200 : 0,
                        i + 1
                        );
            }

            int days = daysInMonth();
            // Blank cells before day 1 in the first week are emptied and made unfocusable so they
            // cannot be picked.
            int offset = (firstDayOffset() + 7) % DAY_NAMES.length;
            for (int i = 0; i < offset; i++)
            {
                Label label = getDayLabel(i, 0);
                label.setLabel("");
                Component cell = getDayCell(i, 0);
                cell.setFocusable(false);
            }

            // Each day cell carries its day number as id, which onItemEvent reads back.
            for (int i = 0; i < days; i++)
            {
                int col = (offset + i) % DAY_NAMES.length;
                int row = (offset + i) / DAY_NAMES.length;
                Label label = getDayLabel(col, row);
                label.setLabel((i + 1) + "");
                label.setFont(normalFont);
                Component cell = getDayCell(col, row);
                cell.setFocusable(true);
                cell.setId(i + 1);
            }

            // Trailing cells up to CELL_COUNT are blanked so numbers left from a longer month do
            // not linger.
            for (int i = offset + days; i < CELL_COUNT; i++)
            {
                int col = i % DAY_NAMES.length;
                int row = i / DAY_NAMES.length;
                Label label = getDayLabel(col, row);
                label.setLabel("");
                Component cell = getDayCell(col, row);
                cell.setFocusable(false);
            }

            // Puts the selection highlight back after the loop above reset every day label to the
            // normal font.
            refreshDays();
        }

        super.layout();
    }

    /**
     * These static accessors let MonthListener read and change this field's private month spinner,
     * calendar and month label.
     */
    static SliderPanel getMonthSpinner(CalendarField field)
    {
        return field.monthSpinner;
    }

    static Calendar getCalendar(CalendarField field)
    {
        return field.calendar;
    }

    static Label getMonthLabel(CalendarField field)
    {
        return field.monthLabel;
    }

    static void drawCenteredLabel(
            Component component,
            Graphics gfx,
            Label label
            )
    {
        drawCentered(component, gfx, label);
    }
}
