package app.model;

/**
 * The details of a configuration.
 */
public class ConfigDetails {
}
