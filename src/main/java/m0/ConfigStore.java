package m0;

/**
 * The settings store of a configuration.
 */
public class ConfigStore {
}
