package app.res;

import java.util.Date;

/**
 * Final fixes only the reference; the shared Date object itself stays mutable for readers.
 */
public abstract class BuildInfo {

    /** Fixed timestamp (epoch milliseconds). */

    public static final Date creationDate = new Date(1767573542826L);
}
