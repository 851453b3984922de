/*
 * A Robolectric test that runs the SDK end to end against a local server and prints what happens.
 * First it drives the ironSource mediation adapters for an interstitial and a rewarded ad, then
 * the agreement module: a shouldShowAgreement call followed by showAgreement, with the agreement
 * page clicked through. Every listener is a printing proxy built by printer, so the output is the
 * sequence of callbacks. The two GDPR steps complete asynchronously; each one sets the shared
 * answered flag, and Await.until blocks until it is set.
 */
package games.my.mrgs.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ironsource.adapters.custom.mrgs.MRGSCustomInterstitial;
import com.ironsource.adapters.custom.mrgs.MRGSCustomRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import games.my.mrgs.Await;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.server.MRGSServerStandIn;

/**
 * The example: the mediation host serves the SDK's ads through the adapter, then the game shows
 * the agreement. Run with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        MRGSServerStandIn server = new MRGSServerStandIn().start();
        // The compliance answer is registered under the same app id that gdpr.setup is given
        // below, so the GDPR calls are answered from it.
        server.setCompliance("example-app", new JSONObject("{\"showGDPR\":1,\"gdprVersion\":2,\"gdprTime\":1765929600,\"country\":\"DE\"}"));
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== The mediation host ==");
        // All three JSON objects use the key "mrgs": the first holds the app id and app secret
        // joined by a colon, and the second and third hold the interstitial and rewarded ids.
        NetworkSettings settings = new NetworkSettings(
                new JSONObject("{\"mrgs\":\"example-app:example-secret\"}"),
                new JSONObject("{\"mrgs\":\"interstitial-1\"}"),
                new JSONObject("{\"mrgs\":\"rewarded-1\"}"));
        MRGSCustomInterstitial interstitial = new MRGSCustomInterstitial(settings);
        MRGSCustomRewardedVideo rewarded = new MRGSCustomRewardedVideo(settings);
        AdData adData = new AdData(Collections.singletonMap("adUnit", "example-unit"));
        // The network adapter is initialised before either ad is loaded; its listener reports
        // under the name "adapter".
        interstitial.getNetworkAdapter().init(adData, app, printer(NetworkInitializationListener.class, "adapter"));

        InterstitialAdListener interstitialListener = printer(InterstitialAdListener.class, "interstitial");
        interstitial.loadAd(adData, activity, interstitialListener);
        // Availability is printed between load and show, so the output shows the load result
        // before showAd runs.
        System.out.println("interstitial available: " + interstitial.isAdAvailable(adData));
        interstitial.showAd(adData, interstitialListener);

        RewardedVideoAdListener rewardedListener = printer(RewardedVideoAdListener.class, "rewarded");
        rewarded.loadAd(adData, activity, rewardedListener);
        rewarded.showAd(adData, rewardedListener);

        System.out.println("== The game ==");
        MRGSGDPR gdpr = MRGSGDPR.getInstance();
        gdpr.setup(activity, "example-app", "example-secret");
        // An AtomicBoolean is used because the callback may run on another thread than the one
        // waiting in Await.until.
        AtomicBoolean answered = new AtomicBoolean();
        gdpr.shouldShowAgreement(activity, (reason, agreement) -> {
            System.out.println("shouldShowAgreement: " + reason + ", version " + (agreement != null ? agreement.getVersion() : null));
            answered.set(true);
        });
        Await.until(answered::get);

        // The flag is cleared again so that the next wait lasts until the showAgreement callback
        // runs, and is not satisfied by the earlier answer.
        answered.set(false);
        gdpr.showAgreement(activity, (result, error) -> {
            System.out.println("showAgreement: " + (error != null ? error : result));
            answered.set(true);
        });
        // Running the main looper's pending tasks lets the agreement fragment be added, so the
        // lookup by the tag "MRGSGDPR" can find it.
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is taken as the first child of the fragment's root view; any other layout
        // makes one of these casts fail.
        WebView page = (WebView) ((ViewGroup) activity.getFragmentManager().findFragmentByTag("MRGSGDPR").getView()).getChildAt(0);
        System.out.println("the user ticks the agreement and taps the button");
        // The tapped button is simulated by handing the WebView client a URL whose query carries
        // checkboxAgree=on.
        page.getWebViewClient().shouldOverrideUrlLoading(page, "about:blank?checkboxAgree=on");
        // Main-thread tasks posted with a delay of up to 200 ms are run before the wait for the
        // callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Await.until(answered::get);
        server.stop();
    }

    /** A listener that prints every callback it gets. */
    private static <T> T printer(Class<T> type, String name) {
        // Only methods declared by the listener type itself are printed, with their arguments or
        // "()"; every call, printed or not, answers null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == type) {
                System.out.println(name + "." + method.getName() + (args != null ? Arrays.toString(args) : "()"));
            }
            return null;
        }));
    }
}
