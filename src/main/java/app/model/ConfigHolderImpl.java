/*
 * Holds an id, a LayoutConfig, settings and details in final fields that the constructor sets
 * once, and returns the settings and details through ConfigHolder.
 */
package app.model;

public class ConfigHolderImpl implements ConfigHolder {
	
	public final long id;

	public final LayoutConfig config;
	
	public final ConfigDetails details;

    public final ConfigStore settings;

	public ConfigHolderImpl(
		long id,
		LayoutConfig config,
        ConfigStore settings,
		ConfigDetails details,
		int XBSADJ,
		int YADJ
	) {
		this.id = id;
		this.config = config;
		this.settings = settings;
		this.details=details;
	}

    @Override
    public ConfigStore getSettings(){ return settings; }
    
    @Override
    public ConfigDetails getDetails(){ return details; }
	
}
