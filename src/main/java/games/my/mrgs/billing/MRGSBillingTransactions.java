/*
 * Remembers which transaction and user pairs were already sent, kept both in memory and in an
 * encoded file. The constructor loads the file into the list. saveTransaction appends a pair and
 * rewrites the whole file. isTransactionSent checks for an equal pair and reloads from the file
 * when the list is empty. One lock guards the list for both calls.
 */
package games.my.mrgs.billing;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.nio.charset.Charset;

class MRGSBillingTransactions {

    private final Object transactionsLock = new Object();

    private MRGSList sentTransactions;

    public MRGSBillingTransactions() {
        Optional<MRGSList> tSentTransactions = loadTransactionsList();
        sentTransactions = tSentTransactions.isPresent() ? tSentTransactions.get() : new MRGSList();
    }

    public Optional<MRGSList> loadTransactionsList() {
        MRGSLog.function();
        // A null read result yields an empty Optional, and the constructor then starts from a new
        // empty list.
        byte[] dataFromDB = MRGSFileManager.readFile(getTransactionsPath());
        if (dataFromDB == null) {
            return Optional.empty();
        }
        // The same key is built in saveTransactionsList, so data written there can be decoded
        // here.
        byte[] encrKey = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes();
        byte[] decodedData = MRGS.decode(dataFromDB, encrKey);

        // A decode failure also yields an empty Optional, as does a JSON string that
        // listWithString cannot turn into a list.
        if (decodedData == null) {
            MRGSLog.error("loadSkuDeveloperPayload can not decode payload");
            return Optional.empty();
        }

        //делаем из байтов json
        String json = new String(decodedData, Charset.forName("utf-8"));

        return Optional.ofNullable(MRGSJson.listWithString(json));
    }

    public void saveTransactionsList(MRGSList transactions) {
        MRGSLog.function();

        // A null or empty list is never written, so the file keeps its previous contents.
        if ((transactions == null) || (transactions.size() == 0)) {
            return;
        }

        String payload = MRGSJson.stringWithList(transactions);
        byte[] byteData = payload.getBytes(Charset.forName("utf-8"));
        byte[] codedData;
        byte[] encrKey = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes();
        codedData = MRGS.encode(byteData, encrKey);
        //закодировали

        MRGSFileManager.writeFile(codedData, getTransactionsPath());
    }

    public void saveTransaction(String transactionId, String userId) {
        MRGSLog.function();
        // An empty transaction id is ignored; userId is stored as given, even if null.
        if (MRGSStringUtils.isEmpty(transactionId)) {
            return;
        }

        synchronized (transactionsLock) {
            MRGSMap transaction = new MRGSMap();
            transaction.addObject("transaction", transactionId);
            transaction.addObject("userId", userId);
            sentTransactions.add(transaction);

            // The whole list is re-encoded and written under the lock on every add, so two saves
            // cannot interleave their file writes.
            saveTransactionsList(sentTransactions);
        }
    }

    public boolean isTransactionSent(String transactionId, String userId) {
        // Either id empty answers false without touching the list or the file.
        if (MRGSStringUtils.isEmpty(transactionId) || MRGSStringUtils.isEmpty(userId)) {
            return false;
        }
        synchronized (transactionsLock) {
            if ((sentTransactions == null) || (sentTransactions.size() == 0)) {
                Optional<MRGSList> tSentTransactions = loadTransactionsList();
                sentTransactions = tSentTransactions.isPresent() ? tSentTransactions.get() : new MRGSList();
            }
            MRGSMap transaction = new MRGSMap();
            transaction.addObject("transaction", transactionId);
            transaction.addObject("userId", userId);

            // A match needs a map with the same "transaction" and "userId" values as one built in
            // saveTransaction.
            return sentTransactions.contains(transaction);
        }
    }

    public String getTransactionsPath() {
        // The file is named "transactions.dat" inside the pasteboard directory.
        return MRGSFileManager.getPastboardPath() + "transactions" + ".dat";
    }
}
