/*
 * The agreement module's API. A single instance of GDPR is created on the first getInstance call.
 * The example's order is setup with the project id and secret, then shouldShowAgreement, which
 * calls back with a reason and an agreement, then showAgreement, which calls back with a result or
 * an error. The four showAgreement overloads combine optional show params with an optional
 * callback, and OnShowListener is another way to receive the outcome. The deprecated members cover
 * an older flow that takes an app id per call and reports through MRGSGDPRDelegate or
 * MRGSGDPRAsyncStatus.
 */
package games.my.mrgs.gdpr;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import games.my.mrgs.MRGSError;
import games.my.mrgs.gdpr.internal.GDPR;
import games.my.mrgs.utils.optional.BiConsumer;

/**
 * The agreement dialog: asks the user to accept the agreement and keeps what was accepted.
 */
public abstract class MRGSGDPR {

    /**
     * The holder class is initialised only when getInstance first reads it, so the instance is
     * built once under the JVM's class-initialisation lock.
     */
    private static final class Holder {
        static final MRGSGDPR INSTANCE = new GDPR();
    }

    public static MRGSGDPR getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Receives either the accepted result or an error.
     */
    public interface OnShowListener {
        void onAgreementAccepted(MRGSGDRPShowResult result);

        void onAgreementError(MRGSError error);
    }

    /**
     * The old listener: told when the user accepts, or when the agreement could not be shown.
     */
    public interface MRGSGDPRDelegate {
        void userHasAcceptedGDPR(boolean withAdvertising);

        void errorShowingAgreement();
    }

    /**
     * Delivers the boolean answer of the deprecated checkIfUserGetsUnderGDPR and shouldShowGDPR.
     */
    public interface MRGSGDPRAsyncStatus {
        void onAsyncStatus(boolean status);
    }

    public abstract void setup(Context context, String projectId, String projectSecret);

    public abstract void onlyEU(boolean value);

    public abstract void setOnShowListener(OnShowListener listener);

    public abstract MRGSGDPRAcceptedAgreement getAcceptedAgreement(Context context);

    public abstract List<MRGSGDPRLocalization> getLocalizations(Context context);

    public abstract void openLinkInWebView(Context context, String title, String url);

    /**
     * In the example the callback receives a reason and an agreement, and the agreement is checked
     * for null before its version is read.
     */
    public abstract void shouldShowAgreement(Activity activity, BiConsumer<MRGSGDPRShowReason, MRGSGDPRAgreement> callback);

    public abstract void showAgreement(Activity activity);

    public abstract void showAgreement(Activity activity, MRGSGDPRShowParams params);

    /**
     * The callback receives a result or an error; the example prints whichever is non-null.
     */
    public abstract void showAgreement(Activity activity, BiConsumer<MRGSGDRPShowResult, MRGSError> callback);

    public abstract void showAgreement(Activity activity, MRGSGDPRShowParams params, BiConsumer<MRGSGDRPShowResult, MRGSError> callback);

    public abstract void onAgreementAccepted(Context context, boolean withAdvertising);

    public abstract boolean shouldShowCCPAButton(Activity activity);

    public abstract int getCurrentCCPAUserPreference(Activity activity);

    public abstract void setUserChangedCCPAPreferences(Activity activity, int preference);

    public abstract void resetModule(Context context);

    /**
     * The members from here on are deprecated and belong to the older flow.
     */
    @Deprecated
    public abstract void setPublisherUpdateFile(String fileName);

    @Deprecated
    public abstract void setDelegate(MRGSGDPRDelegate delegate);

    @Deprecated
    public abstract void setBackgroundColor(int red, int green, int blue);

    @Deprecated
    public abstract void setBackgroundColor(float red, float green, float blue);

    @Deprecated
    public abstract void setBackgroundColor(float red, float green, float blue, float alpha);

    @Deprecated
    public abstract void setUseWebViewForExternalLinks(boolean value);

    @Deprecated
    public abstract void withAdvertising(boolean value);

    @Deprecated
    public abstract void enableAutomaticCOPPAFlow(String appId, String appSecret);

    @Deprecated
    public abstract int getAgreementTime(Context context);

    @Deprecated
    public abstract int getAgreedVersion(Context context);

    @Deprecated
    public abstract void setLocalizationLanguage(String language);

    @Deprecated
    public abstract List<String> getSupportedLocalizations(Context context);

    @Deprecated
    public abstract void checkIfUserGetsUnderGDPR(Activity activity, String projectId, MRGSGDPRAsyncStatus callback);

    @Deprecated
    public abstract void shouldShowGDPR(Activity activity, String appId, boolean isEUOnly, MRGSGDPRAsyncStatus callback);

    @Deprecated
    public abstract void showDefaultAgreementAtActivity(Activity activity, String appId);

    @Deprecated
    public abstract void showAgreementAtActivity(Activity activity, String appId, String filePath);

    @Deprecated
    public abstract void setUserHasAcceptedAgreement(Context context, boolean advertising, boolean fromDialog, String appId);
}
