/*
 * Packs one of four deferred jobs into a single Runnable. Each constructor stores its argument in
 * target along with a kind code, and run switches on kind to cast target back and do that job.
 * Kind 0 reports a sign-in-required error to a stub's callbacks and kind 1 records the app going
 * to the background. Kind 2 notifies a config parser's listener under its lock, and kind 3
 * refreshes hover info.
 */
package app.signin;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import oblanex.service.UpdateHoverInfoTask;

import config.OSConfigParser;

import measurement.LifecycleHolder;
import measurement.MeasurementAppLifecycleListener;
import measurement.MeasurementFlags;
import measurement.ScreenUtils;
import measurement.SessionTimer;

public final class DeferredTask implements Runnable {
  public final Object target;
  public final int kind;

  public DeferredTask(ServiceCallbackStub serviceCallbackStub) {
    this.kind = 0;
    this.target = serviceCallbackStub;
  }

  public DeferredTask(UpdateHoverInfoTask updateHoverInfoTask) {
    this.kind = 3;
    this.target = updateHoverInfoTask;
  }

  public DeferredTask(OSConfigParser oSConfigParser) {
    this.kind = 2;
    this.target = oSConfigParser;
  }

  public DeferredTask(MeasurementAppLifecycleListener measurementAppLifecycleListener) {
    this.kind = 1;
    this.target = measurementAppLifecycleListener;
  }

  @Override
  public final void run() {
    // Only the constructors set kind, to a value from 0 to 3, so the default branch handles kind
    // 3.
    switch (this.kind) {
      case 0:
        ((ServiceCallbackStub) this.target).callbacks.onError(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        return;
      case 1:
        {
          MeasurementAppLifecycleListener measurementAppLifecycleListener = (MeasurementAppLifecycleListener) this.target;
          LifecycleHolder holder = measurementAppLifecycleListener.holder;
          long eventTime = measurementAppLifecycleListener.eventTime;
          long elapsedTime = measurementAppLifecycleListener.elapsedTime;
          holder.tracker.prepare();
          holder.tracker
              .host.getLogger()
              .debug.write("Application going to the background");
          boolean recordEngagement = true;
          if (holder.tracker
              .host.config
              .isEnabled(null, MeasurementFlags.RECORD_BACKGROUND)) {
            holder.tracker.host.getPreferences().backgroundState.set(true);
          }
          Bundle bundle = new Bundle();
          // When measurement is disabled the timer is left alone, and the _ab event is still
          // logged with an empty bundle.
          if (!holder.tracker.host.config.isDisabled()) {
            holder.tracker.sessionTimer.pendingTask.cancel();
            if (holder.tracker
                .host.config
                .isEnabled(null, MeasurementFlags.RECORD_ENGAGEMENT)) {
              SessionTimer sessionTimer = holder.tracker.sessionTimer;
              long lastTime = sessionTimer.lastTime;
              // _et is the time since the previous mark, and lastTime moves forward to now. For
              // example, lastTime 1000 and elapsedTime 4500 give an _et of 3500.
              sessionTimer.lastTime = elapsedTime;
              bundle.putLong("_et", elapsedTime - lastTime);
              ScreenUtils.putScreenInfo(holder.tracker.host.getScreenTracker().getCurrentScreen(true), bundle, true);
            } else {
              // The timer still finishes, but is told not to record engagement.
              recordEngagement = false;
            }
            holder.tracker.sessionTimer.finish(false, recordEngagement, elapsedTime);
          }
          holder.tracker.host.getEventLogger().logEvent("auto", "_ab", eventTime, bundle);
          return;
        }
      case 2:
        // The listener is read and called while the parser's lock is held, so code taking the same
        // lock cannot swap it mid-call.
        synchronized (((OSConfigParser) this.target).lock) {
          if (((OSConfigParser) this.target).listener != null) {
            ((OSConfigParser) this.target).listener.handle();
          }
          return;
        }
      default:
        UpdateHoverInfoTask updateHoverInfoTask = (UpdateHoverInfoTask) this.target;
        updateHoverInfoTask.update();
        return;
    }
  }
}
