/*
 * Receives a StatusInfo; RegistrationScreen passes itself as one to GameService.register and
 * checkNickname.
 */
package unnamed;

public interface ResponseCallback {

    void handleResponse(StatusInfo message);
}
