package dataconfig;

/**
 * The configuration a data collection flag belongs to.
 */
public class DataCollectionConfig {
}
