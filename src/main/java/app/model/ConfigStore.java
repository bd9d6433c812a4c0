package app.model;

/**
 * The settings store of a configuration.
 */
public class ConfigStore {
}
