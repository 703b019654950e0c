package app.util;

/**
 * Both methods ignore their arguments, so calls have no effect and accept null.
 */
public abstract class LogHelper {
    public static void log(String message, String data) {
        // Empty implementation - does nothing
    }
    
    public static void recordError(String message, String error) {
        // Empty implementation - does nothing
    }
}
