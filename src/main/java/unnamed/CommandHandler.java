/*
 * Handles the commands of a log screen by comparing each incoming command by identity with the
 * ones given to the constructor: one wakes the threads waiting on the shared LogMonitor, one
 * empties the memory log and the form, one writes the log to a file, and one ends the MIDlet. Any
 * other command is ignored. The clear and save branches cast AppContext.getLogger() to
 * MemoryLogger, so they require that logger to be a MemoryLogger, or a ClassCastException is
 * thrown.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final public class CommandHandler implements CommandListener {

    private final LogMonitor lock;

    private final Form logForm;

    private final Command saveLogCommand;

    private final Command clearLogCommand;

    private final Command exitCommand;

    private final Command notifyCommand;

    public CommandHandler(Command continueCommand, LogMonitor lock, Command clearCommand, Form logForm,
            Command saveCommand, Command exitCommand) {
        // The constructor's parameter order differs from the field order; continueCommand becomes
        // the notify command.
        this.notifyCommand = continueCommand;
        this.lock = lock;
        this.clearLogCommand = clearCommand;
        this.logForm = logForm;
        this.saveLogCommand = saveCommand;
        this.exitCommand = exitCommand;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == notifyCommand) {
            // notifyAll may only be called while holding the object's monitor, or it throws
            // IllegalMonitorStateException.
            synchronized (lock) {
                lock.notifyAll();
            }
            return;
        }
        if (cmd == clearLogCommand) {
            ((MemoryLogger) AppContext.getLogger()).messages.removeAllElements();
            // The stored messages and the form's items are both cleared, so a later save does not
            // write lines the user no longer sees.
            logForm.deleteAll();
            return;
        }
        if (cmd == saveLogCommand) {
            ((MemoryLogger) AppContext.getLogger()).writeTo("log.txt");
            return;
        }
        if (cmd == exitCommand) {
            // Ends the MIDlet as the main menu's exit does.
            AppContext.destroy();
            AppContext.getMidlet().notifyDestroyed();
            return;
        }

    }
}
