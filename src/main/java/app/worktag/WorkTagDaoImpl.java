/*
 * Room data-access code for the WorkTag table, which links tags to work spec IDs. insert writes
 * one row through the insertion adapter inside a transaction, and getTags reads the distinct tags
 * for one work spec ID back into a list.
 */
package app.worktag;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class WorkTagDaoImpl implements WorkTagDao {
    public final RoomDatabase database;
    /**
     * Built once per DAO; a row that would violate a table constraint is skipped by INSERT OR
     * IGNORE rather than failing the insert.
     */
    public final EntityInsertionAdapter<WorkTag> tagInsertAdapter;

    public WorkTagDaoImpl(RoomDatabase database) {
        this.database = database;
        this.tagInsertAdapter = new EntityInsertionAdapter<WorkTag>(database) {

            @Override
            public void bind(SupportSQLiteStatement statement, WorkTag workTag) {
                // Placeholders are 1-based: tag binds to 1 and work_spec_id to 2, and a null field
                // binds SQL NULL.
                String value = workTag.tag;
                if (value == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value);
                }

                value = workTag.workSpecId;
                if (value == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value);
                }

            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
            }
        };
    }

    @Override
    public List<String> getTags(String workSpecId) {
        // acquire takes a pooled query object sized for one argument; release() in the finally
        // block returns it to the pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workSpecId);
        }

        // Room throws here if this blocking call is made inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        // No cursor copy and no cancellation signal; the finally block closes the cursor even if
        // reading throws.
        Cursor cursor = DBUtil.query(this.database, query, false, null);

        List<String> tags;
        try {
            // Capacity is preset to the row count; with no rows the result is an empty list, not
            // null.
            tags = new ArrayList<>(cursor.getCount());

            while(cursor.moveToNext()) {
                tags.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }

        return tags;
    }

    @Override
    public void insert(WorkTag workTag) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            // setTransactionSuccessful() is reached only after insert() returns; endTransaction()
            // runs on every path.
            this.tagInsertAdapter.insert(workTag);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }
}
