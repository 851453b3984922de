/*
 * Checks three core rules with no network involved: MRGSJson parsing into nested MRGSMap and
 * MRGSList trees, MRGS.encode and MRGS.decode round trips under a key, and the install hash held
 * by MRGSIDCache. The tests share no state, and only the last one needs the application context.
 */
package games.my.mrgs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import games.my.mrgs.internal.MRGSIDCache;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSJson;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void jsonBecomesNestedMapsAndListsAndBadJsonIsNull() {
        // The nested object and list let getFromPath step through both map keys and a list index.
        // The "n":null entry checks that a null value still keeps its key.
        MRGSMap map = MRGSJson.mapWithString("{\"a\":{\"b\":[1,{\"c\":\"d\"}]},\"n\":null}");
        assertEquals("d", ((MRGSMap) ((MRGSList) map.getFromPath("a", "b")).get(1)).valueForKey("c"));
        // A missing key partway along the path, or a key applied to a list instead of a map, gives
        // null instead of throwing.
        assertNull(map.getFromPath("a", "x", "c"));
        assertNull(map.getFromPath("a", "b", "c"));
        assertTrue(map.containsKey("n"));
        // mapWithString rejects a top-level array, and listWithString rejects truncated input,
        // both by returning null.
        assertNull(MRGSJson.mapWithString("[1]"));
        assertNull(MRGSJson.listWithString("{"));
        MRGSList list = MRGSJson.listWithString("[{\"k\":[true]}]");
        // Serialising the list and parsing the result again must give an equal list.
        assertEquals(list, MRGSJson.listWithString(MRGSJson.stringWithList(list)));
    }

    @Test
    public void dataDecodesOnlyWithItsKey() {
        byte[] data = "payload".getBytes(StandardCharsets.UTF_8);
        byte[] encoded = MRGS.encode(data, "key".getBytes(StandardCharsets.UTF_8));
        // ISO-8859-1 maps each byte to exactly one char, so this search looks for the plain
        // payload bytes inside the encoded output.
        assertFalse(new String(encoded, StandardCharsets.ISO_8859_1).contains("payload"));
        assertArrayEquals(data, MRGS.decode(encoded, "key".getBytes(StandardCharsets.UTF_8)));
        // A wrong key, or input that was never encoded, decodes to null instead of to wrong bytes.
        assertNull(MRGS.decode(encoded, "other".getBytes(StandardCharsets.UTF_8)));
        assertNull(MRGS.decode(data, "key".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void theInstallHashIsMadeOnce() {
        MRGServiceImpl.setAppContext(RuntimeEnvironment.getApplication());
        assertFalse(MRGSIDCache.getGDPRHash().isPresent());
        // The first call creates the hash. A second call must return the same value, and
        // getGDPRHash must now find it.
        String hash = MRGSIDCache.generateGDRPHash();
        assertEquals(hash, MRGSIDCache.generateGDRPHash());
        assertEquals(hash, MRGSIDCache.getGDPRHash().get());
    }
}
