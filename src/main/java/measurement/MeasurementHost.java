/*
 * Container for the state the measurement classes share. It holds a Config with a flag set and a
 * kill switch, a debug log channel, and a boolean preference backed by SharedPreferences. It also
 * holds a tracker of the current and previous Screen, and an EventLogger that keeps every logged
 * Event in memory and writes it to Logcat.
 */
package measurement;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the measurement parts share: configuration, log, stored state, screens and logged events.
 */
public class MeasurementHost {
    public final Config config = new Config();
    public final Logger logger = new Logger();
    public final Preferences preferences;
    public final ScreenTracker screenTracker = new ScreenTracker();
    public final EventLogger eventLogger = new EventLogger();

    public MeasurementHost(SharedPreferences sharedPreferences) {
        preferences = new Preferences(sharedPreferences);
    }

    public Logger getLogger() {
        return logger;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public ScreenTracker getScreenTracker() {
        return screenTracker;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    public static class Config {
        public final Set<String> enabledFlags = new HashSet<>();
        public boolean disabled;

        public boolean isEnabled(String appId, String flag) {
            // appId is ignored: a flag is on for every app once it is in enabledFlags.
            return enabledFlags.contains(flag);
        }

        public boolean isDisabled() {
            return disabled;
        }
    }

    public static class Logger {
        public final Channel debug = new Channel(Log.DEBUG);

        public static class Channel {
            public final int priority;

            public Channel(int priority) {
                this.priority = priority;
            }

            public void write(String message) {
                // All channels log under the tag "Measurement" at their own priority.
                Log.println(priority, "Measurement", message);
            }
        }
    }

    public static class Preferences {
        public final BooleanPreference backgroundState;

        public Preferences(SharedPreferences sharedPreferences) {
            backgroundState = new BooleanPreference(sharedPreferences, "background_state");
        }
    }

    public static class BooleanPreference {
        public final SharedPreferences sharedPreferences;
        public final String key;

        public BooleanPreference(SharedPreferences sharedPreferences, String key) {
            this.sharedPreferences = sharedPreferences;
            this.key = key;
        }

        public void set(boolean value) {
            // apply() writes in the background, but get() sees the new value right away.
            sharedPreferences.edit().putBoolean(key, value).apply();
        }

        public boolean get() {
            // Defaults to false when nothing has been stored.
            return sharedPreferences.getBoolean(key, false);
        }
    }

    public static class Screen {
        public final String name;
        public final String className;
        public final long id;

        public Screen(String name, String className, long id) {
            this.name = name;
            this.className = className;
            this.id = id;
        }
    }

    public static class ScreenTracker {
        public Screen current;
        public Screen previous;

        /**
         * The screen in front, or with orPrevious the last one shown when none is.
         */
        public Screen getCurrentScreen(boolean orPrevious) {
            // Example: when current is null and orPrevious is true, previous is returned. When
            // orPrevious is false, current is returned even if it is null.
            return current == null && orPrevious ? previous : current;
        }
    }

    public static class EventLogger {
        public final List<Event> events = new ArrayList<>();

        public void logEvent(String origin, String name, long time, Bundle params) {
            // This method only appends to the list; nothing in this class removes events.
            events.add(new Event(origin, name, time, params));
            // The params are printed using the Bundle's toString.
            Log.i("Measurement", "Logging event " + origin + "/" + name + " " + params);
        }
    }

    public static class Event {
        public final String origin;
        public final String name;
        public final long time;
        public final Bundle params;

        public Event(String origin, String name, long time, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.time = time;
            this.params = params;
        }
    }
}
