// Stand-in for the second-screen SDK's tv.belsario.utils.BelsarioError: an error code and message.
package tv.belsario.utils;

public class BelsarioError {
    private final String mCode;
    private final String mMessage;

    private BelsarioError(String code, String message) {
        mCode = code;
        mMessage = message;
    }

    public static BelsarioError newError(String message) {
        return new BelsarioError("GENERIC_ERROR", message);
    }

    public static BelsarioError newError(String code, String message) {
        return new BelsarioError(code, message);
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
