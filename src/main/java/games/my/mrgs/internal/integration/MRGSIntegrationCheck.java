/*
 * Sends one integration-check POST in the background: the core's billing flag goes in first, then
 * each interceptor adds its fields in the order it was added, and the JSON body is posted to the
 * host's integration URL for the app id. On a success status every interceptor gets the raw
 * answer, and then each diagnostic object made so far is logged through its toString. Diagnostics
 * live in a static map keyed by class, so a module and this check share the same instance.
 */
package games.my.mrgs.internal.integration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.utils.MRGSThreadUtil;

/**
 * Checks the integration with the server: every interceptor adds to the request and gets the
 * answer; the diagnostics of the modules are logged afterwards.
 */
public final class MRGSIntegrationCheck {

    private static final Map<Class<?>, Object> diagnostics = new ConcurrentHashMap<>();
    private static final List<OnIntegrationInterceptor> interceptors = new CopyOnWriteArrayList<>();
    private static final RestClient client = new RestClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private MRGSIntegrationCheck() {
    }

    /**
     * Makes one instance of the class on the first call and answers it on every later one.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getDiagnosticInfo(Class<T> diagnosticClass) {
        // computeIfAbsent runs the constructor at most once per class even with concurrent
        // callers; a class without a no-arg constructor makes this throw IllegalArgumentException
        // and nothing is stored.
        return (T) diagnostics.computeIfAbsent(diagnosticClass, cls -> {
            try {
                java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor();
                // Needed because a diagnostic class may be package-private in another package,
                // which leaves its constructor inaccessible from here.
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Couldn't create diagnostic " + cls.getName(), e);
            }
        });
    }

    public static void addInterceptor(OnIntegrationInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public static void check(String appId) {
        MRGSThreadUtil.invokeInBackground(() -> {
            CheckIntegrationRequest request = new CheckIntegrationRequest();
            // Reading the flag through getDiagnosticInfo creates the CoreDiagnostic if none exists
            // yet, so it is among the diagnostics logged after a successful check.
            request.addPostParam("is_billing_enabled", getDiagnosticInfo(CoreDiagnostic.class).isBillingEnabled() ? 1 : 0);
            for (OnIntegrationInterceptor interceptor : interceptors) {
                interceptor.onInterceptRequest(request);
            }
            try {
                String url = MRGServiceImpl.getInstance().getHost().integrationCheck(appId);
                HttpRequest httpRequest = new HttpRequest.Builder().url(url).post(request.getPostParams().toString()).build();
                HttpResponse response = client.newCall(httpRequest).execute();
                // A failed status skips both the interceptors' result callbacks and the diagnostic
                // log.
                if (!response.isSuccessful()) {
                    MRGSLog.error("MRGSIntegrationCheck failed with status " + response.code());
                    return;
                }
                CheckIntegrationResult result = new CheckIntegrationResult(response.body());
                for (OnIntegrationInterceptor interceptor : interceptors) {
                    interceptor.onIntegrationResult(result);
                }
                for (Object diagnostic : diagnostics.values()) {
                    MRGSLog.d("MRGSIntegrationCheck: " + diagnostic);
                }
            } catch (Exception e) {
                MRGSLog.error("MRGSIntegrationCheck failed: " + e);
            }
        });
    }
}
