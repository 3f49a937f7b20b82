package ads.core;

import android.app.Application;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.net.R;

import org.robolectric.shadows.ShadowLooper;

import server.AdServerStandIn;

/**
 * Test helper: the ad server stand-in on the port that the SDK's server setting names, and a wait
 * that drives the main looper until a condition holds.
 */
public class StandIn {
    public static AdServerStandIn server;

    public static AdServerStandIn start() throws Exception {
        if (server == null) {
            Application app = RuntimeEnvironment.getApplication();
            server = new AdServerStandIn(Uri.parse(app.getString(R.string.net_ad_server)).getPort());
        }
        return server;
    }

    /** Call in @AfterClass: a test class in another Robolectric sandbox starts its own. */
    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
