/*
 * Runs on the reporter's Timer and switches it online once a device id is known or 5000 ms have
 * passed since startTime, whichever comes first. It then cancels and clears the timer, so the
 * flush happens once, and sends each queued log with the advertising id placeholder filled in.
 */
package ads.core;

import java.util.List;
import java.util.TimerTask;

public class InitTimerTask extends TimerTask {
    public final StatsReporter owner;
    public final long startTime;

    public InitTimerTask(StatsReporter report, long startTime) {
        this.owner = report;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        if(owner.hasDeviceId() || System.currentTimeMillis() - startTime >= 5000) {
            StatsReporter.setOnline(owner, true);
            owner.timer.cancel();
            owner.timer = null;
            // send the logs queued before the reporter went online
            List<String> pendingLogs = owner.pendingLogs;
            if (pendingLogs != null && !pendingLogs.isEmpty()) {
                for (String log : owner.pendingLogs) {
                    owner.sendAsync(log.replace(StatsReporter.adIdPlaceholder, AdvertisingId.instance.getAdvertisingId())); // fill in the advertising id
                }
            }
        }
    }
}
