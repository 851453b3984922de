package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.billing.internal.MRGSPayLog;
import games.my.mrgs.internal.MRGSTransferManager;

/**
 * The one MRGSBilling the game sees: forwards to the chosen store, checks the purchases that a
 * store reports with the server and tells the delegate the results.
 */
final class BillingWrapper extends MRGSBilling {

    static final BillingWrapper INSTANCE = new BillingWrapper();

    private static final String TAG = "BillingWrapper";
    private static final String ACTION_CHECK_RECEIPT = "BankCheckReceipt";
    private static final int ERROR_NET_PROBLEM = 6;

    volatile MRGSBilling base;
    private MRGSBillingTransactions transactions;

    private BillingWrapper() {
    }

    void setBase(MRGSBilling base) {
        this.base = base;
    }

    boolean isInitialised() {
        return base != null;
    }

    @Override
    public String getBillingName() {
        return base.getBillingName();
    }

    @Override
    void startConnection() {
        base.startConnection();
    }

    // The module hears the lifecycle even when a substitution left no store set.
    @Override
    void onStart() {
        if (base != null) {
            base.onStart();
        }
    }

    @Override
    void onStop() {
        if (base != null) {
            base.onStop();
        }
    }

    /**
     * A purchase that a store reports: sent to the server unless it was sent for this user before.
     */
    void onPurchase(String sku, String transactionId, String userId, String receipt) {
        if (transactions().isTransactionSent(transactionId, userId)) {
            MRGSPayLog.log(TAG, "already sent: " + transactionId);
            return;
        }
        MRGSMap post = new MRGSMap("sku", sku)
            .addObject("transaction", transactionId)
            .addObject("userId", userId)
            .addObject("receipt", receipt);
        MRGSTransferManager.send(MRGSTransferManager.request(new MRGSMap("action", ACTION_CHECK_RECEIPT), post, new MRGSMap()));
    }

    void requestSuccess(String sku, String sq, MRGSMap request) {
        markSent(request);
        MRGSBillingDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onPurchaseComplete(sku);
        }
    }

    void requestFail(int code, String text, String sq, MRGSMap request) {
        // The server has answered unless the network failed, so the purchase counts as sent.
        if (code != ERROR_NET_PROBLEM) {
            markSent(request);
        }
        MRGSBillingDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onPurchaseFail(new MRGSError(code, text));
        }
    }

    private void markSent(MRGSMap request) {
        transactions().saveTransaction((String) request.getFromPath("params", "POST", "transaction"),
            (String) request.getFromPath("params", "POST", "userId"));
    }

    private synchronized MRGSBillingTransactions transactions() {
        if (transactions == null) {
            transactions = new MRGSBillingTransactions();
        }
        return transactions;
    }
}
