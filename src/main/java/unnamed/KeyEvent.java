/*
 * Pairs a key code with an action type, printed as KeyAction(code, Pressed); actionType 0, 1 and 2
 * mean Pressed, Released and Repeated.
 */
package unnamed;

class KeyEvent {

    int keyCode;

    byte actionType;

    public String toString() {
        return new StringBuffer().append("KeyAction(").append(this.keyCode).append(", ")
                .append(KEY_ACTIONS[this.actionType]).append(")").toString();
    }


    private static final String[] KEY_ACTIONS =    {
        "Pressed", "Released", "Repeated"
    };

}
