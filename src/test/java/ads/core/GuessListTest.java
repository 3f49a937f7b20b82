/*
 * Robolectric tests for the horizontal card list, which is a CardAdapter over AdInfo items built
 * by item(), spaced by SpaceDecoration, with taps routed through GuessItemClickHandler. The first
 * test starts the local ad server with StandIn and checks four things: cards wrap round past the
 * last item, the first card has double spacing, an icon loads, and a tap goes either to the
 * delegate or to an ACTION_VIEW intent, depending on ClickTracker.instance.mode. The second test
 * checks that an empty list lays out no children.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.net.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuessListTest {

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }

    /**
     * The icon and landing URLs point at the given server base. For example, id "a2" gives url
     * server + "/landing/a2" and campaign "camp-a2", which is the text the delegate assertion
     * expects.
     */
    private static AdInfo item(String server, String id, String name) {
        AdInfo info = new AdInfo();
        info.id = id;
        info.name = name;
        info.imageUrl = server + "/files/icon.png";
        info.url = server + "/landing/" + id;
        info.campaign = "camp-" + id;
        return info;
    }

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void guessListShowsItemsEndlesslyAndHandsATapToTheDelegateOrOpensTheUrl() throws Exception {
        StandIn.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The base comes from the same string resource that StandIn reads its port from, so the
        // item URLs reach the server that StandIn started.
        String server = activity.getString(R.string.net_ad_server);
        List<AdInfo> items = Arrays.asList(item(server, "a1", "Tractor Rush"),
                item(server, "a2", "Barn Builder"), item(server, "a3", "Hay Day Out"));
        List<String> delegated = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layout);
        list.addItemDecoration(new SpaceDecoration(8));
        list.setAdapter(new CardAdapter(activity, items, new GuessItemClickHandler(activity,
                (context, url, id, campaign) -> delegated.add(id + " " + url + " " + campaign))));
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        // There are more than three children for three items, so the adapter repeats them, and the
        // fourth card shows the first item again.
        assertTrue(list.getChildCount() > 3);
        assertEquals(Arrays.asList("Tractor Rush", "Barn Builder", "Hay Day Out", "Tractor Rush"),
                Arrays.asList(name(list.getChildAt(0)), name(list.getChildAt(1)),
                        name(list.getChildAt(2)), name(list.getChildAt(3))));
        // the first card keeps a double space before it, the others a single one
        assertEquals(16, layout.getLeftDecorationWidth(list.getChildAt(0)));
        assertEquals(8, layout.getLeftDecorationWidth(list.getChildAt(1)));
        ImageView image = list.getChildAt(0).findViewById(R.id.guess_image);
        // Idles the main looper until the icon fetched from the server is set, or StandIn's 15
        // second limit fails the test.
        StandIn.await(() -> image.getDrawable() != null);

        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("a2 " + server + "/landing/a2 camp-a2"), delegated);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        // In mode 1 the tap skips the delegate and opens the landing URL instead. The finally
        // block puts 0 back even if the click throws, because ClickTracker.instance is shared.
        ClickTracker.instance.mode = 1;
        try {
            list.getChildAt(3).performClick();
        } finally {
            ClickTracker.instance.mode = 0;
        }
        // The delegate still holds only the earlier tap. The fourth card is item a1 again, so its
        // click time is kept under "a1" and the VIEW intent carries a1's landing URL.
        assertEquals(1, delegated.size());
        assertTrue(ClickTracker.instance.clickTimes.containsKey("a1"));
        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server + "/landing/a1", view.getDataString());
    }

    @Test
    public void emptyGuessListShowsNoCards() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // An empty item list with a null click handler must lay out no child views.
        list.setAdapter(new CardAdapter(activity, new ArrayList<>(), null));
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getChildCount());
    }
}
