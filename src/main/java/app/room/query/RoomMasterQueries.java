/*
 * Builds the SQL that writes the given identity hash into room_master_table as a row with a fixed
 * id, replacing any existing row.
 */
package app.room.query;

public abstract class RoomMasterQueries {
    public static String insertIdentityQuery(String identityHash) {
        return "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + identityHash + "')";
    }
}
