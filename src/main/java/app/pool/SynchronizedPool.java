/*
 * An object pool whose acquire and release each hold one shared lock object, so different threads
 * can use it; the pool holds at most maxPoolSize instances.
 */
package app.pool;

import androidx.core.util.Pools;

public class SynchronizedPool<T> extends Pools.SimplePool<T> {

    public final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return (T) super.acquire();
        }
    }

    @Override
    public boolean release(T instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }

}
