/*
 * Checked exception with a message and an int code; the one-argument constructor sets the code to
 * 0.
 */
package re.notifica;

/**
 * An error from the SDK or the API, with the HTTP status code when the server sent one.
 */
public class NotificareError extends Exception {
    private final int code;

    public NotificareError(String message) {
        this(message, 0);
    }

    public NotificareError(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
