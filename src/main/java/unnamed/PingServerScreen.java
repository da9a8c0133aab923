/*
 * Measures round trips to the server. A PingThread runs pingLoop, which sends up to ten numbered
 * pings, while onPingResult, called as a PingListener, logs each result and then a summary. Both
 * sides share the timing fields and lock: the loop waits on lock until a current reply or onClosed
 * wakes it, then pads each round to about one second. Closing sets stopped, wakes the loop and
 * removes the listener.
 */
package unnamed;

public final class PingServerScreen extends TitledWindow implements PingListener {
    /**
     * Static, so ping numbers keep rising across windows; onPingResult compares replies against
     * it.
     */
    private static int pingCount;
    private ColumnContainer pingLog;
    private int pingNumber;
    private long minPing;
    private long maxPing;
    private long totalPing;
    private byte lostPings;
    private long pingStartTime;
    private long pingElapsed;
    private boolean stopped;
    private Object lock = new Object();

    public PingServerScreen() {
        pingLog = new ColumnContainer();
        pingLog.setPadding(10, UiSettings.getPadding(), 5, 0);
        
        MenuFactory.getToolbar(-14);
        addLabeledItem(pingLog, "_checkcon", 335, -14, true);
        attachContent();

        ServerConnection.addListener(this);

        new PingThread(this).start();

    }

    final void pingLoop() {
        pingNumber = 1;
        // minPing starts at the 30 s timeout, so any reply lowers it.
        minPing = 30000L;
        maxPing = 0L;
        totalPing = 0L;
        lostPings = 0;
        stopped = false;

        int sent = 0;
        do {
            if (sent >= 10 || stopped) {
                break;
            }

            pingStartTime = System.currentTimeMillis();

            sent++;

            try {
                synchronized (lock) {
                    // The ping goes out under the lock, so a fast reply can't notify before the
                    // wait. Woken by a matching reply or by onClosed; returns after 30 s if no
                    // reply comes.
                    ServerConnection.sendPing(pingCount++);
                    lock.wait(30000L);
                }
            } catch (InterruptedException _ex) {
            }

            // Pads each round to one second: a 120 ms reply waits 880 ms more. With no reply
            // pingElapsed is still 0, so the wait is a full second.
            long delta = 1000L - pingElapsed;
            if (delta > 0L) {
                try {
                    synchronized (lock) {
                        lock.wait(delta);
                    }
                } catch (InterruptedException _ex) {
                }
            }

            pingElapsed = 0L;
        } while (true);
    }

    protected final void onSelect(int key) {

        
    }

    public final void onItemEvent(int action, Component source, Component data) {

        AppContext.getLogger().log("onAction(" + action + ")");

        switch(action) {
        case 8:
            setState(0);
            break;
        }
}

    protected final void onClosed() {

        AppContext.getLogger().log("pingServerScreen -> onDestroy()");
        stopped = true;
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception _ex) {
        }

        ServerConnection.removeListener(this);
    }

    public final void onPingResult(int receivedPingNumber) {
        pingElapsed = System.currentTimeMillis() - pingStartTime;
        String msg;
        // A reply older than the last ping sent counts as lost and does not wake the loop. E.g.
        // after ping 4 is sent pingCount is 5, so reply 3 is lost.
        if (receivedPingNumber < pingCount - 1) {
            msg = "_ping #" + pingNumber + ": _lost";
            pingNumber++;
            lostPings++;
        } else {
            msg = "_ping #" + pingNumber + ": " + pingElapsed + "_ms";
            pingNumber++;
            totalPing += pingElapsed;
            if (pingElapsed < minPing) {
                minPing = pingElapsed;
            }
            if (pingElapsed > maxPing) {
                maxPing = pingElapsed;
            }
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        // After close the counters still change, but nothing more is added to the log.
        if (stopped) {
            return;
        }
        synchronized (Input.getLock()) {
            pingLog.add(new Label(msg));
            // Summary shows after ten results; the average divides by replies received and is
            // left out when all ten were lost.
            if (pingNumber - 1 == 10) {
                pingLog.add(new Label("---------------"));
                pingLog.add(new Label("_pingmin: " + minPing + "_ms"));
                pingLog.add(new Label("_pingmax: " + maxPing + "_ms"));
                if (lostPings < 10) {
                    pingLog.add(new Label("_pingaver: " + totalPing / (10 - lostPings) + "_ms"));
                }
                pingLog.add(new Label("_pinglost: " + lostPings));
            }
        }
    }
}
