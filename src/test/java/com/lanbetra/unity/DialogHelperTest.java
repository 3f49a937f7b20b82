/*
 * Robolectric tests check DialogHelper through what it shows and what reaches the UnityPlayer
 * stub, which records every UnitySendMessage call as "object.method(message)". Each test starts
 * from a resumed host activity set as UnityPlayer.currentActivity and an empty message list. The
 * tests cover the progress and touch-detect dialogs, the counter that gates the hand dialog, and
 * the lifecycle hook that shows that dialog on other activities.
 */
package com.lanbetra.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    /**
     * Host activity, already driven to resumed by setup(); the lifecycle test pauses and resumes
     * it again.
     */
    private ActivityController<Activity> game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup();
        // UnityPlayer's fields are static, so each test resets them here; without the clear,
        // messages sent in an earlier test would break the exact-list assertions.
        UnityPlayer.currentActivity = game.get();
        UnityPlayer.messages.clear();
    }

    private static void touch(Dialog d, int action) {
        // Sends a zero-coordinate event with the given action through the window's decor view, as
        // the window itself would deliver it.
        d.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void progressAndTouchDetectDialogsReportToUnity() {
        DialogHelper.ShowProgressDialog("Update", 40, "%1d/%2d", "Downloading", "Later", "OK",
                true, "Game", "OnLater", "OnOk");
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        assertEquals("Update", shadowOf(pd).getTitle().toString());
        assertEquals("Downloading", ((ShadowAlertDialog) shadowOf(pd)).getMessage().toString());
        // Only a progress of 40 is passed in, yet the test expects a maximum of 100.
        assertEquals(40, pd.getProgress());
        assertEquals(100, pd.getMax());
        pd.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        pd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the clicks posted to the main looper, so both messages are in the list
        // before it is compared in click order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Game.OnLater()", "Game.OnOk()"), UnityPlayer.messages);

        DialogHelper.ShowProgressDialog("Update", 40, "%1d/%2d", "Downloading", "Later", "OK",
                true, "Game", "OnLater", "OnOk");
        pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        DialogHelper.RemoveProgressDialog();
        assertFalse(pd.isShowing());
        // Removing the dialog dismisses it and also clears DialogHelper's static reference to it.
        assertNull(DialogHelper.progressDialog);

        UnityPlayer.messages.clear();
        DialogHelper.ShowTouchDetectDialog("Game", "OnTouch");
        Dialog td = ShadowDialog.getLatestDialog();
        assertSame(DialogHelper.dialog, td);
        touch(td, MotionEvent.ACTION_OUTSIDE);
        // An outside touch sends exactly one message with an empty argument and leaves the dialog
        // open.
        assertEquals(Collections.singletonList("Game.OnTouch()"), UnityPlayer.messages);
        assertTrue(td.isShowing());
        DialogHelper.RemoveTouchDetectDialog();
        assertFalse(td.isShowing());
        assertNull(DialogHelper.dialog);
    }

    @Test
    public void canShowClickDialogAllowsOneNiceDialogPerCallAndNoneWhenNegative() {
        // A count of -1 blocks the hand dialog entirely.
        DialogHelper.SetCanShowClickDialog(-1);
        DialogHelper.ShowNiceDialog(game.get());
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        DialogHelper.SetCanShowClickDialog(0);
        DialogHelper.ShowNiceDialog(game.get());
        DialogHelper.ShowNiceDialog(game.get());
        // With a count of 0, two calls still show only one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog nice = ShadowDialog.getLatestDialog();
        assertNotNull(nice.findViewById(R.id.hand));
        touch(nice, MotionEvent.ACTION_DOWN);
        assertTrue(nice.isShowing());
        touch(nice, MotionEvent.ACTION_UP);
        // A press alone keeps the dialog open, and it closes on release.
        assertFalse(nice.isShowing());

        DialogHelper.SetCanShowClickDialog(5);
        DialogHelper.ShowNiceDialog(game.get());
        // getShownDialogs counts every dialog shown since the test began, dismissed ones included,
        // so 2 means a count of 5 allowed one more.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lifecycleCallbackShowsNiceDialogOverOtherActivitiesOnly() {
        DialogHelper.RegisterActivityLifecycleCallbacks();
        DialogHelper.SetCanShowClickDialog(0);
        game.pause().resume();
        // Resuming the host activity after registering shows nothing.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        Activity ad = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Creating a second activity shows the hand dialog, built on that new activity rather than
        // on the host.
        assertSame(ad, ShadowDialog.getLatestDialog().findViewById(R.id.hand).getContext());
    }
}
