/*
 * Opens each list activity against the ApiServer that ServerTest starts, waits for its load to end
 * and reads rows by asking the adapter for views directly. Clicks on those rows check which
 * details intent starts and when: for a non-subscriber it waits until the main looper runs, and
 * for a subscriber it starts at once. Some tests edit callData in place to reach row shapes the
 * reply lacks, and one stops the server to check the error path.
 */
package com.me.equitycommoditycalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls, trends and performance lists, filled from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends ServerTest {

    /**
     * Waiting on the spinner works because getCalls switches it on during onCreate and both
     * listeners switch it off. A null intent lets Robolectric supply a default one. If no reply
     * comes within idleUntil's limit, this returns anyway and the count checks fail.
     */
    private static <T extends MarketListActivity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idleUntil(() -> !activity.refreshLayout.isRefreshing());
        return activity;
    }

    private static View row(MarketListActivity activity, int position) {
        // A null convertView makes the adapter inflate a fresh view each time. That view is not
        // attached to the list, so a click reaches only the listeners the adapter set on it.
        return activity.listView.getAdapter().getView(position, null, activity.listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void equityCallsListTheMarketsRowsAndOpenTheirDetails() throws InterruptedException {
        EquityCallActivity activity = open(EquityCallActivity.class, null);

        assertEquals(3, activity.listView.getAdapter().getCount());
        // Row 0 is a message row, so its text is read from textMessage rather than textTitle.
        assertEquals("Equity markets open flat, wait for the first call.", text(row(activity, 0), R.id.textMessage));
        assertEquals("TCS ABOVE 3500", text(row(activity, 1), R.id.textTitle));
        assertEquals("BUY", text(row(activity, 1), R.id.textBuy));
        assertEquals("SELL", text(row(activity, 2), R.id.textBuy));

        // a non-subscriber watches the rewarded video first
        row(activity, 2).performClick();
        // Nothing starts on the click itself; idling the main looper lets the pending step finish
        // and the details start.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("INFY BELOW 1500", details.getStringExtra("call"));
        assertEquals("1510", details.getStringExtra("sl"));

        // a subscriber goes straight to the details
        activity.getSharedPreferences("settings", 0).edit().putBoolean("isSubscribed", true).apply();
        // apply updates the in-memory preferences at once, so this click already sees a subscriber
        // and starts the details without idling.
        row(activity, 1).performClick();
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("TCS ABOVE 3500", details.getStringExtra("call"));
        assertEquals("1", details.getStringExtra("t1_a"));

        // a call without a third target opens with none, not the previous row's
        activity.callData.get(2).remove("t3");
        // callData is the adapter's own vector, so removing t3 from the row's object changes what
        // this click sends; an empty string is expected, not the T3 of an earlier row.
        row(activity, 2).performClick();
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals("INFY BELOW 1500", details.getStringExtra("call"));
        assertEquals("", details.getStringExtra("t3"));
    }

    @Test
    public void commodityTrendsListUpAndDownAndOpenTheTrend() throws InterruptedException {
        CommodityTrendsActivity activity = open(CommodityTrendsActivity.class, null);

        assertEquals(2, activity.listView.getAdapter().getCount());
        assertEquals("SILVER", text(row(activity, 0), R.id.textTitle));
        assertEquals("UP", text(row(activity, 0), R.id.textBuy));
        // The type "1" row shows DOWN, matching the type extra checked after the click.
        assertEquals("DOWN", text(row(activity, 1), R.id.textBuy));

        row(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrendDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("CRUDE OIL", details.getStringExtra("trend_call"));
        assertEquals("1", details.getStringExtra("type"));
        assertEquals("Lower lows since November", details.getStringExtra("trend"));
    }

    @Test
    public void performanceListsAchievedCallsOnlyWhenAskedAndOpensThemAfterTheInterstitial() throws InterruptedException, JSONException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EquityPerformanceActivity.class);
        // The same Intent object is reused below with the extra set to false for a second
        // activity.
        EquityPerformanceActivity activity = open(EquityPerformanceActivity.class, intent.putExtra("isPerformance", true));

        // With isPerformance=true posted the reply holds one row; with false, the second open
        // below gets two.
        assertEquals(1, activity.listView.getAdapter().getCount());
        assertEquals("HDFC ABOVE 1600", text(row(activity, 0), R.id.textTitle));
        row(activity, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Exited at 1625", shadowOf(activity).getNextStartedActivity().getStringExtra("exit"));

        // a trend row on this list opens its details too
        activity.callData.add(new JSONObject("{\"trend_call\": \"NIFTY\", \"type\": \"0\", \"trend\": \"Up\", \"time\": \"01 Dec\"}"));
        // The added trend row sits after the server rows, and no notify is needed because row asks
        // the adapter directly.
        row(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NIFTY", shadowOf(activity).getNextStartedActivity().getStringExtra("trend_call"));

        EquityPerformanceActivity all = open(EquityPerformanceActivity.class, intent.putExtra("isPerformance", false));
        assertEquals(2, all.listView.getAdapter().getCount());
        assertEquals("SBIN BELOW 800", text(row(all, 1), R.id.textTitle));
    }

    @Test
    public void aListWithoutItsServerStopsRefreshingEmpty() throws InterruptedException {
        // Stopping the server before the open makes the first request fail, so only the error
        // listener runs.
        server.stop();
        EquityTrendsActivity activity = open(EquityTrendsActivity.class, null);

        assertFalse(activity.refreshLayout.isRefreshing());
        // callData starts as a new empty vector in onCreate, and the error path leaves it empty.
        assertEquals(0, activity.listView.getAdapter().getCount());
    }
}
