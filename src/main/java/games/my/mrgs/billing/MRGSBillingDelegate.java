/*
 * The callbacks the billing wrapper calls after the server's receipt check passes or fails.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;

public interface MRGSBillingDelegate {

    void onPurchaseComplete(String sku);

    void onPurchaseFail(MRGSError error);
}
