/*
 * An immutable error code and text, used by the billing failure callback and the age-check flow;
 * toString shows both.
 */
package games.my.mrgs;

public class MRGSError {

    private final int errorCode;
    private final String errorText;

    public MRGSError(int errorCode, String errorText) {
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    public String toString() {
        return "MRGSError{code=" + errorCode + ", text='" + errorText + "'}";
    }
}
