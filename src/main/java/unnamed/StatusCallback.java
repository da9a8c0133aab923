/*
 * Receives a StatusInfo; NewPlayerScreen passes itself as one to GameService.requestSmsCode.
 */
package unnamed;

public interface StatusCallback {

    void handleStatus(StatusInfo message);
}
