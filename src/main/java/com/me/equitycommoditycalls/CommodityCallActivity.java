/*
 * Opens the shared list screen on the calls page for the commodity market.
 */
package com.me.equitycommoditycalls;

public class CommodityCallActivity extends MarketListActivity {

    public CommodityCallActivity() {
        super("getCalls.php", "commodity");
    }
}
