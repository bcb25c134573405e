/*
 * Opens the shared list screen on the performance page for the commodity market.
 */
package com.me.equitycommoditycalls;

public class CommodityPerformanceActivity extends MarketListActivity {

    public CommodityPerformanceActivity() {
        super("getPerformance.php", "commodity");
    }
}
