/*
 * Callback that draws a given component onto a Graphics context.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Painter {

    void paintWidget(final Component component, final Graphics graphics);
}
