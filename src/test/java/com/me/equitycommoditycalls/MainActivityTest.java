/*
 * Drives MainActivity as a user would: switching bottom tabs, clicking menu items and cards inside
 * the shown fragment, then following the intents it starts. Permission handling is tested both
 * ways. In one, the permission is granted before launch so onCreate stores the phone details
 * itself. In the other, it is refused at first, so the test grants it and calls
 * onRequestPermissionsResult by hand. Fragment commits are asynchronous, so the helpers idle the
 * main looper before reading what the container holds.
 */
package com.me.equitycommoditycalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: MainActivity, launched as the launcher starts it, with the server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    /** Launches MainActivity with READ_PHONE_STATE granted, as a user who allowed it. */
    private static MainActivity launch() {
        // Granting before the build sends onCreate down the storePhone branch instead of the
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the committed fragment transaction so the container holds CallsFragment when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // Returns whatever fragment the last transaction put in the container, or null before any
        // has run.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void select(MainActivity activity, int item) {
        // Goes through the navigation listener just as a tap would; the idle then applies the
        // replace.
        activity.bottomNavigationView.setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTheThreeScreensAndTheMenuOpensSubscriptionsAndSettings() {
        MainActivity activity = launch();
        assertTrue(shown(activity) instanceof CallsFragment);
        select(activity, R.id.navigation_trends);
        assertTrue(shown(activity) instanceof TrendsFragment);
        select(activity, R.id.navigation_performance);
        assertTrue(shown(activity) instanceof PerformanceFragment);

        // clickMenuItem routes through onOptionsItemSelected, so each click records one started
        // activity.
        shadowOf(activity).clickMenuItem(R.id.action_subscriptions);
        assertEquals(SubscriptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneNumberAndImeiAreStoredOnceReadPhoneStateIsGranted() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Set on the shadow TelephonyManager before any activity reads it.
        shadowOf(telephonyManager).setLine1Number("9876543210");
        shadowOf(telephonyManager).setDeviceId("356938035643809");
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        // Built without the grant, so onCreate asks for the permission and stores nothing yet.
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(settings.getString("userPhone", null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The callback is invoked directly with request code 1 and a granted first result, as the
        // system would after the user allows it.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("9876543210", settings.getString("userPhone", null));

        // commit clears synchronously, so the checks below pass only if launch stored the values
        // again.
        settings.edit().clear().commit();
        launch();
        assertEquals("9876543210", settings.getString("userPhone", null));
        assertEquals("356938035643809", settings.getString("userIMEI", null));
    }

    @Test
    public void fragmentCardsOpenTheListScreens() throws InterruptedException {
        MainActivity activity = launch();
        // For a non-subscriber the card's click starts nothing right away; the start appears only
        // after the looper idles.
        shown(activity).getView().findViewById(R.id.cardEquity).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent calls = shadowOf(activity).getNextStartedActivity();
        assertEquals(EquityCallActivity.class.getName(), calls.getComponent().getClassName());
        // Starting the recorded intent as a real activity checks that the card leads to a working
        // list with the server's three rows.
        EquityCallActivity equityCalls = Robolectric.buildActivity(EquityCallActivity.class, calls).setup().get();
        idleUntil(() -> !equityCalls.refreshLayout.isRefreshing());
        assertEquals(3, equityCalls.listView.getAdapter().getCount());

        // With isSubscribed set, the performance card starts its list at once, with isPerformance
        // true.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("isSubscribed", true).apply();
        select(activity, R.id.navigation_performance);
        shown(activity).getView().findViewById(R.id.cardCommodityP).performClick();
        Intent performance = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommodityPerformanceActivity.class.getName(), performance.getComponent().getClassName());
        assertTrue(performance.getBooleanExtra("isPerformance", false));
    }
}
