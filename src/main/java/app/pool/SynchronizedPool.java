package app.pool;

import app.solver.Pool;

/**
 * Both acquire and release run under this one lock, so they never overlap when called through this
 * class.
 */
public class SynchronizedPool<T> extends Pool {

    public final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize, 1);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return (T) super.acquire();
        }
    }

    @Override
    public boolean release(Object instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }

}
