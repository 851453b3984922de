package games.my.mrgs.internal;

import android.net.Uri;

import java.util.Map;

/**
 * The SDK's server. Its base URL is the system property mrgs.host, so a test or the example can
 * point it at a server on this machine.
 */
public final class MRGSHost {

    public static final String PROPERTY = "mrgs.host";
    private static final String DEFAULT_HOST = "https://mrgs.example";

    public String getBaseUrl() {
        return System.getProperty(PROPERTY, DEFAULT_HOST);
    }

    public String complianceInfo(String projectId) {
        return url("gdpr/compliance").appendQueryParameter("projectId", projectId).build().toString();
    }

    public String gdprEvent() {
        return url("gdpr/event").build().toString();
    }

    public String config(String appId) {
        return url("config").appendQueryParameter("appId", appId).build().toString();
    }

    public String integrationCheck(String appId) {
        return url("integration").appendQueryParameter("appId", appId).build().toString();
    }

    /**
     * The transfer endpoint with the request's GET params in the query.
     */
    public String transfer(Map<?, ?> getParams) {
        Uri.Builder builder = url("transfer");
        if (getParams != null) {
            for (Map.Entry<?, ?> entry : getParams.entrySet()) {
                builder.appendQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    private Uri.Builder url(String path) {
        return Uri.parse(getBaseUrl()).buildUpon().appendEncodedPath(path);
    }
}
