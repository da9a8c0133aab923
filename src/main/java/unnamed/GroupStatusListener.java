/*
 * Callback receiving only a status response, with no other payload.
 */
package unnamed;

public interface GroupStatusListener extends ServiceListener {
    public void onPlain(StatusInfo response);
}
