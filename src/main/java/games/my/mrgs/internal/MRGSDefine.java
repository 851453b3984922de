package games.my.mrgs.internal;

public final class MRGSDefine {

    /**
     * The key of the sent-transactions file.
     */
    public static final String PASTEBOARD_ENCRYPT_USERS = "mrgs-pasteboard-users";

    private MRGSDefine() {
    }

    /**
     * Hands the key back as it is stored.
     */
    public static String show_encript_string(String value) {
        return value;
    }
}
