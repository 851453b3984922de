package games.my.mrgs.ccpa;

import android.content.Context;

import games.my.mrgs.ccpa.internal.MRGSCCPAImpl;
import games.my.mrgs.internal.MRGServiceImpl;

/**
 * Whether the user is under CCPA, and the user's choice about it. Both are kept in preferences.
 */
public abstract class MRGSCCPA {

    public static MRGSCCPA getInstance(Context context) {
        MRGServiceImpl.setAppContext(context);
        return MRGSCCPAImpl.getInstance();
    }

    public static MRGSCCPA getInstance() {
        return MRGSCCPAImpl.getInstance();
    }

    public abstract int getCCPAUserPreference();

    public abstract void setCCPAUserPreference(int preference);

    public abstract boolean isUnderCCPA();
}
