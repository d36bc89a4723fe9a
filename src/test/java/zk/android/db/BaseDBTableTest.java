/*
 * Checks the CREATE TABLE text that BaseDBTable builds from a class's static String fields. Added
 * keys, column types and defaults shape the statement, and a build consumes that configuration.
 */
package zk.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Library code: the CREATE TABLE statement BaseDBTable's comments describe. */
public class BaseDBTableTest {

    static class Names {
        /**
         * TABLE_NAME gives no column. Columns take the field's name, not its value, so only the
         * auto-increment id and 'name' appear.
         */
        static final String TABLE_NAME = "t", name = "columns are named by the fields";
    }

    static class Pair {
        static final String a = "a", b = "b";
    }

    static class Table extends BaseDBTable {
        Table(Class<?> cls) {
            super(null, "t", cls);
        }
    }

    @Test
    public void buildsTheStatementOnceFromTheConfiguration() {
        Table names = new Table(Names.class);
        names.addAutoIncrement("id");
        assertEquals("CREATE TABLE IF NOT EXISTS t( id INTEGER PRIMARY KEY AUTOINCREMENT, 'name' TEXT  );",
                names.getCreateTableCMD());

        Table pair = new Table(Pair.class);
        pair.addPrimaryKey("a");
        pair.addPrimaryKey("b");
        // The third argument becomes the column's DEFAULT. Two primary keys give one table-level
        // PRIMARY KEY ( a, b ) clause at the end.
        pair.modifyColumnType("b", "INTEGER", 0);
        String cmd = pair.getCreateTableCMD();
        assertTrue(cmd, cmd.contains("'b' INTEGER DEFAULT 0") && cmd.endsWith(", PRIMARY KEY ( a, b  ) );"));
        // Consumed: the next build has plain TEXT columns, no keys or defaults.
        cmd = pair.getCreateTableCMD();
        assertTrue(cmd, cmd.contains("'a' TEXT ") && cmd.contains("'b' TEXT ") && !cmd.contains("KEY") && !cmd.contains("DEFAULT"));
    }
}
