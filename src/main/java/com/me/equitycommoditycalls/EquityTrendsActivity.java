/*
 * Opens the shared list screen on the trends page for the equity market.
 */
package com.me.equitycommoditycalls;

public class EquityTrendsActivity extends MarketListActivity {

    public EquityTrendsActivity() {
        super("getTrends.php", "equity");
    }
}
