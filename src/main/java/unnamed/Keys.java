package unnamed;

/**
 * Names of settings stores and of shared setting keys.
 */
public final class Keys {

    /** Store of the game creation parameters and of the selected table list tab. */
    public static final String PARAMS = "params";

    /** Store of the table list filter check boxes. */
    public static final String TABLES = "tables";

    /** Store of the table filter version and the filter keys of each game type. */
    public static final String FILTERS = "filters";

    /** Key in the default store: show join/leave/kick/ban notices in chat rooms. */
    public static final String STATUSES = "imstatuses";
}
