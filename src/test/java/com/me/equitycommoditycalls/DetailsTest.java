/*
 * Starts each screen from an intent whose values are all string extras and checks what its views
 * show. The call details case traces one sell call through its cards and labels. The trend case
 * checks the type label and the prefix added to the time. The settings case toggles the equity
 * switch, reads the newest FirebaseMessaging log line, then relaunches the screen to see the
 * choice restored from the settings preferences.
 */
package com.me.equitycommoditycalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The detail screens and the settings, each started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Test
    public void callDetailsShowASellCallWithItsTargetsAndExit() {
        // With these values the checks below expect the sell card instead of the buy card, T1
        // shown, T2 labelled ALMOST ACHIEVED, T3 and the stop loss hidden, and the exit text
        // visible.
        String[][] extras = {{"call", "INFY BELOW 1500"}, {"type", "1"}, {"t1", "1490"}, {"t2", "1480"},
                {"t3", "1470"}, {"sl", "1510"}, {"time", "10:15"}, {"t1_a", "1"}, {"t2_a", "2"},
                {"t3_a", "0"}, {"sl_h", "0"}, {"market", "equity"}, {"exit", "Exited at 1485"}};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallDetailsActivity.class);
        for (String[] extra : extras)
            intent.putExtra(extra[0], extra[1]);
        // setup runs create, start and resume, so the views are filled before the checks.
        CallDetailsActivity activity = Robolectric.buildActivity(CallDetailsActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.cardBuy).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardSell).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardT1).getVisibility());
        assertEquals("ALMOST ACHIEVED", activity.t2_a.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.cardT3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cardSL).getVisibility());
        assertEquals("Exited at 1485", activity.exit.getText().toString());
        assertEquals(View.VISIBLE, activity.exit.getVisibility());
        assertEquals("INFY BELOW 1500", activity.call.getText().toString());
    }

    @Test
    public void trendDetailsShowADownTrend() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrendDetailsActivity.class)
                .putExtra("type", "1").putExtra("trend_call", "CRUDE OIL")
                .putExtra("trend", "Lower lows since November").putExtra("time", "03 Dec");
        TrendDetailsActivity activity = Robolectric.buildActivity(TrendDetailsActivity.class, intent).setup().get();

        // A type of "1" gives the DOWN TREND label, and the time comes back with "Trend started -
        // " in front of it.
        assertEquals("DOWN TREND", activity.type.getText().toString());
        assertEquals("CRUDE OIL", activity.call.getText().toString());
        assertEquals("Lower lows since November", activity.trend.getText().toString());
        assertEquals("Trend started - 03 Dec", activity.time.getText().toString());
    }

    @Test
    public void settingsSwitchTheEquityTopicAndKeepTheChoice() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // setChecked fires the switch's change listener, which is what subscribes to the topic and
        // writes the preference.
        controller.get().equity.setChecked(true);
        assertTrue(lastTopicLog().startsWith("subscribed to equity"));
        assertTrue(controller.get().sharedPreferences.getBoolean("isEquityNoti", false));
        // Ending this instance's lifecycle before relaunching shows that the state comes back from
        // the preferences, not from the old activity.
        controller.pause().stop().destroy();

        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(reopened.equity.isChecked());
        // Commodity is never set in this test, so it opens unchecked.
        assertFalse(reopened.commodity.isChecked());
        reopened.equity.setChecked(false);
        assertTrue(lastTopicLog().startsWith("unsubscribed from equity"));
        // The default of true means this passes only if false was actually written.
        assertFalse(reopened.sharedPreferences.getBoolean("isEquityNoti", true));
    }

    private static String lastTopicLog() {
        // Only the newest line is read; with no lines logged, size - 1 is -1 and get throws, which
        // fails the test.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseMessaging");
        return logs.get(logs.size() - 1).msg;
    }
}
