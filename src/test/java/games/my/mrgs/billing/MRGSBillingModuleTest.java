/*
 * Drives MRGSBillingModule through store selection, receipt checks over /transfer, the integration
 * report and the MRGSMyGamesBilling singleton. The static MRGSServerStandIn is started once and
 * shared, and every test first re-runs MRGService.service with debug on. The helper init runs the
 * module's init with a platform and an optional billing substitution, then returns the wrapper's
 * base when it is a StoreBillingStandIn.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.*;

import games.my.mrgs.*;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.server.MRGSServerStandIn;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MRGSBillingModuleTest {
    static MRGSServerStandIn server;
    /**
     * The BillingWrapper singleton whose base the module fills. Tests read that base and reset it
     * directly.
     */
    final BillingWrapper w = (BillingWrapper) MRGSBilling.getInstance();
    /**
     * Synchronized because delegate callbacks add entries while the test thread polls the size
     * through Await.
     */
    final List<String> got = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void start() throws Exception {
        if (server == null) server = new MRGSServerStandIn().start();
        MRGServiceParams p = MRGServiceParams.init("id", "s", MRGSPlatform.ANDROID);
        p.setDebuggable(true);
        MRGService.service(RuntimeEnvironment.getApplication(), p);
        MRGServiceImpl.setAppContext(RuntimeEnvironment.getApplication());
    }

    StoreBillingStandIn init(MRGSPlatform pf, String sub, Map m) {
        MRGServiceParams p = MRGServiceParams.init("id", "s", pf);
        p.setBillingSubstitution(sub);
        new MRGSBillingModule().init(MRGService.getInstance(), p, m, Map.of());
        // Returns null when the base is something else, such as the BillingStub chosen for RSTORE.
        return w.base instanceof StoreBillingStandIn ? (StoreBillingStandIn) w.base : null;
    }

    @Test
    public void storeChoice() {
        Class<?>[] c = {GoogleBilling.class, AmazonBilling.class, FacebookCloudBilling.class, HuaweiBilling.class};
        MRGSPlatform[] pf = {MRGSPlatform.ANDROID, MRGSPlatform.AMAZON, MRGSPlatform.FACEBOOK_CLOUD, MRGSPlatform.HUAWEI};
        for (int i = 0; i < c.length; i++) {
            // Clears the base first because the module keeps an existing base instead of choosing
            // again, as the checks after RSTORE show.
            w.setBase(null);
            StoreBillingStandIn s = init(pf[i], null, Map.of());
            assertTrue(c[i].isInstance(s) && s.connected);
        }
        w.setBase(null);
        MRGSSamsungBillingParams sp = new MRGSSamsungBillingParams();
        // The Samsung params are looked up in the map by their class, and the same object must
        // reach the store.
        assertSame(sp, ((SamsungBilling) init(MRGSPlatform.SAMSUNG, null, Map.of(MRGSSamsungBillingParams.class, sp))).params);
        w.setBase(null);
        init(MRGSPlatform.RSTORE, null, Map.of());
        assertTrue(w.base instanceof BillingStub);
        // Without clearing, the BillingStub from RSTORE stays even for ANDROID, so init returns
        // null.
        StoreBillingStandIn kept = init(MRGSPlatform.ANDROID, null, Map.of());
        assertTrue(kept == null && w.base instanceof BillingStub);
        // A "my-games" substitution replaces even an existing base with the MyGamesBilling
        // singleton, which is not connected. A later "other" substitution leaves that singleton in
        // place.
        StoreBillingStandIn my = init(MRGSPlatform.ANDROID, "my-games", Map.of());
        assertTrue(my == MyGamesBilling.getInstance() && !my.connected);
        assertSame(my, init(MRGSPlatform.ANDROID, "other", Map.of()));
    }

    @Test
    public void receiptCheck() {
        w.setDelegate(new MRGSBillingDelegate() {
            public void onPurchaseComplete(String sku) { got.add(sku); }
            public void onPurchaseFail(MRGSError e) { got.add(e.getErrorCode() + e.getErrorText()); }
        });
        GoogleBilling store = GoogleBilling.newInstance();
        store.reportPurchase("gold", "t1", "u1", "r");
        Await.until(() -> got.size() == 1);
        // Reporting t1 again for the same user gives no second callback and no second /transfer
        // request, as the next asserts check.
        store.reportPurchase("gold", "t1", "u1", "r");
        List<MRGSServerStandIn.Request> sent = server.requests("/transfer");
        assertEquals(List.of("gold"), got);
        assertEquals(1, sent.size());
        assertEquals("BankCheckReceipt", sent.get(0).query.get("action"));
        assertTrue(sent.get(0).body.contains("\"transaction\":\"t1\""));
        // While /transfer answers with an error, the failure reaches onPurchaseFail as code 6
        // followed by a text naming BankCheckReceipt and HTTP 500.
        server.setFailing("/transfer", true);
        store.reportPurchase("gold", "t2", "u1", "r");
        Await.until(() -> got.size() == 2);
        assertEquals("6[NetProblem] BankCheckReceipt - HTTP 500", got.get(1));
        server.setFailing("/transfer", false);
        // The failed t2 does not count as sent, so retrying it after the server recovers produces
        // a third callback.
        store.reportPurchase("gold", "t2", "u1", "r");
        Await.until(() -> got.size() == 3);
        MRGSBillingModule m = new MRGSBillingModule();
        MRGSMap req = new MRGSMap("SENDING_PARAMS", new MRGSMap("PAYMENT_STAT_ONLY", true));
        // These three answers are fed to uploadFinished directly: a stats-only payment request, an
        // errorText with no action, and an errorText together with an action. Exactly one of them
        // reaches the delegate, as code 5 with the server's errorText, which gives four entries in
        // total.
        m.uploadFinished("{\"action\":\"a\"}", req);
        m.uploadFinished("{\"errorText\":\"bad\"}", new MRGSMap());
        m.uploadFinished("{\"action\":\"a\",\"errorText\":\"bad\"}", new MRGSMap());
        assertEquals("5[SrvAns]bad", got.get(3));
        assertEquals(4, got.size());
    }

    @Test
    public void integrationCheck() {
        // The integration report arrives after service start without any call from the test, so
        // the test waits for it. Its body must carry is_using_mrgs_bank set to 1.
        Await.until(() -> !server.requests("/integration").isEmpty());
        assertTrue(server.requests("/integration").get(0).body.contains("\"is_using_mrgs_bank\":1"));
    }

    @Test
    public void myGamesBilling() {
        MRGSBilling my = MRGSMyGamesBilling.getInstance();
        assertSame(my, MRGSMyGamesBilling.getInstance());
        // MRGSMyGamesBilling returns one MyGameBillingWrapper whose base is the MyGamesBilling
        // singleton.
        assertSame(MyGamesBilling.getInstance(), ((MyGameBillingWrapper) my).base);
    }
}
