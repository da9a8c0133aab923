/*
 * Shows a field for typing a number, followed by the phone's contacts read through the JSR 75 PIM
 * API and sorted by name, and offers to send an invitation SMS to the one chosen. The constructor
 * builds the manual-entry row, then loadContacts fills the contacts array and adds one focusable
 * cell per contact, whose label id is its array index. On event 7, onItemEvent passes the focused
 * id to onSelect: a non-negative id picks a contact's number, and -10 picks the typed number with
 * a + prefix. invite then opens the confirmation pane.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

final public class InviteFriendsScreen extends TitledWindow {

    private ContactEntry[] contacts;
    private EditField numberInput;

    public InviteFriendsScreen() {
        MenuFactory.getToolbar(-11);
        ColumnContainer container = MenuFactory.createVerticalList();
        Container manualEntry = new ColumnContainer();
        StaticText numberLabel = new StaticText("_friendnumber");
        Panel numberRow = new Panel();
        numberRow.setWordWrap(false);
        numberRow.setAlign(33);
        Component plusLabel = new Label("+");
        plusLabel.setAlign(10);
        numberInput = new EditField();
        // Id -10 marks the manual field; onSelect tests for it, and contact ids start at 0 so they
        // never clash with it.
        numberInput.setId(-10);
        numberInput.setAlign(6);
        numberInput.setMaxSize(15);
        numberInput.label = numberLabel;
        // The field and the + label together span 288 pixels.
        numberInput.setWidth(288 - plusLabel.getWidth());
        numberInput.setConstraints(3);
        numberRow.add(plusLabel);
        numberRow.add(numberInput);
        manualEntry.add(numberLabel);
        manualEntry.add(numberRow);
        container.add(new Cell(manualEntry));
        loadContacts(container);
        addLabeledItem(container, "_invfriendcapt", 230, -11, true);
    }

    private void loadContacts(ColumnContainer list) {
        Logger logger = AppContext.getLogger();
        // Without the PIM property, no contacts are read and the contacts array stays null.
        if (System.getProperty("microedition.pim.version") == null) {
            logger.info("PIM service not available!");
            return;
        }
        ObjectVector entries = new ObjectVector((byte) 0);
        PIM pim = PIM.getInstance();
        try {
            ContactList contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            Enumeration items = contactList.items();
            String firstName = "";
            while (items.hasMoreElements()) {
                Contact contact = (Contact) items.nextElement();
                // a contact without a name has no value to ask for: it counts as an empty name
                String[] names = contact.countValues(Contact.NAME) > 0 ? contact.getStringArray(Contact.NAME, 0) : new String[0];
                String lastName = "";
                if (names.length <= 0) {
                    logger.error("PIM, retrieveContactList(): names is empty!");
                    firstName = "";
                } else {
                    lastName = names[0] != null ? names[0] : "";
                    if (names.length < 2) {
                        logger.error("PIM, retrieveContactList(): names contains 1 field only!");
                        firstName = "";
                    } else {
                        firstName = names[1] != null ? names[1] : "";
                    }
                }
                // display name is "first, last"
                if (firstName.length() > 0 && lastName.length() > 0) {
                    // For example, names[0] "Last" and names[1] "First" give "First, Last"; with
                    // only one field the name is just "Last" and no comma is added.
                    firstName = firstName + ", ";
                }
                firstName = firstName + lastName;
                // The number is the first TEL value, null for a contact without one; it is shown
                // as-is in the list.
                entries.addElement(new ContactEntry(firstName, contact.countValues(Contact.TEL) > 0 ? contact.getString(Contact.TEL, 0) : null));
            }
            contactList.close();
        } catch (PIMException err) {
            logger.error("Contact List not available! " + err.toString());
        } catch (SecurityException sec) {
            logger.error("The application is not allowed to access the contact list! " + sec.toString());
        } catch (Exception err) {
            logger.error("Some exeption occurs while retrieve Contact List! " + err.toString());
        }
        // Contacts read before an exception are kept, because the array is filled from the vector
        // after the try.
        this.contacts = new ContactEntry[entries.size()];
        entries.copyInto(this.contacts);
        // Sorting happens before the cells are built, so each cell id indexes the sorted array.
        Utils.sort(this.contacts, new ContactNameComparator());
        for (int i = 0; i < this.contacts.length; i++) {
            ContactEntry entry = this.contacts[i];
            Component label = new StaticText(entry.name + ": " + entry.number);
            label.setAlign(6);
            label.setId(i);
            Cell cell = new Cell(label);
            cell.setFocusable(true);
            list.add(cell);
        }
    }

    public final void onItemEvent(int eventType, Component source, Component item) {
        // Event 8 only sets state 0; event 7 acts on the focused item.
        if (eventType == 8) {
            setState(0);
            return;
        }
        if (eventType == 7) {
            onSelect(getFocusedId());
        }
    }

    protected final void onSelect(int id) {
        // Ids of 0 and above index contacts, matching the setId(i) in loadContacts.
        if (id >= 0) {
            System.out.println("selected contact: " + this.contacts[id].number);
            invite(this.contacts[id].number);
            return;
        }
        if (id == -10) {
            System.out.println("manual entering!");
            // For example, typing 441234 invites "+441234".
            invite("+" + numberInput.input.getValue());
        }
    }

    /**
     * Offers the invitation SMS to number; it is sent only when the user presses "_sendsms".
     */
    private void invite(String number) {
        String text = Utils.formatTemplate("_invsmsconfirm", new String[] { number });
        // A null number, which a contact without a TEL value gives, or a device without SMS
        // support gets a pane that shows the text but has no send button.
        if (number != null && SmsSender.isSmsSupported()) {
            WindowManager.createOptionPane("_invt", text, new String[] { "_sendsms" }, new int[] { 1 },
                    new SendSmsListener(Strings.get("_invsmstext"), number), 1, -1, -14, 0);
        } else {
            WindowManager.createOptionPane("_invt", text, null);
        }
    }
}
