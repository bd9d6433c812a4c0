/*
 * Robolectric tests for the asset-pack session classes and the suggestion filter, each driving one
 * class with hand-built Bundles, files and cursors. The callback tests check how replies release
 * the service's counted connections and complete a TaskCompletionSource. The deleter tests use a
 * SessionStore that holds one record whose session and staging folders exist under a temporary
 * folder. The filter test goes through a fake owner whose window visibility the test switches and
 * which records the query limit it receives.
 */
package oblanex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;

import app.suggest.SuggestionFilter;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AssetPackService service = new AssetPackService();

    @Test
    public void repliesReleaseTheirConnectionAndErrorsFailTheTask() {
        // Two calls are pending on the main connection and one on the keep-alive connection; each
        // reply must release exactly one of them.
        service.connection.acquire();
        service.connection.acquire();
        service.keepAliveConnection.acquire();
        TaskCompletionSource<Object> source = new TaskCompletionSource<>();
        SessionCallback<Object> callback = new SessionCallback<>(service, source);

        Bundle keepAlive = new Bundle();
        keepAlive.putBoolean("keep_alive", true);
        // A reply flagged keep_alive releases the keep-alive connection only, so the main count
        // stays at 2.
        callback.onKeepAlive(keepAlive, new Bundle());
        assertEquals(0, service.keepAliveConnection.pendingCalls);
        assertEquals(2, service.connection.pendingCalls);

        // An ordinary reply releases one main call but doesn't complete the task.
        callback.onGetSessionStates(Collections.emptyList());
        assertEquals(1, service.connection.pendingCalls);
        assertFalse(source.getTask().isComplete());

        Bundle error = new Bundle();
        error.putInt("error_code", -6);
        // onError releases the last call and fails the task with an ErrorResult that carries the
        // bundle's error_code, here -6.
        callback.onError(error);
        assertEquals(0, service.connection.pendingCalls);
        assertEquals(-6, ((ErrorResult) source.getTask().getException()).errorCode);
    }

    @Test
    public void chunkCallbackCompletesWithTheDescriptor() throws Exception {
        TaskCompletionSource<ParcelFileDescriptor> source = new TaskCompletionSource<>();
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(folder.newFile("chunk"), ParcelFileDescriptor.MODE_READ_ONLY);
        Bundle bundle = new Bundle();
        bundle.putParcelable("chunk_file_descriptor", descriptor);
        service.connection.acquire();
        // The very descriptor stored under chunk_file_descriptor becomes the task's result, and
        // the connection is released.
        new ChunkCallback(service, source).onGetChunkFileDescriptor(bundle, new Bundle());
        assertSame(descriptor, source.getTask().getResult());
        assertEquals(0, service.connection.pendingCalls);

        TaskCompletionSource<ParcelFileDescriptor> empty = new TaskCompletionSource<>();
        // Without that key the task still succeeds, with a null result.
        new ChunkCallback(service, empty).onGetChunkFileDescriptor(new Bundle(), new Bundle());
        assertNull(empty.getTask().getResult());
    }

    @Test
    public void fileFilterAcceptsWholePlainNamesOnly() {
        File dir = folder.getRoot();
        // An ordinary file name passes; a name starting with a dot fails, and so does one
        // containing a path separator.
        assertTrue(RegexFileFilter.filter.accept(dir, "slice_1.dat"));
        assertFalse(RegexFileFilter.filter.accept(dir, ".hidden"));
        assertFalse(RegexFileFilter.filter.accept(dir, "a/b"));
    }

    /**
     * Builds a store whose only record, id 3 for "themes" with 2L, has the given status, and
     * creates that record's session and staging folders.
     */
    private SessionStore storeWith(int status) throws Exception {
        SessionStore store = new SessionStore(new FileStore(folder.getRoot()));
        store.records.put(3, new SessionRecord(3, status, "themes", 2L));
        // The "part" subfolder keeps the session folder non-empty, so deleting it has to remove
        // its contents too.
        assertTrue(new File(store.fileStore.getSessionDir("themes", 3, 2L), "part").mkdirs());
        assertTrue(store.fileStore.getStagingDir("themes", 3, 2L).mkdirs());
        return store;
    }

    @Test
    public void deleterRemovesATerminalSessionsFiles() throws Exception {
        SessionStore store = storeWith(5);
        // Status 5 removes both the session folder and the staging folder.
        new SessionDeleter(store, 3).execute();
        assertFalse(store.fileStore.getSessionDir("themes", 3, 2L).exists());
        assertFalse(store.fileStore.getStagingDir("themes", 3, 2L).exists());

        // status 4 is terminal too, but keeps its staging directory
        store = storeWith(4);
        new SessionDeleter(store, 3).execute();
        assertFalse(store.fileStore.getSessionDir("themes", 3, 2L).exists());
        assertTrue(store.fileStore.getStagingDir("themes", 3, 2L).exists());
    }

    @Test
    public void deleterRefusesALiveSessionAndMarksOneCancelled() throws Exception {
        SessionStore store = storeWith(2);
        try {
            // Status 2 is refused with a SessionStateException that carries the session id, and
            // the files stay in place.
            new SessionDeleter(store, 3).execute();
            throw new AssertionError("expected SessionStateException");
        } catch (SessionStateException expected) {
            assertEquals(3, expected.sessionId);
        }
        assertTrue(store.fileStore.getSessionDir("themes", 3, 2L).exists());

        // The three-argument form, here given an empty byte array, sets the record's status to 5
        // instead of deleting, and the files still remain.
        new SessionDeleter(store, 3, new byte[0]).execute();
        assertEquals(5, store.getSessionRecord(3).state.status);
        assertTrue(store.fileStore.getSessionDir("themes", 3, 2L).exists());
    }

    /** An owner as a caller hands it in: a view and a cursor of suggestions. */
    static class Owner implements SuggestionFilter.FilterOwner {
        /**
         * The field starts at GONE, so the first filtering pass sees a hidden owner.
         */
        int windowVisibility = View.GONE;
        /**
         * getWindowVisibility is overridden so the test can switch visibility through the field on
         * a view that is attached to no window.
         */
        final View view = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public int getWindowVisibility() {
                return windowVisibility;
            }
        };
        Cursor cursor;
        int limit;

        @Override
        public CharSequence convertToString(Cursor cursor) {
            return cursor.getString(0);
        }

        @Override
        public View getOwnerView() {
            return view;
        }

        @Override
        public Cursor runQuery(String query, int limit) {
            // The owner records the limit it receives and returns one row, the query followed by
            // "llo": "he" gives "hello".
            this.limit = limit;
            MatrixCursor result = new MatrixCursor(new String[]{"word"});
            result.addRow(new Object[]{query + "llo"});
            return result;
        }

        @Override
        public Cursor getCursor() {
            return cursor;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            this.cursor = cursor;
        }
    }

    @Test
    public void suggestionFilterQueriesThroughItsOwner() {
        Owner owner = new Owner();
        SuggestionFilter filter = new SuggestionFilter(owner);
        // While the owner's view is hidden, runQuery is never called (limit stays 0), and
        // publishResults leaves the cursor unset.
        filter.publishResults("he", filter.performFiltering("he"));
        assertEquals(0, owner.limit);
        assertNull(owner.cursor);

        owner.windowVisibility = View.VISIBLE;
        filter.publishResults("he", filter.performFiltering("he"));
        // Once the view is visible, the query runs with limit 50, and the resulting cursor reaches
        // the owner through changeCursor; converting its first row gives the row's text.
        assertEquals(50, owner.limit);
        owner.cursor.moveToFirst();
        assertEquals("hello", filter.convertResultToString(owner.cursor));
    }
}
