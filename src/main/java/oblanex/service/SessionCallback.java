/*
 * Receives service replies for asset pack sessions and turns them into outcomes on a shared task
 * source. Each handler first releases a connection held by the service manager and then logs.
 * Errors fail the task, while the base chunk and session-state handlers only log, leaving
 * subclasses to set results.
 */
package oblanex.service;

import android.os.Bundle;

import ipc.ExtractionCallbackBase;
import java.util.List;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SessionCallback<T> extends ExtractionCallbackBase {
    /**
     * Completed by subclasses or by onError; this class itself sets no success result.
     */
    public final TaskCompletionSource taskSource;
    public final AssetPackService manager;

    public SessionCallback(AssetPackService manager, TaskCompletionSource taskSource) {
        this.manager = manager;
        this.taskSource = taskSource;
    }

    // These overloads differ only by an unused marker parameter.
    public SessionCallback(AssetPackService manager, TaskCompletionSource taskSource, byte[] marker) {
        this.manager = manager;
        this.taskSource = taskSource;
    }

    public SessionCallback(AssetPackService manager, TaskCompletionSource taskSource, char[] marker) {
        this.manager = manager;
        this.taskSource = taskSource;
    }

    public SessionCallback(AssetPackService manager, TaskCompletionSource taskSource, int[] marker) {
        this.manager = manager;
        this.taskSource = taskSource;
    }

    @Override
    public void onError(Bundle bundle) {
        manager.connection.release();
        int errorCode = bundle.getInt("error_code");
        AssetPackService.logger.log(6, "onError(%d)", new Object[]{Integer.valueOf(errorCode)});
        // The error code travels in the exception so the task's listeners can read it; the second
        // argument is fixed at zero here.
        taskSource.setException(new ErrorResult(errorCode, 0));
    }

    @Override
    public void onKeepAlive(Bundle bundle, Bundle bundle2) {
        // Keep-alive replies release a different connection from the one the other handlers
        // release.
        manager.keepAliveConnection.release();
        AssetPackService.logger.log(4, "onKeepAlive(%b)", new Object[]{Boolean.valueOf(bundle.getBoolean("keep_alive"))});
    }

    @Override
    public void onGetChunkFileDescriptor(Bundle bundle, Bundle bundle2) {
        manager.connection.release();
        AssetPackService.logger.log(4, "onGetChunkFileDescriptor", new Object[0]);
    }

    @Override
    public void onGetSessionStates(List<Bundle> list) {
        manager.connection.release();
        AssetPackService.logger.log(4, "onGetSessionStates", new Object[0]);
    }
}
