/*
 * Stand-in for the app store's billing service, which can't be had here. It sells nothing: every
 * purchase answers unpaid, so the game grants nothing.
 */
package services;

public class BillingManager {
    public interface Listener {
        void onPurchaseResult(String sku, boolean paid);
    }

    /** What the store answers; it never takes money here. */
    public boolean paid = false;
    private final Listener listener;

    public BillingManager(Listener listener) {
        this.listener = listener;
    }

    public void purchase(String sku) {
        listener.onPurchaseResult(sku, paid);
    }
}
