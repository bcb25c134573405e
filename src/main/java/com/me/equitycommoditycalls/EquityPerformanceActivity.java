/*
 * Opens the shared list screen on the performance page for the equity market.
 */
package com.me.equitycommoditycalls;

public class EquityPerformanceActivity extends MarketListActivity {

    public EquityPerformanceActivity() {
        super("getPerformance.php", "equity");
    }
}
