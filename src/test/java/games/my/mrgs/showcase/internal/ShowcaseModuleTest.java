/*
 * Checks that MRGSShowcaseModule takes campaigns only from transfer answers sent with the
 * "showcase" param and ignores an upload with no sending params. After a failed showcase answer,
 * loadContent(false) must request again, so the server sees exactly two /transfer requests.
 */
package games.my.mrgs.showcase.internal;

import static org.junit.Assert.*;

import games.my.mrgs.*;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.server.MRGSServerStandIn;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseModuleTest {

    @Test
    public void takesOnlyShowcaseAnswersAndRetriesAfterFailure() throws Exception {
        var server = new MRGSServerStandIn().start();
        var module = new MRGSShowcaseModule();
        module.init(MRGService.getInstance(), null, null, null);
        var showcase = MRGSShowcaseImpl.getInstance();
        // With no SENDING_PARAMS this answer is not a showcase request, so campaigns must stay
        // null even though it has a "response".
        module.uploadFinished("{\"response\":{}}", new MRGSMap());
        assertNull(showcase.campaigns);
        server.setCampaigns(new JSONObject());
        MRGSTransferManager.send(MRGSTransferManager.request(new MRGSMap("action", "iuas_test_campaign"), null, new MRGSMap("showcase", 1)));
        Await.until(() -> showcase.campaigns != null);
        // Campaigns are already loaded, so this call must not send a request; the final count of
        // two depends on it.
        showcase.loadContent(false);
        // A reply without "response", sent for the showcase params, is taken as a failure, which
        // lets the next loadContent send the second request.
        module.uploadFinished("{}", new MRGSMap("SENDING_PARAMS", new MRGSMap("showcase", 1)));
        server.setCampaigns(new JSONObject().put("c", 1));
        showcase.loadContent(false);
        Await.until(() -> showcase.campaigns.containsKey("c"));
        assertEquals(2, server.requests("/transfer").size());
    }
}
