/*
 * Checked exception carrying only a message; registration uses it to name bad replies.
 */
package app.error;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }

}
