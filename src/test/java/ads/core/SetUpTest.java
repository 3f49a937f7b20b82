package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.net.api.NetAdSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetUpTest {

    @Test
    public void initializeSendsInitEventOnceWithAppKeyAndKeptUuid() throws Exception {
        server.AdServerStandIn stand = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        NetAdSDK sdk = NetAdSDK.getInstance();
        sdk.setChannel("store");
        sdk.setAdDebug(true);
        sdk.initialize(app, "demo-app");
        assertEquals("3.3.0", sdk.getSDKVersion());
        StandIn.await(() -> !stand.events("init").isEmpty());
        JSONObject init = stand.events("init").get(0);
        assertEquals("demo-app", init.getString("app_key"));
        String uuid = AppUtils.getPref(app, "uuid", "");
        assertEquals(uuid, init.getString("uuid"));
        assertFalse(init.getString("adid").equals(StatsReporter.sessionId));

        sdk.initialize(app, "demo-app");
        Thread.sleep(300);
        assertEquals(1, stand.events("init").size());
        assertEquals(uuid, AppUtils.getPref(app, "uuid", ""));
        assertTrue(AppConfig.getInstance().ready);
    }
}
