/*
 * Runs ChannelDetailsDao against an in-memory Room database on the test thread. It watches the
 * getAll LiveData while rows are inserted and then deleted. Setup replaces Room's task executor
 * with an inline one before building the database, and teardown closes the database and removes
 * that delegate.
 */
package co.cytero.core.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.arch.persistence.room.Room;

import co.cytero.core.db.dao.ChannelDetailsDao;
import co.cytero.core.db.model.DbChannelDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The channel table on SQLite: rows go in, getAll follows every change, deleteAll empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelDetailsDaoTest {
    /**
     * A fresh in-memory database is built for each test, so no rows carry over between tests.
     */
    private CyteroDatabase database;

    /**
     * isMainThread returns true so LiveData's main-thread checks pass on the test thread.
     * allowMainThreadQueries lets the DAO calls run there without Room rejecting them.
     */
    @Before
    public void setUp() {
        // Room's background work runs inline so LiveData updates before each assert.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CyteroDatabase.class)
                .allowMainThreadQueries().build();
    }

    /**
     * Clearing the delegate restores the default executor, so later tests in the same JVM do not
     * inherit the inline one.
     */
    @After
    public void tearDown() {
        database.close();
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    private static DbChannelDetails row(String id, String title) {
        DbChannelDetails row = new DbChannelDetails();
        row.setId(id);
        row.setTitle(title);
        return row;
    }

    @Test
    public void insertObserveDelete() {
        // observeForever needs no lifecycle owner. Each emission is appended to seen, so the last
        // element is always the table's latest state.
        ChannelDetailsDao dao = database.channelDetailsDao();
        List<List<DbChannelDetails>> seen = new ArrayList<>();
        dao.getAll().observeForever(seen::add);

        dao.insert(row("c1", "Videos"));
        dao.insert(row("c2", "Movies"));
        List<DbChannelDetails> rows = seen.get(seen.size() - 1);
        assertEquals(2, rows.size());
        assertEquals("Movies", rows.get(1).getTitle());
        // The second insert got row id 2 and is second in the list, so getAll returns rows in
        // insertion order. Row ids start at 1.
        assertEquals(2, rows.get(1).getRowId());

        dao.deleteAll();
        assertEquals(0, seen.get(seen.size() - 1).size());
    }
}
