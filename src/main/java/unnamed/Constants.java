/*
 * Empty class whose package constructor only delegates to the byte one.
 */
package unnamed;

public final class Constants {

    public Constants(byte b) {
    }

    Constants() {
        this((byte) 0);
    }
}
