package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Handles the log form's commands; commands are matched by reference, not by label.
 */
final public class CommandHandler implements CommandListener {

    private final LogMonitor lock;

    private final Form logForm;

    private final Command viewLogCommand;

    private final Command clearLogCommand;

    private final Command extraCommand;

    private final Command notifyCommand;

    public CommandHandler(Command pmnotifyCommand, LogMonitor lock, Command pmcl, Form logForm,
            Command viewCommand, Command exitCommand) {
        this.notifyCommand = pmnotifyCommand;
        this.lock = lock;
        this.clearLogCommand = pmcl;
        this.logForm = logForm;
        this.viewLogCommand = viewCommand;
        this.extraCommand = exitCommand;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == notifyCommand) {
            // Wakes every thread waiting on the monitor; notifyAll has to be called while holding
            // its lock.
            synchronized (lock) {
                lock.notifyAll();
            }
            return;
        }
        if (cmd == clearLogCommand) {
            ((MemoryLogger) AppContext.getLogger()).messages.removeAllElements();
            // The stored messages and the displayed form are cleared together so they stay in
            // step.
            logForm.deleteAll();
            return;
        }
        if (cmd == viewLogCommand) {
            ((MemoryLogger) AppContext.getLogger()).writeTo("log.txt");
            return;
        }
        if (cmd == extraCommand) {
            // Ends the MIDlet as the main menu's exit does.
            AppContext.destroy();
            AppContext.getMidlet().notifyDestroyed();
            return;
        }

    }
}
