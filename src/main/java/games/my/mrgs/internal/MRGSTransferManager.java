/*
 * Posts transfer requests in the background and reports each outcome to the delegate registered
 * for the request's GET action. send puts the GET params into the query of the transfer URL and
 * sends the POST params as the JSON body. It calls uploadFinished on a 2xx answer; otherwise it
 * logs and calls uploadFailed. Delegates live in a static map that MRGServiceImpl fills through
 * registerDelegate.
 */
package games.my.mrgs.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.api.RestClient;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSThreadUtil;

/**
 * Sends requests to the server in the background and hands each answer to the delegate registered
 * for the request's action. A request is one map:
 * {params: {GET: {action, ...}, POST: {...}}, SENDING_PARAMS: {...}}.
 */
public final class MRGSTransferManager {

    public interface MRGSTransferManagerDelegate {

        void uploadFinished(String json, MRGSMap request);

        void uploadFailed(MRGSMap request, String error, MRGSMap requestParams);
    }

    /**
     * Keeps one delegate per action. Registering the same action again replaces the earlier
     * delegate.
     */
    private static final Map<String, MRGSTransferManagerDelegate> delegates = new ConcurrentHashMap<>();
    /**
     * One client is shared by every send. It has no interceptors, so each request goes out once.
     */
    private static final RestClient client = new RestClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private MRGSTransferManager() {
    }

    static void registerDelegate(String action, MRGSTransferManagerDelegate delegate) {
        delegates.put(action, delegate);
    }

    /**
     * Builds a request map from its GET and POST params and its sending params.
     */
    public static MRGSMap request(MRGSMap getParams, MRGSMap postParams, MRGSMap sendingParams) {
        MRGSMap params = new MRGSMap().addObject("GET", getParams).addObject("POST", postParams);
        return new MRGSMap().addObject("params", params).addObject("SENDING_PARAMS", sendingParams);
    }

    public static void send(MRGSMap request) {
        MRGSThreadUtil.invokeInBackground(() -> {
            MRGSMap getParams = (MRGSMap) request.getFromPath("params", "GET");
            Object postParams = request.getFromPath("params", "POST");
            // With no GET params or no action, String.valueOf turns the null action into the key
            // "null" for the lookup.
            Object action = getParams != null ? getParams.valueForKey("action") : null;
            MRGSTransferManagerDelegate delegate = delegates.get(String.valueOf(action));
            String error;
            try {
                String url = MRGServiceImpl.getInstance().getHost().transfer(getParams);
                // POST params that are not a map, including null, are replaced by an empty map, so
                // the body is the JSON of an empty map.
                String body = MRGSJson.stringWithMap(postParams instanceof MRGSMap ? (MRGSMap) postParams : new MRGSMap());
                HttpResponse response = client.newCall(new HttpRequest.Builder().url(url).post(body).build()).execute();
                if (response.isSuccessful()) {
                    if (delegate != null) {
                        // An exception thrown by uploadFinished is caught below and becomes an
                        // uploadFailed call for the same request.
                        delegate.uploadFinished(response.body(), request);
                    }
                    return;
                }
                // A non-2xx code becomes an error such as "HTTP 500". An exception becomes its
                // toString.
                error = "HTTP " + response.code();
            } catch (Exception e) {
                error = e.toString();
            }
            MRGSLog.error("MRGSTransferManager: " + action + " failed: " + error);
            if (delegate != null) {
                // The same request map is passed both as the request and as requestParams.
                delegate.uploadFailed(request, error, request);
            }
        });
    }
}
