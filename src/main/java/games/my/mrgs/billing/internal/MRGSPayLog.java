/*
 * Billing debug logging: it adds "MRGSPay" and the tag in front of the message and hands it to
 * MRGSLog.d.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.MRGSLog;

public final class MRGSPayLog {

    private MRGSPayLog() {
    }

    public static void log(String tag, String message) {
        MRGSLog.d("MRGSPay " + tag + ": " + message);
    }
}
