/*
 * Flag names that are checked through MeasurementHost.Config.isEnabled.
 */
package measurement;

/**
 * Names of the switches in MeasurementHost.Config.
 */
public class MeasurementFlags {
    public static final String RECORD_BACKGROUND = "record_background";
    public static final String RECORD_ENGAGEMENT = "record_engagement";
}
