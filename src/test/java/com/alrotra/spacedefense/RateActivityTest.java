/*
 * Tests the rating screen: on creation it opens the game on top and sets up its font, banner and
 * interstitial, and its rate button and exit dialog send the user to the store page, close the
 * dialog or finish the screen.
 */
package com.alrotra.spacedefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {
    /**
     * Store link expected from both the rate button and the dialog's rate choice.
     */
    private static final String STORE_PAGE = "market://details?id=com.alrotra.spacedefense";

    /**
     * JUnit makes a new test instance for each test, so each test gets its own newly created
     * screen.
     */
    private final RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();

    @Test
    public void setsUpTheScreenAndOpensTheGameOnTop() {
        // Creating the screen starts MainActivity straight away.
        assertEquals(MainActivity.class.getName(),
                shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        // One shared typeface is applied to the two labels and to the button.
        assertNotNull(RateActivity.typeface);
        assertSame(RateActivity.typeface, ((TextView) rate.findViewById(R.id.rate1)).getTypeface());
        assertSame(RateActivity.typeface, ((TextView) rate.findViewById(R.id.rate2)).getTypeface());
        assertSame(RateActivity.typeface, ((TextView) rate.findViewById(R.id.rateButton)).getTypeface());
        assertTrue(((LinearLayout) rate.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        assertNotNull(RateActivity.interstitialAd);

        rate.findViewById(R.id.rateButton).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
    }

    @Test
    public void exitDialogRatesDismissesOrFinishes() {
        // The earlier start of the game is cleared, so the next started activity comes from the
        // dialog.
        shadowOf(rate).clearNextStartedActivities();
        rate.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GameStartTest.clickButton(dialog, rate.getString(R.string.rate));
        assertEquals(STORE_PAGE, shadowOf(rate).getNextStartedActivity().getDataString());

        // Declining closes the dialog and leaves the screen open.
        GameStartTest.clickButton(dialog, rate.getString(R.string.no));
        assertFalse(dialog.isShowing());
        assertFalse(rate.isFinishing());

        rate.onBackPressed();
        // The dialog shown by the second back press is expected to be the same object.
        GameStartTest.clickButton(dialog, rate.getString(R.string.yes));
        assertFalse(dialog.isShowing());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void withoutAStoreAppBothRateButtonsLeaveTheScreenAsItIs() {
        // With activity checking on, starting an intent that no app can handle fails; both rate
        // paths must then keep the screen open and not throw.
        shadowOf(rate.getApplication()).checkActivities(true);
        rate.findViewById(R.id.rateButton).performClick();
        rate.onBackPressed();
        GameStartTest.clickButton(ShadowDialog.getLatestDialog(), rate.getString(R.string.rate));
        assertFalse(rate.isFinishing());
    }

    @Test
    public void aRecreatedRatingScreenOpensNoSecondGame() {
        ActivityController<RateActivity> controller = Robolectric.buildActivity(RateActivity.class).setup();
        shadowOf(rate).clearNextStartedActivities();
        // A recreated screen must not open the game a second time.
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
