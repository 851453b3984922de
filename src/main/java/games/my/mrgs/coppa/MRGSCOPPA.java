package games.my.mrgs.coppa;

import android.app.Activity;

import games.my.mrgs.MRGSError;
import games.my.mrgs.coppa.internal.CoppaIml;
import games.my.mrgs.utils.optional.BiConsumer;

/**
 * Asks the user's age once, before anything that depends on it is shown.
 */
public abstract class MRGSCOPPA {

    public static MRGSCOPPA getInstance() {
        return CoppaIml.getInstance();
    }

    public abstract void setUp(String appId, String secret);

    /**
     * The callback gets the kept answer, asking for it first when there is none, or an error
     * when setUp was never called.
     */
    public abstract void showCoppaFlowIfNeed(Activity activity, BiConsumer<MRGSCOPPAShowResult, MRGSError> callback);
}
