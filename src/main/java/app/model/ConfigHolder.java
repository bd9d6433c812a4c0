/*
 * Declares access to a ConfigStore of settings and a ConfigDetails object.
 */
package app.model;

public interface ConfigHolder {
	
    ConfigStore getSettings();

    ConfigDetails getDetails();
    
}
