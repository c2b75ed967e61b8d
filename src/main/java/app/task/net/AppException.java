/*
 * Checked exception that carries only a message string.
 */
package app.task.net;

public class AppException extends Exception {
  public AppException(String description) {
    super(description);
  }
}
