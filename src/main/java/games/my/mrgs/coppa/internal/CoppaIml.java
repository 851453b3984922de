/*
 * Asks the user's age once and keeps the answer in the "mrgscoppa" preferences under "child".
 * setUp only records the app id, and that id is what lets the flow run. showCoppaFlowIfNeed
 * answers an error if setUp was never called and the stored answer if there is one. Otherwise it
 * shows a dialog that cannot be cancelled, stores the answer, then calls back. reset clears the
 * stored answer, so the next flow asks again.
 */
package games.my.mrgs.coppa.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGService;
import games.my.mrgs.coppa.MRGSCOPPA;
import games.my.mrgs.coppa.MRGSCOPPAShowResult;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

public final class CoppaIml extends MRGSCOPPA {

    private static final String PREFS_NAME = "mrgscoppa";
    private static final String KEY_CHILD = "child";
    private static final CoppaIml instance = new CoppaIml();

    private volatile String appId;

    public static CoppaIml getInstance() {
        return instance;
    }

    @Override
    public void setUp(String appId, String secret) {
        this.appId = appId;
    }

    @Override
    public void showCoppaFlowIfNeed(Activity activity, BiConsumer<MRGSCOPPAShowResult, MRGSError> callback) {
        if (appId == null) {
            // The error code is -1, and the result is null.
            callback.accept(null, new MRGSError(-1, "MRGSCOPPA: setUp must be called first"));
            return;
        }
        SharedPreferences prefs = getPrefs(activity);
        // contains tells "never asked" apart from a stored false; getBoolean alone could not.
        if (prefs.contains(KEY_CHILD)) {
            // A stored answer is delivered on the caller's thread, with no dialog.
            callback.accept(new MRGSCOPPAShowResult(prefs.getBoolean(KEY_CHILD, false)), null);
            return;
        }
        // The dialog is built on the UI thread, and its callback later runs from the button's
        // click handler.
        MRGSThreadUtil.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage("Are you 13 years old or older?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> onAnswer(prefs, false, callback))
                .setNegativeButton("No", (dialog, which) -> onAnswer(prefs, true, callback))
                .show());
    }

    private static void onAnswer(SharedPreferences prefs, boolean isChild, BiConsumer<MRGSCOPPAShowResult, MRGSError> callback) {
        // The answer is written before the callback, so a flow started from inside the callback
        // already finds it.
        prefs.edit().putBoolean(KEY_CHILD, isChild).apply();
        callback.accept(new MRGSCOPPAShowResult(isChild), null);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void reset() {
        // This uses the application context but the same preferences name, so it clears the same
        // stored answer that the activity's preferences hold.
        getPrefs(MRGService.getAppContext()).edit().clear().apply();
    }
}
