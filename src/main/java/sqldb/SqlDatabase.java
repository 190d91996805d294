package sqldb;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** The database a migration step runs its statements on. */
public class SqlDatabase {
    public final SupportSQLiteDatabase db;

    public SqlDatabase(SupportSQLiteDatabase db) {
        this.db = db;
    }

    public void execSql(String sql) {
        db.execSQL(sql);
    }
}
