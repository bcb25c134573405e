/*
 * Opens the shared list screen on the trends page for the commodity market.
 */
package com.me.equitycommoditycalls;

public class CommodityTrendsActivity extends MarketListActivity {

    public CommodityTrendsActivity() {
        super("getTrends.php", "commodity");
    }
}
