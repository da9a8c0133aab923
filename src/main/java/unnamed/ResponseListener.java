/*
 * Default subscription listener. It shows a wait panel when a request goes out and closes it on
 * reply or failure, then shows the reply as info for code 12 or as an error otherwise.
 */
package unnamed;

final class ResponseListener implements SubscriptionListener {
    public final void onRequestFailed(Class listenerType) {
        WindowManager.closeWaitPanel();
    }

    public final void onMessage(StatusInfo response) {
        WindowManager.closeWaitPanel();
        if (response.code == 12) {
            WindowManager.createOptionPane("_info", response.message, null);
        } else {
            MessageSender.reportError(response);
        }
    }

    public final void onRequestSent() {
        WindowManager.showWaitPanel(AppConfig.sendingKey, null);
    }
}
