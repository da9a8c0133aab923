package unnamed;

/**
 * A row of components side by side with a gap between them; with word wrap on and a fixed width
 * the row breaks onto further lines.
 */
public class Panel extends Container {

    public Panel() {
        this(0);
    }

    /** gap: horizontal space between the components in pixels. */
    public Panel(int gap) {
        setSpacing(gap);
        setAlign(javax.microedition.lcdui.Graphics.VCENTER | javax.microedition.lcdui.Graphics.LEFT);
    }

    /** Sizes the row to its content again and lays it out. */
    public void pack() {
        // Both auto flags make the next layout size the row from its content.
        autoWidth = true;
        autoHeight = true;
        // The layout is marked stale first so layout() computes it again with the new sizes.
        invalidateLayout();
        layout();
    }
}
