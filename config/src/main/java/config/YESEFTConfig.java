package config;

/**
 * Settings shared by the tabs of the instance properties.
 */
public class YESEFTConfig {

	/** The software version shown on the Software Upgrade tab, read from version.txt in the home. */
	public static String VersionForCountry;

}
