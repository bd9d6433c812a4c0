/*
 * Overrides the base session callback so that a chunk file descriptor reply both releases the
 * service connection and completes the waiting task with that descriptor.
 */
package oblanex.service;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ChunkCallback extends SessionCallback<ParcelFileDescriptor> {
    public ChunkCallback(AssetPackService manager, TaskCompletionSource taskSource) {
        super(manager, taskSource);
    }

    @Override
    public final void onGetChunkFileDescriptor(Bundle bundle, Bundle bundle2) {
        manager.connection.release();
        AssetPackService.logger.log(4, "onGetChunkFileDescriptor", new Object[0]);
        // A missing key yields a null task result.
        taskSource.setResult((ParcelFileDescriptor) bundle.getParcelable("chunk_file_descriptor"));
    }
}
