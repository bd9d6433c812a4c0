/*
 * Callback contract for replies from a session service: errors, keep-alives, chunk file
 * descriptors and session state lists, each delivered as Bundles.
 */
package ipc;

import android.os.Bundle;

import java.util.List;

/**
 * The replies a session service sends back to its caller.
 */
public abstract class ExtractionCallbackBase {
    public abstract void onError(Bundle bundle);

    public abstract void onKeepAlive(Bundle bundle, Bundle bundle2);

    public abstract void onGetChunkFileDescriptor(Bundle bundle, Bundle bundle2);

    public abstract void onGetSessionStates(List<Bundle> list);
}
