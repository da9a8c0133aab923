/*
 * Builds a window with a caption, a label, an expandable text field and a send button in a
 * vertical list. When onItemEvent gets event 7 or 1, it joins the field's text (or a
 * blank-description marker) and the global MemoryLogger's text into one report. It then calls
 * setState(0), sends the report through ChatClient.sendReport and shows an option pane keyed to
 * whether sending worked. Event 8 only calls setState(0), and any other event is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BugReportScreen extends TitledWindow {

    private EditField descriptionBox;

    public BugReportScreen() {
        final StaticText description = new StaticText("_dbgreportlabel");
        this.descriptionBox = new EditField();
        this.descriptionBox.setExpandable(true);
        this.descriptionBox.setAlign(Graphics.VCENTER);
        this.descriptionBox.label = description;
        final ButtonWidget sendButton = MenuFactory.createClickableButton("_send", -1, -1);
        sendButton.setAlign(3);
        MenuFactory.getToolbar(-11);
        final Container box = MenuFactory.createVerticalList();
        box.add(description);
        box.add(new Cell(this.descriptionBox));
        box.add(sendButton);
        this.addLabeledItem(box, "_dbgreportcaption", 21, -11, true);
    }

    /**
     * Selection ids are ignored; the screen acts only in onItemEvent.
     */
    protected final void onSelect(final int id) {
    }

    public final void onItemEvent(final int event, final Component source,
                                  final Component target) {
        if (event == 7 || event == 1) {
            // Committed first so the text still being edited counts toward hasValue and getValue
            // below.
            this.descriptionBox.input.commit();
            final StringBuffer reportBuf = new StringBuffer();

            // For example the text crash becomes the line Issue Description: followed by "crash"
            // in quotes on its own line.
            if (this.descriptionBox.hasValue()) {
                reportBuf.append("Issue Description:\n");
                reportBuf.append('\"');
                reportBuf.append(this.descriptionBox.input.getValue());
                reportBuf.append('\"');
                reportBuf.append('\n');
            } else {
                reportBuf.append("Blank Issue Description\n");
            }

            // The global logger is a MemoryLogger; its kept lines go with the report.
            reportBuf.append(((MemoryLogger) AppContext.getLogger())
                    .toString());
            // setState(0) runs before sending, and the option pane is created only after
            // sendReport has returned.
            this.setState(0);

            // A true result from sendReport shows _senddebugtextok and false shows
            // _senddebugtextfail, both under the _senddebug title.
            WindowManager.createOptionPane("_senddebug",
                    ChatClient.sendReport(reportBuf.toString()) ?
                    "_senddebugtextok" :
                    "_senddebugtextfail", null);
        } else if (event == 8) {
            this.setState(0);
        }
    }

}
