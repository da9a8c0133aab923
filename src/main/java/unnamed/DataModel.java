package unnamed;

import java.util.Vector;

/**
 * State of one parameter control of a form (create game, tables filter): the parameter name, its
 * value type (1 long, 2 int, 3 string, 4 boolean), the bundle list it belongs to and the current
 * value.
 */
public final class DataModel
{
    /** Parameter name. */
    public String id;
    /** Value type: 1 long, 2 int, 3 string, 4 boolean. */
    public int type;
    /** Parent parameter name of a related parameter, else null. */
    public String parentName;
    /** Bundle list of the parameter (1 primary, 2 secondary, 3 tertiary), 0 none. */
    public int level;
    /** Stored as a user setting. */
    public boolean userSetting;
    /** Choices of a combo box (ServiceData). */
    public Vector values = new Vector();
    /** Display labels of the choices, null when the values are shown. */
    public Vector labels;
    /** Current value: Integer, Long, String, Boolean or a ServiceData. */
    public Object value;
}
