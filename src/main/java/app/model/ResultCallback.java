/*
 * Takes and returns plain Object, so each implementer and caller must agree on the real types.
 */
package app.model;

/** Receives the result of a lookup, dialog or picker. */
public interface ResultCallback {
    Object onResult(Object result);
}
