/*
 * Pairs a contact's display name with its phone number, which may be null.
 */
package unnamed;

final class ContactEntry {

    String number;

    String name;

    public ContactEntry(String name, String number) {
        this.number = number;
        this.name = name;
    }
}
