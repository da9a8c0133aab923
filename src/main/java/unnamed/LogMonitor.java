package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * Shows the in-memory log in a native form (after a failed start) and blocks the calling thread
 * until the user continues; CommandHandler wakes it.
 */
final class LogMonitor {

    public final void show() {
        // The cast needs the installed logger to be a MemoryLogger.
        MemoryLogger log = (MemoryLogger) AppContext.getLogger();
        Form form = new Form("Log");
        for (int i = 0; i < log.messages.size(); i++) {
            form.append(log.messages.elementAt(i) + "\n");
        }
        Command cont = new Command("Continue", Command.OK, 1);
        Command clear = new Command("Clear", Command.SCREEN, 2);
        Command save = new Command("Save", Command.SCREEN, 3);
        Command exit = new Command("Exit", Command.EXIT, 4);
        form.addCommand(cont);
        form.addCommand(clear);
        form.addCommand(save);
        form.addCommand(exit);
        form.setCommandListener(new CommandHandler(cont, this, clear, form, save, exit));
        Input.show(form);
        // wait needs this object's monitor. CommandHandler must notify this same LogMonitor, or
        // the thread stays blocked.
        synchronized (this) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait just as continuing does.
                AppContext.getLogger().error("LogMonitor: " + e);
            }
        }
        // Focus comes back however the wait ended.
        Input.restoreFocus();
    }
}
