package unnamed;

import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.OutputConnection;

/**
 * The global logger: keeps the last lines in memory (sent with error and bug reports) and echoes
 * every line to standard output.
 */
public final class MemoryLogger extends Logger {

    /** The most lines kept; older ones are dropped first. */
    private static final int MAX_LINES = 200;

    /**
     * Code outside this class that reads the list should lock on it, as add and toString do, since
     * lines can arrive from other threads.
     */
    public final Vector messages = new Vector();

    public final void logDebug(String message) {
        add("[D]" + message);
    }

    public final void logError(String error) {
        add("[E]" + error);
    }

    private void add(String line) {
        System.out.println(line);
        synchronized (messages) {
            if (messages.size() >= MAX_LINES) {
                messages.removeElementAt(0);
            }
            messages.addElement(line);
        }
    }

    /**
     * Writes the kept lines to a file in the device's root; without file access they go to
     * standard output.
     */
    public final void writeTo(String fileName) {
        String text = toString();
        OutputStream out = null;
        OutputConnection conn = null;
        try {
            // Any failure, including a device without file access to this path, is caught and
            // falls back to printing the text.
            conn = (OutputConnection) Connector.open("file:///root1/" + fileName, Connector.WRITE);
            out = conn.openOutputStream();
            out.write(text.getBytes("UTF-8"));
        } catch (Throwable e) {
            System.out.println("Can't write " + fileName + ": " + e);
            System.out.println(text);
        } finally {
            // The stream is closed before its connection. Close failures are ignored because the
            // text was already written or printed.
            try {
                if (out != null) {
                    out.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lines are joined with '\n' and there is no trailing newline. With no lines the result is an
     * empty string.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(messages.elementAt(i));
            }
        }
        return sb.toString();
    }
}
