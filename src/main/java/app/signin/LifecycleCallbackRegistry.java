/*
 * Stores lifecycle callbacks under string keys and returns them by key, typed to a requested
 * class.
 */
package app.signin;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public interface LifecycleCallbackRegistry {
    void addCallback(String key, LifecycleCallback callback);

    <T extends LifecycleCallback> T getCallback(String key, Class<T> callbackType);
}
