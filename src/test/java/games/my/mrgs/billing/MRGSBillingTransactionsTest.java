/*
 * Checks that MRGSBillingTransactions writes sent transaction and user ids to a file that a new
 * instance reads back, that the user id is not stored as plain text, and that content it cannot
 * read counts as no sent transactions.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.*;

import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSFileManager;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MRGSBillingTransactionsTest {
    @Test
    public void sentTransactionsSurviveRestart() throws Exception {
        MRGServiceImpl.setAppContext(RuntimeEnvironment.getApplication());
        MRGSBillingTransactions t = new MRGSBillingTransactions();
        t.saveTransaction("t1", "u1");
        t.saveTransaction("t2", null);
        Path file = Paths.get(t.getTransactionsPath());
        assertFalse(new String(Files.readAllBytes(file), "ISO-8859-1").contains("u1"));
        t = new MRGSBillingTransactions();
        assertTrue(t.isTransactionSent("t1", "u1"));
        // A match needs both ids. t1 with another user fails, and t2 saved with a null user is not
        // reported as sent for a null or an empty user.
        assertFalse(t.isTransactionSent("t1", "u2") || t.isTransactionSent("t2", null) || t.isTransactionSent("t2", ""));
        // Overwriting the file with bytes it cannot parse makes a fresh instance report t1 as not
        // sent.
        MRGSFileManager.writeFile(new byte[40], file.toString());
        assertFalse(new MRGSBillingTransactions().isTransactionSent("t1", "u1"));
    }
}
