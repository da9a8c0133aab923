/*
 * Thread that wakes every thread waiting on the owner's inGameQueue, then waits on it for up to 60
 * seconds. Whether woken, timed out or interrupted, it then clears owner.readyThread and sets
 * target.eventsPending.
 */
package unnamed;

final class ReadyWaiter extends Thread {

  ReadyWaiter(GameTable owner, String name, GameTable target) {
    super(name);
    this.owner = owner;
    this.target = target;
  }

  public final void run() {
    synchronized (owner.inGameQueue) {
      try {
        owner.inGameQueue.notifyAll();
        owner.inGameQueue.wait(60000L);
      } catch (Exception exception) {
        // timed out or interrupted: carry on
      }

    }
    owner.readyThread = null;
    owner.logger.debug("setQueueReady: after wait!");
    target.eventsPending = true;
  }

  private final GameTable target;
  private final GameTable owner;
}
