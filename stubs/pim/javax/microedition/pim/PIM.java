/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves: only what
 * the program calls. The phone supplies the real API.
 *
 * The phone book is read from the plain text file named by the system property
 * "pim.contacts.file", one contact a line: family name;given name;number. Without the property
 * the phone book is empty. As on a phone, a contact whose number (or both names) is left empty has
 * no value in that field: countValues gives 0 and asking for the value throws.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public abstract class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static PIM instance;

    protected PIM() {
    }

    public static PIM getInstance() {
        if (instance == null) {
            instance = new PIM() {
                // The mode is ignored here, while JSR 75 throws IllegalArgumentException for a
                // mode that is not valid.
                public PIMList openPIMList(int listType, int mode) throws PIMException {
                    if (listType != CONTACT_LIST) {
                        throw new PIMException("list type " + listType + " not supported");
                    }
                    return new FileContactList(System.getProperty("pim.contacts.file"));
                }
            };
        }
        return instance;
    }

    public abstract PIMList openPIMList(int listType, int mode) throws PIMException;

    private static final class FileContactList implements ContactList {
        private final String path;

        FileContactList(String path) {
            this.path = path;
        }

        public Enumeration items() throws PIMException {
            Vector contacts = new Vector();
            if (path != null) {
                try {
                    BufferedReader in = new BufferedReader(new FileReader(path));
                    try {
                        String line;
                        while ((line = in.readLine()) != null) {
                            if (line.trim().length() > 0) {
                                contacts.addElement(new FileContact(line));
                            }
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    throw new PIMException(e.toString());
                }
            }
            return contacts.elements();
        }

        /**
         * Closing does nothing, so items() still works after it; in JSR 75 a closed list throws
         * PIMException.
         */
        public void close() {
        }
    }

    private static final class FileContact implements Contact {
        private final String[] name = new String[2];
        private final String tel;

        FileContact(String line) {
            String[] parts = new String[3];
            int from = 0;
            for (int i = 0; i < 3; i++) {
                int sep = i < 2 ? line.indexOf(';', from) : -1;
                parts[i] = (sep < 0 ? line.substring(from) : line.substring(from, sep)).trim();
                if (sep < 0) {
                    break;
                }
                from = sep + 1;
            }
            name[0] = parts[0];
            name[1] = parts[1];
            tel = parts[2];
        }

        public int countValues(int field) {
            if (field == TEL) {
                return tel == null || tel.length() == 0 ? 0 : 1;
            }
            return field == NAME && (name[0].length() > 0 || name[1] != null && name[1].length() > 0) ? 1 : 0;
        }

        public String getString(int field, int index) {
            if (field != TEL || index >= countValues(field)) {
                throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
            }
            return tel;
        }

        public String[] getStringArray(int field, int index) {
            if (field != NAME || index >= countValues(field)) {
                throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
            }
            return name;
        }
    }
}
