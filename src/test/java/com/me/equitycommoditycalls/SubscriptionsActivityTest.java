/*
 * Checks the subscription screen with phone details already saved, against a fresh ApiServer for
 * each test. Tests open the screen and wait for the plan views loaded for the current plan type
 * and validity spinners. They then tap a plan's payment image and feed back the UPI app's answer
 * through receiveResult. The cases are the default plans and spinner changes, a successful payment
 * ending in isSubscribed and a validity line, and four failures: a failed status, a payment app
 * that is not installed, a saved phone of "0", and a server outage followed by retry.
 */
package com.me.equitycommoditycalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import example.api.ApiServer;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Subscription status, plans and UPI payment, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest extends ServerTest {

    /**
     * The same private "settings" file the activity reads and writes.
     */
    SharedPreferences settings;

    @Before
    public void newPhone() {
        // JUnit 4 runs ServerTest's @Before first, so the server is up before these preferences
        // are written; commit makes them visible before any activity opens.
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        settings.edit().putString("userPhone", "9876543210").putString("userIMEI", "356938035643809").commit();
    }

    /** Opens the screen and waits for the plans of its spinners' choice. */
    private static SubscriptionsActivity open() throws InterruptedException {
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        // Waits for the spinner to stop and for at least one plan view. If either never holds, the
        // loop gives up at idleUntil's limit and the caller's checks fail.
        idleUntil(() -> !activity.refreshLayout.isRefreshing() && plans(activity).getChildCount() > 0);
        return activity;
    }

    private static ViewGroup plans(SubscriptionsActivity activity) {
        return activity.findViewById(R.id.plansLayout);
    }

    private static String firstPrice(SubscriptionsActivity activity) {
        return ((TextView) plans(activity).getChildAt(0).findViewById(R.id.textPrice)).getText().toString();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager so the activity finds that payment
        // app installed; without this, a tap opens the store page instead, as the failure test
        // shows for the other image.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps the first plan's Google Pay image, answers the UPI app's result with response and returns its intent. */
    private static Intent pay(SubscriptionsActivity activity, String response) {
        plans(activity).getChildAt(0).findViewById(R.id.imgGooglePay).performClick();
        ShadowActivity.IntentForResult upi = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 7 ties the result to the payment handler; receiveResult below delivers
        // RESULT_OK and the UPI app's response string to onActivityResult.
        assertEquals(7, upi.requestCode);
        assertEquals(activity.GOOGLE_PAY_PACKAGE_NAME, upi.intent.getPackage());
        shadowOf(activity).receiveResult(upi.intent, Activity.RESULT_OK, new Intent().putExtra("response", response));
        return upi.intent;
    }

    @Test
    public void aNewPhoneSeesThePlansOfItsChoiceAndThePolicy() throws InterruptedException {
        SubscriptionsActivity activity = open();
        // The default spinner positions give one plan at Rs.199.
        assertEquals(1, plans(activity).getChildCount());
        assertEquals("Rs.199", firstPrice(activity));
        // Each spinner change starts a new load, so the test idles until the first price changes
        // instead of checking at once: type 1 gives Rs.149, and validity 3 then gives Rs.1299 for
        // 365 days.
        activity.planType.setSelection(1);
        idleUntil(() -> firstPrice(activity).equals("Rs.149"));
        activity.planValidity.setSelection(3);
        idleUntil(() -> firstPrice(activity).equals("Rs.1299"));
        assertEquals("Commodity, ad free for 365 days",
                ((TextView) plans(activity).getChildAt(0).findViewById(R.id.textPlanDescription)).getText().toString());
        // There is no subscription yet, so the validity line stays empty.
        assertEquals("", activity.textValidity.getText().toString());
        assertFalse(settings.getBoolean("isSubscribed", false));

        activity.textNonRefund.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSuccessfulGooglePayPaymentSubscribes() throws InterruptedException {
        install("com.google.android.apps.nbu.paisa.user");
        SubscriptionsActivity activity = open();
        Intent upi = pay(activity, "txnId=1&Status=SUCCESS");
        // The amount 199 is the first plan's price without the Rs. prefix.
        assertEquals("upi", upi.getData().getScheme());
        assertEquals("199", upi.getData().getQueryParameter("am"));

        // Subscribing needs a server round trip after the payment result, so the test waits for
        // the flag.
        idleUntil(() -> settings.getBoolean("isSubscribed", false));
        assertTrue(settings.getBoolean("isSubscribed", false));
        Dialog congratulations = ShadowDialog.getLatestDialog();
        assertEquals("Subscription Successfull.",
                ((TextView) congratulations.findViewById(android.R.id.message)).getText().toString());

        SubscriptionsActivity reopened = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        idleUntil(() -> reopened.textValidity.length() > 0);
        // The expected line is computed from today's date, so the default plan's 30 days are
        // checked on whatever day the test runs.
        assertEquals("EQUITY - " + LocalDate.now().plusDays(30), reopened.textValidity.getText().toString());
    }

    @Test
    public void failedOrImpossiblePaymentsSubscribeNothingAndRetryRecovers() throws Exception {
        install("com.google.android.apps.nbu.paisa.user");
        SubscriptionsActivity activity = open();

        // A FAILURE status shows a toast and saves no payment flag.
        pay(activity, "txnId=2&Status=FAILURE");
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.getBoolean("isPayed", false));

        plans(activity).getChildAt(0).findViewById(R.id.imgPhonPe).performClick();
        // This payment app was never installed, so the tap opens its store listing instead of a
        // UPI intent.
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.phonepe.app", store.getDataString());

        // A saved phone of "0" stops the tap before any intent starts, leaving only the toast.
        settings.edit().putString("userPhone", "0").commit();
        plans(activity).getChildAt(0).findViewById(R.id.imgGooglePay).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Something went wrong try again!", ShadowToast.getTextOfLatestToast());

        settings.edit().putString("userPhone", "9876543210").commit();
        // With the server down, a successful payment result cannot be confirmed, so the retry
        // button shows and nothing is subscribed.
        server.stop();
        pay(activity, "txnId=3&Status=SUCCESS");
        idleUntil(() -> activity.retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.retry.getVisibility());
        assertFalse(settings.getBoolean("isSubscribed", false));

        // Reassigning the field lets stopServer shut down this new instance after the test.
        server = new ApiServer();
        // Retry repeats the confirmation; once it succeeds the flag is set and the button hides
        // again.
        activity.retry.performClick();
        idleUntil(() -> settings.getBoolean("isSubscribed", false));
        assertTrue(settings.getBoolean("isSubscribed", false));
        assertEquals(View.GONE, activity.retry.getVisibility());
    }
}
