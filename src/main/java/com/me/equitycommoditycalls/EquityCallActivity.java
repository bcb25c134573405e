/*
 * Opens the shared list screen on the calls page for the equity market.
 */
package com.me.equitycommoditycalls;

public class EquityCallActivity extends MarketListActivity {

    public EquityCallActivity() {
        super("getCalls.php", "equity");
    }
}
