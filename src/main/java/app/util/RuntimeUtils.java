/*
 * Collects static helpers used across the app: precondition checks, logging under a shared tag
 * prefix, a custom-layout toast that replaces the one showing, a network check, integer clamping,
 * a cached instant-app test and a hint lookup for input connections. The precondition checks throw
 * IllegalArgumentException, IllegalStateException or NullPointerException. Three static fields
 * hold shared state: the last toast, and the instant-app result together with the application
 * context it was computed for. isInstantApp is synchronized on the class, so its two cache fields
 * are read and written together.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.WithHint;

import com.dream.inputmethod.sinhala.R;

import java.util.Objects;

import com.google.android.gms.common.util.PlatformVersion;

@SuppressLint("RestrictedApi")
public class RuntimeUtils {

    /**
     * Cached result of isInstantApp; null means it has not yet been computed for the current
     * application context.
     */
    public static Boolean instantAppFlag;
    public static Context instantAppContext;
    public static Toast currentToast;

    /**
     * For example, tag "Cache" becomes "TransportRuntime.Cache"; the log helpers below pass their
     * tag through here.
     */
    public static String prefixedTag(String tag) {
        return "TransportRuntime." + tag;
    }


    public static void checkOnHandlerThread(Handler handler) {
        // Also throws on a thread with no Looper, since myLooper() returns null there.
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Must be called on the handler thread");
        }
    }

    public static void checkMainThread(@NonNull String errorMessage) {
        if (!(Looper.getMainLooper() == Looper.myLooper())) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public static void checkNotMainThread(@NonNull String errorMessage) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public static void checkArgument(boolean b) {
        if (!b) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWithMessage(boolean b, @NonNull Object message) {
        if (!b) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    @NonNull
    public static String requireNonEmpty(@Nullable String str) {
        // TextUtils.isEmpty treats both null and "" as empty, so either throws; a string of spaces
        // passes.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return str;
    }

    @NonNull
    public static String requireNonEmptyWithMessage(
            @Nullable String str, @NonNull Object errorMessage) {
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return str;
    }

    @NonNull
    public static <T> T requireNonNull(T obj) {
        return Objects.requireNonNull(obj, "null reference");
    }

    @NonNull
    public static <T> T requireNonNullWithMessage(T obj, @NonNull Object errorMessage) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return obj;
    }

    public static void checkState(boolean b) {
        if (!b) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateWithMessage(boolean b, @NonNull Object message) {
        if (!b) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static void logError(@NonNull String tag, @NonNull String message, @NonNull Throwable tr) {
        Log.e(RuntimeUtils.prefixedTag(tag), message, tr);
    }

    public static void appendObjectInfo(@Nullable Object obj, @NonNull StringBuilder sb) {
        if (obj == null) {
            sb.append("null");
        } else {
            String simpleName = obj.getClass().getSimpleName();
            // getSimpleName is empty for anonymous classes, so the part after the last dot of the
            // full name is used, e.g. app.util.Foo$1 gives Foo$1.
            if (simpleName.length() <= 0) {
                simpleName = obj.getClass().getName();
                int lastIndexOf = simpleName.lastIndexOf('.');
                if (lastIndexOf > 0) {
                    simpleName = simpleName.substring(lastIndexOf + 1);
                }
            }
            sb.append(simpleName);
            // The output is the short name, an opening brace and the identity hash in hex, like
            // "Toast{1b6d3586", with no closing brace added here.
            sb.append('{');
            sb.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    public static void showToastFromResource(@NonNull Context context, @StringRes int resid, int length) {
        showToast(context, context.getString(resid), length);
    }

    public static void logDebug(@NonNull String tag, @NonNull String format, Object arg) {
        // String.format throws if the format needs more arguments than the one given.
        Log.d(RuntimeUtils.prefixedTag(tag), String.format(format, arg));
    }

    public static void logDebugArgs(@NonNull String tag, @NonNull String format, Object... args) {
        Log.d(prefixedTag(tag), String.format(format, args));
    }

    // Cancels the toast currently shown and builds one with the custom layout
    public static Toast makeToast(Context context, String str, int length) {
        Toast toast = currentToast;
        // Only one custom toast shows at a time because the previous one is cancelled before a new
        // one is built; showToast records the new one in currentToast.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, str, length);
        // The view is inflated without a parent, so the layout root's own layout parameters are
        // not applied; the message is then set on its inner text view.
        toast.setView(LayoutInflater.from(context).inflate(R.layout.custom_toast_view, null));
        ((TextView) toast.getView().findViewById(R.id.toast_message_view)).setText(str);
        return toast;
    }

    public static void showToast(Context context, String message, int length) {
        try {
            currentToast = makeToast(context, message, length);
            currentToast.show();
        } catch (Exception e) {
            Toast.makeText(context, message, length).show();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        // Returns false when the service is unavailable, no network is active, or the active one
        // is not connected.
        if (connectivityManager != null) {
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }


    public static void logInfo(@NonNull String tag, @NonNull String message) {
        Log.i(prefixedTag(tag), message);
    }


    /**
     * Clamps given integer to range [min, max]
     *
     * @param number the integer to be clamped
     * @param min    the lower bound
     * @param max    the upper bound
     * @return if {@code min <= number <= max} number is returned. Otherwise, if {@code number < min}
     * min is returned, else max.
     */
    public static int clamp(int number, int min, int max) {
        // If min is greater than max, numbers below min give min and all others give max, e.g.
        // clamp(5, 10, 0) returns 10 and clamp(20, 10, 0) returns 0.
        if (number < min) {
            return min;
        }
        if (number > max) {
            return max;
        }
        return number;
    }

    // Result is cached per application context
    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        Boolean cachedFlag = instantAppFlag;
        if (cachedFlag != null) {
            Context cachedContext = instantAppContext;
            // A cache hit needs the very same application context object; any other context
            // recomputes and replaces both cache fields.
            if (cachedContext != null && cachedContext == applicationContext) {
                return cachedFlag;
            }
        }
        instantAppFlag = null;
        if (PlatformVersion.isAtLeastO()) {
            instantAppFlag = Boolean.valueOf(applicationContext.getPackageManager().isInstantApp());
        } else {
            try {
                // Before API 26 PackageManager has no isInstantApp, so the presence of the
                // instant-apps runtime class is taken as the signal.
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                instantAppFlag = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                instantAppFlag = Boolean.FALSE;
            }
        }
        instantAppContext = applicationContext;
        return instantAppFlag;
    }

    // Takes the hint from the nearest ancestor that provides one
    @Nullable
    public static InputConnection applyEditorHint(@Nullable InputConnection inputConnection,
                                                 @NonNull EditorInfo editorInfo, @NonNull View view) {
        if (inputConnection != null && editorInfo.hintText == null) {
            // Walks up while each parent is a View, stopping at the first WithHint ancestor or at
            // a non-View parent such as the window's root; a hint already set on editorInfo is
            // never replaced.
            ViewParent parent = view.getParent();
            while (true) {
                if (!(parent instanceof View)) {
                    break;
                } else if (parent instanceof WithHint) {
                    editorInfo.hintText = ((WithHint) parent).getHint();
                    break;
                } else {
                    parent = parent.getParent();
                }
            }
        }
        // The connection is returned as given, null included.
        return inputConnection;
    }
}
