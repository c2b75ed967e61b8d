/*
 * Declares an empty marker interface with no methods.
 */
package app.galnobex;

public interface StatMarker {
}
