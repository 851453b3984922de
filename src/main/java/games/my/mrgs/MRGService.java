package games.my.mrgs;

import android.content.Context;

import games.my.mrgs.internal.MRGServiceImpl;

/**
 * Entry point of the SDK: service starts it once and loads every module found on the class path.
 */
public abstract class MRGService {

    public static MRGService getInstance() {
        return MRGServiceImpl.getInstance();
    }

    public static void service(Context context, MRGServiceParams params) {
        MRGServiceImpl.getInstance().start(context, params);
    }

    public static Context getAppContext() {
        return MRGServiceImpl.getAppContext();
    }

    public abstract boolean isInitialized();
}
