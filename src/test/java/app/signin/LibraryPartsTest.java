/*
 * Robolectric tests for assorted library-style parts. They cover DeferredTask run over four kinds
 * of target (a sign-in callback stub, an app-to-background listener, a config parser and a
 * hover-info task), ApiKey equality, the config holder, and the lookup order of data-collection
 * preferences. They also cover the accessibility span click, a dialog fragment, ModuleInfo
 * parceling and comparison, and PackageHelper. Each test builds its objects directly, sets public
 * fields, drives one call and checks the resulting state.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.accessibility.EmojiAccessibilitySpan;
import app.analytics.DataCollectionPrefs;
import app.dialog.ManagedDialogFragment;
import app.dialog.ModuleInfo;
import app.model.ConfigDetails;
import app.model.ConfigHolderImpl;
import app.model.ConfigStore;
import app.util.PackageHelper;
import app.util.PackageHelperProvider;

import com.google.android.gms.common.ConnectionResult;

import config.OSConfigParser;
import measurement.LifecycleHolder;
import measurement.LifecycleTracker;
import measurement.MeasurementAppLifecycleListener;
import measurement.MeasurementFlags;
import measurement.MeasurementHost;
import oblanex.service.UpdateHoverInfoTask;

import java.util.Set;
import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies a simulated Android framework, so View, Parcel, SharedPreferences and
 * PackageManager work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void kindZeroReportsSignInRequired() {
        // A one-element array, because the anonymous listener can capture only effectively final
        // locals yet must hand the reported result back out.
        ConnectionResult[] reported = new ConnectionResult[1];
        ServiceCallbackStub stub = new ServiceCallbackStub();
        stub.callbacks = new AuthResultListener() {
            @Override
            public void onSuccess(com.google.android.gms.common.internal.IAccountAccessor accessor, Set scopes) {
            }

            @Override
            public void onError(ConnectionResult error) {
                reported[0] = error;
            }
        };
        // If onError is never called, reported[0] stays null and the next line throws
        // NullPointerException instead of failing the assertion.
        new DeferredTask(stub).run();
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, reported[0].getErrorCode());
    }

    /**
     * Set by goToBackground and read afterwards by cancelled() and the assertions.
     */
    private MeasurementHost host;
    private LifecycleTracker tracker;

    /** A cancelled task can't be scheduled again. */
    private boolean cancelled() {
        Timer timer = new Timer();
        try {
            // A brand-new Timer rules out the timer itself as the cause, so an
            // IllegalStateException here comes from the task's own state. A task already scheduled
            // elsewhere would throw as well.
            timer.schedule(tracker.sessionTimer.pendingTask, 60000L);
            // The task is now scheduled on this timer, so calling cancelled() again on the same
            // task would return true.
            return false;
        } catch (IllegalStateException e) {
            return true;
        } finally {
            // Runs on both paths, stopping the timer thread and discarding the task if it was
            // accepted, so nothing fires 60 s later.
            timer.cancel();
        }
    }

    /**
     * Builds a host over the "measurement" preferences with the given flags and a current screen,
     * then sets the session timer's lastTime to 1000. It then runs the listener with 99 and 4500
     * and checks that exactly one automatic "_ab" event was logged at time 99.
     */
    private MeasurementHost.Event goToBackground(String... flags) {
        SharedPreferences preferences = context.getSharedPreferences("measurement", 0);
        host = new MeasurementHost(preferences);
        // With no flags passed, the host records neither the background state nor the engagement
        // time.
        host.config.enabledFlags.addAll(java.util.Arrays.asList(flags));
        host.screenTracker.current = new MeasurementHost.Screen("Home", "HomeActivity", 7L);
        tracker = new LifecycleTracker(host);
        // Runs before the next line, which writes into tracker.sessionTimer.
        tracker.prepare();
        tracker.sessionTimer.lastTime = 1000L;
        // As the assertions show, the first long becomes the event's time and the second becomes
        // the timer's new lastTime and endTime.
        new DeferredTask(new MeasurementAppLifecycleListener(new LifecycleHolder(tracker), 99L, 4500L)).run();
        assertEquals(1, host.eventLogger.events.size());
        MeasurementHost.Event event = host.eventLogger.events.get(0);
        assertEquals("auto", event.origin);
        assertEquals("_ab", event.name);
        assertEquals(99L, event.time);
        return event;
    }

    @Test
    public void kindOneLogsGoingToTheBackgroundWithTheEngagementTime() {
        MeasurementHost.Event event = goToBackground(MeasurementFlags.RECORD_BACKGROUND, MeasurementFlags.RECORD_ENGAGEMENT);
        // 3500 is 4500 − 1000: engagement runs from the lastTime that goToBackground set to the
        // 4500 passed to the listener.
        assertEquals(3500L, event.params.getLong("_et"));
        assertEquals("HomeActivity", event.params.getString("_sc"));
        // Only set because RECORD_BACKGROUND is enabled; the flagless run below leaves it false.
        assertTrue(host.preferences.backgroundState.get());
        assertTrue(cancelled());
        assertEquals(4500L, tracker.sessionTimer.lastTime);
        assertTrue(tracker.sessionTimer.engagementRecorded);
        assertEquals(4500L, tracker.sessionTimer.endTime);
    }

    @Test
    public void kindOneWithoutEngagementOrWhenDisabled() {
        // Even without either flag, the pending session task is still cancelled; only the "_et"
        // parameter and the stored states are skipped.
        MeasurementHost.Event event = goToBackground();
        assertFalse(event.params.containsKey("_et"));
        assertFalse(host.preferences.backgroundState.get());
        assertFalse(tracker.sessionTimer.engagementRecorded);
        assertTrue(cancelled());

        // cancelled() reads tracker.sessionTimer again, so the final assertion needs a timer in
        // place after this run. A false result there shows that its task was not cancelled.
        tracker.sessionTimer = null;
        host.config.disabled = true;
        // Clearing the list makes get(0) below refer to the event logged by this run.
        host.eventLogger.events.clear();
        new DeferredTask(new MeasurementAppLifecycleListener(new LifecycleHolder(tracker), 5L, 9000L)).run();
        // With the config disabled the event still gets logged, but with no parameters at all, not
        // even "_sc".
        assertTrue(host.eventLogger.events.get(0).params.isEmpty());
        assertFalse(cancelled());
    }

    @Test
    public void kindTwoCallsTheListenerUnderTheLockAndKindThreeUpdatesHoverInfo() {
        OSConfigParser parser = new OSConfigParser();
        // The first run happens before any listener is assigned and must not throw.
        new DeferredTask(parser).run();
        boolean[] held = new boolean[1];
        // Thread.holdsLock is true only if the calling thread owns the monitor. Because run
        // executes synchronously on this thread, true means the listener was called inside a lock
        // on parser.lock.
        parser.listener = () -> held[0] = Thread.holdsLock(parser.lock);
        new DeferredTask(parser).run();
        assertTrue(held[0]);

        View view = new View(context);
        new DeferredTask(new UpdateHoverInfoTask(view, "Copy")).run();
        assertEquals("Copy", view.getTooltipText());
    }

    @Test
    public void apiKeysAreEqualToEachOtherOnly() {
        // Type arguments are erased at runtime, and the assertions show that any two ApiKeys are
        // equal with hash code 0, but never equal to an object of another class.
        assertEquals(new ApiKey<String>(), new ApiKey<Integer>());
        assertEquals(0, new ApiKey<String>().hashCode());
        assertNotEquals(new ApiKey<String>(), "key");
    }

    @Test
    public void configHolderReturnsWhatItWasGiven() {
        ConfigStore settings = new ConfigStore();
        ConfigDetails details = new ConfigDetails();
        ConfigHolderImpl holder = new ConfigHolderImpl(1L, null, settings, details, 0, 0);
        // assertSame checks identity, so the holder must return the very objects it was given, not
        // copies.
        assertSame(settings, holder.getSettings());
        assertSame(details, holder.getDetails());
    }

    /**
     * Three cases fix the order: with nothing set the value is true; manifest meta-data false
     * overrides that; a stored preference overrides the manifest, but only for the name it was
     * stored under.
     */
    @Test
    public void dataCollectionPrefsStoredValueThenManifestThenDefault() throws Exception {
        String flag = "firebase_data_collection_default_enabled";
        assertTrue(new DataCollectionPrefs(context, "a", null).dataCollectionEnabled);

        Bundle metaData = new Bundle();
        metaData.putBoolean(flag, false);
        // Robolectric's mutable package info lets the test inject manifest meta-data without a
        // real manifest entry.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        assertFalse(new DataCollectionPrefs(context, "a", null).dataCollectionEnabled);

        // The store lives in device-protected storage under "com.google.firebase.common.prefs:"
        // plus the name. commit writes synchronously, so the next constructor reads the value.
        context.createDeviceProtectedStorageContext().getSharedPreferences("com.google.firebase.common.prefs:a", 0)
                .edit().putBoolean(flag, true).commit();
        assertTrue(new DataCollectionPrefs(context, "a", null).dataCollectionEnabled);
        // Name "b" has no stored value, so it falls back to the manifest's false.
        assertFalse(new DataCollectionPrefs(context, "b", null).dataCollectionEnabled);
    }

    @Test
    public void spanClickPerformsTheActionWithItsId() {
        int[] action = new int[1];
        Bundle[] arguments = new Bundle[1];
        // Overriding performAction records the call instead of acting on a real node.
        AccessibilityNodeInfoCompat node = new AccessibilityNodeInfoCompat(AccessibilityNodeInfo.obtain()) {
            @Override
            public boolean performAction(int id, Bundle args) {
                action[0] = id;
                arguments[0] = args;
                return true;
            }
        };
        new EmojiAccessibilitySpan(12, node, 42).onClick(new View(context));
        // The assertions show that the third constructor argument is the action id performed and
        // the first is the span id placed in the arguments bundle.
        assertEquals(42, action[0]);
        assertEquals(12, arguments[0].getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }

    @Test
    public void managedDialogShowsItsDialogAndForwardsCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ManagedDialogFragment fragment = new ManagedDialogFragment();
        fragment.dialog = new Dialog(activity);
        boolean[] cancelled = new boolean[1];
        fragment.cancelListener = dialog -> cancelled[0] = true;
        // Uses the platform FragmentManager; executePendingTransactions makes the show take effect
        // before the assertions.
        fragment.show(activity.getFragmentManager(), "managed");
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(fragment.dialog.isShowing());
        fragment.dialog.cancel();
        // Dialog.cancel delivers its cancel callback through a posted message, so the main looper
        // must be idled before the listener's flag can be true.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);

        ManagedDialogFragment empty = new ManagedDialogFragment();
        empty.show(activity.getFragmentManager(), "empty");
        activity.getFragmentManager().executePendingTransactions();
        // A fragment with no dialog set stops acting as a dialog once shown.
        assertFalse(empty.getShowsDialog());
    }

    private static ModuleInfo throughParcel(ModuleInfo info) {
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinding is required, because after writing the position is at the end and reading
        // would find no data.
        parcel.setDataPosition(0);
        return ModuleInfo.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void moduleInfoRoundTripsAndComparesResolvedVersions() {
        ModuleInfo info = new ModuleInfo("fonts", 3, 17L);
        ModuleInfo copy = throughParcel(info);
        assertEquals("fonts", copy.name);
        assertEquals(3, copy.legacyVersion);
        assertEquals(17L, copy.versionCode);
        assertEquals(info, copy);

        // A versionCode of −1 means "use the legacy version", so this record resolves to version 5
        // and equals one that has versionCode 5 directly.
        ModuleInfo legacy = new ModuleInfo("fonts", 5, -1L);
        assertEquals(5L, legacy.getVersionCode());
        assertEquals(legacy, new ModuleInfo("fonts", 0, 5L));
        assertEquals(legacy.hashCode(), new ModuleInfo("fonts", 0, 5L).hashCode());
        assertNotEquals(legacy, new ModuleInfo("emoji", 5, -1L));
        // Null names compare equal, and both records resolve to 2 because a set versionCode wins
        // over the legacy number.
        assertEquals(new ModuleInfo(null, 1, 2L), new ModuleInfo(null, 0, 2L));
        // toString prints the resolved version, not the raw fields.
        assertEquals("ModuleInfo{name=fonts, version=5}", legacy.toString());
    }

    @Test
    public void moduleInfoParcelSkipsUnknownFields() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns the header position that finishObjectHeader needs to fill in
        // the object's total length.
        int header = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        // Field 9 is unknown to ModuleInfo and is skipped, and field 1 is read as the name
        // regardless of the order the fields were written in.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 9, "extra", false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 1, "name", false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        ModuleInfo info = ModuleInfo.CREATOR.createFromParcel(parcel);
        assertEquals("name", info.name);
        // No version field was written, so the version resolves to 0.
        assertEquals(0L, info.getVersionCode());
    }

    @Test
    public void packageHelperQueriesAndTellsTheCallersInstantAppState() throws Exception {
        PackageHelper helper = PackageHelperProvider.getPackageHelper(context);
        // A context from a View resolves to the same cached helper, which keeps the application
        // context.
        assertSame(helper, PackageHelperProvider.getPackageHelper(new View(context).getContext()));
        assertSame(context.getApplicationContext(), helper.context);
        assertEquals(context.getPackageName(), helper.queryPackageInfo(context.getPackageName(), 0).packageName);
        assertEquals(context.getPackageName(), helper.queryApplicationInfo(context.getPackageName(), 0).packageName);
        try {
            helper.queryPackageInfo("no.such.package", 0);
            // Thrown inside the try but not caught by the NameNotFoundException handler, so it
            // fails the test when no exception occurs.
            throw new AssertionError("expected NameNotFoundException");
        } catch (PackageManager.NameNotFoundException expected) {
        }
        // The Robolectric test app is not an instant app.
        assertFalse(helper.isCallerInstantApp());
    }
}
