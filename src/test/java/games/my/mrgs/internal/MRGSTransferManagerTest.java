/*
 * Checks that MRGSTransferManager routes every outcome of a request to the delegate registered for
 * its action: a server answer, an HTTP error and a connection failure. The request is built from
 * three maps. The second is sent as the body, and the third returns to the delegate under
 * SENDING_PARAMS.
 */
package games.my.mrgs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import games.my.mrgs.Await;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.server.MRGSServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MRGSTransferManagerTest {

    /**
     * Copy-on-write because delegate callbacks add results while the test thread polls them
     * through Await.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test
    public void answersReachTheDelegateOfTheAction() throws Exception {
        MRGSServerStandIn server = new MRGSServerStandIn().start();
        MRGServiceImpl.getInstance().registerTransferManagerDelegate("ping", new MRGSTransferManager.MRGSTransferManagerDelegate() {
            @Override
            public void uploadFinished(String json, MRGSMap request) {
                results.add("finished " + json + " " + request.getFromPath("SENDING_PARAMS", "tag"));
            }

            @Override
            public void uploadFailed(MRGSMap request, String error, MRGSMap requestParams) {
                // On failure, both map arguments are the same request.
                assertEquals(request, requestParams);
                results.add("failed " + error);
            }
        });
        // The action map selects the delegate "ping". The body is {"n":1}. The tag map is read
        // back as SENDING_PARAMS.tag.
        MRGSMap request = MRGSTransferManager.request(new MRGSMap("action", "ping"), new MRGSMap("n", 1), new MRGSMap("tag", "t"));

        MRGSTransferManager.send(request);
        Await.until(() -> results.size() == 1);
        // The server's answer JSON reaches uploadFinished as received.
        assertEquals("finished {\"action\":\"ping\"} t", results.get(0));
        assertEquals("{\"n\":1}", server.requests("/transfer").get(0).body);

        server.setFailing("/transfer", true);
        MRGSTransferManager.send(request);
        Await.until(() -> results.size() == 2);
        // An HTTP error is passed as the text "HTTP 500".
        assertEquals("failed HTTP 500", results.get(1));

        // With the server stopped, the connection itself fails, and the error text starts with
        // java.net.ConnectException.
        server.stop();
        MRGSTransferManager.send(request);
        Await.until(() -> results.size() == 3);
        assertTrue(results.get(2), results.get(2).startsWith("failed java.net.ConnectException"));
    }
}
