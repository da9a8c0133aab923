/*
 * Thread that runs the owning screen's ping loop until it ends.
 */
package unnamed;

final class PingThread extends Thread {

    private final PingServerScreen owner;

    PingThread(PingServerScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.pingLoop();
    }
}
