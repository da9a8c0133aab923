package unnamed;

/**
 * Container with a single content child. Its preferred size is the child's plus the padding; a
 * component of fixed size stretches the child over its inner area.
 */
public class ContentBox extends Container {

    /** the content. */
    public Component child;

    public ContentBox() {
    }

    public ContentBox(Component content) {
        setContent(content);
    }

    /** Replaces the content with c (null empties). */
    public void setContent(Component c) {
        // A different child replaces the old one, which is removed first; setting the same child
        // again keeps it attached.
        if (child != null && child != c) {
            removeItem(child);
        }
        child = c;
        // A child already parented here is not added a second time.
        if (c != null && c.parent != this) {
            add(c);
        }
        invalidateLayout();
    }

    protected int getContentWidth() {
        if (child == null || !child.isVisible()) {
            return 0;
        }
        return child.autoWidth ? child.getPreferredWidth() : child.getWidth();
    }

    protected int getContentHeight() {
        if (child == null || !child.isVisible()) {
            return 0;
        }
        return child.autoHeight ? child.getPreferredHeight() : child.getHeight();
    }

    public void layoutContent() {
        if (child == null) {
            super.layoutContent();
            return;
        }
        // A fixed width stretches the child over the inner width; it is never below 0 when the
        // padding is wider than the box.
        if (!autoWidth) {
            child.setWidth(Math.max(0, getWidth() - getPaddingWidth()));
        }
        if (!autoHeight) {
            child.setHeight(Math.max(0, getHeight() - getPaddingHeight()));
        }
        // The child is laid out before an auto-sized box takes its own size from it.
        child.layout();
        child.setPosition(getPaddingLeft(), getPaddingTop());
        // An auto-sized box takes the child's laid-out size plus padding. For example, a child 40
        // wide with padding 4 and 4 gives 48.
        if (autoWidth) {
            resize(child.getWidth() + getPaddingWidth(), getHeight());
        }
        if (autoHeight) {
            resize(getWidth(), child.getHeight() + getPaddingHeight());
        }
    }
}
