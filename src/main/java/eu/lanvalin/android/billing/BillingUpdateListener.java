package eu.lanvalin.android.billing;

public interface BillingUpdateListener {

        /**
         * Called when purchases were queried or updated.
         */
        public void onBillingUpdate();

}
