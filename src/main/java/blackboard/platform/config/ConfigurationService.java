package blackboard.platform.config;

import blackboard.base.InitializationException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Configuration Service provides access to various configuration information.
 *
 */
public interface ConfigurationService extends CorePlatformService, SingletonService
{

	
	/**
	 * Load the properties and collect information about the system environment.
	 * This can only be done once for the service (duh!).
	 * @param blackboardRootDir This is the root directory of the entire Blackboard deployment.
	 * @param bbServicesProps The default properties, which will be fleshed out later
	 * @throws InitializationException 
	 */
	public void configServiceInit(File blackboardRootDir, Properties bbServicesProps) throws InitializationException;
	
	/**
	 * returns the properties that the config service loaded
	 * @return the properties that the config service loaded
	 */
	public Properties getBbProperties();

	/**
	 * Returns the property value for the given key. This performs a simple lookup
	 * on the underlying properties, which works just like a <code>Properties</code> object.
	 * e.g. <code>String getProperty(propName)</code>
	 * @param propName the property name to find the value for
	 * @return value of the property or null if the property is unknown
	 */
	public String getBbProperty(String propName);
	/**
	 * Returns the property value for the given key. This performs a simple lookup
	 * on the underlying properties, which works just like a <code>Properties</code> object.
	 * e.g. <code>String getProperty(propName, defaultIfNotFound)</code>
	 * @param propName the property name to find the value for
	 * @param defaultIfNotFound the default value to return - if the property cannot be found
	 * @return value of the property or defaultIfNotFound if the property is unknown
	 */
	public String getBbProperty(String propName,String defaultIfNotFound);

	/**
	 * Returns the actual Bb wide default encoding to use for JVM/OS pairs.
	 * @return the actual default encoding to use for JVM/OS pairs.
	 */
	public String getDefaultEncoding();

	/**
	 * The legacy Blackboard Services directory underneath the base of the Blackboard
	 * installation.
	 * @deprecated use resolveFile with the {@link #getBlackboardDir()} directory using a
	 * relative path such as {@code bbservices}
	 * @return the legacy Blackboard Services directory underneath the base of the Blackboard installation.
	 */
	@Deprecated
	public File getBbServicesDir();

	/**
	 * The Blackboard root directory.
	 * @return the root directory.
	 */
	public File getBlackboardDir();
	
	/**
	 * The Blackboard shared content directory. If no shared content directory
	 * is configured, this is the {@code content} directory under the root directory.
	 * 
	 * @return the shared content directory.
	 */
	public File getSharedContentDir();

	/**
	 * The Blackboard Locale directory, {@code locale} under the shared content directory.
	 * This includes language files.
	 * 
	 * @return the locale directory.
	 */
	public File getLocaleDir();

	/**
	 * Resolve the given string filename as a filename relative to the blackboard base directory.
	 * If the path is fully qualified, it is used as-is.
	 * 
	 * @param filePath path to resolve as a File object.
	 * @return the resolved file. This is the location of the file, not the File itself.
	 * @throws InitializationException on error resolving the file - mainly FileNotFound
	 */
	public File resolveFile(String filePath) throws InitializationException;

	/**
	 * Resolve the given string filename as a filename relative to the blackboard base directory.
	 * If the path is fully qualified, it is used as-is.
	 * 
	 * @param filePath path to resolve as a File object.
	 * @param mustExist true to throw an exception if the file doesn't exist.
	 * @return the resolved file. This is the location of the file, not the File itself.
	 * @throws InitializationException on error resolving the file - mainly FileNotFound
	 */
	public File resolveFile(String filePath, boolean mustExist) throws InitializationException;

	/**
	 * Returns the temporary directory within the Blackboard space.
	 * That is, the _temp directory under the Blackboard root directory.
	 * @return the temporary directory for the temporary files, creating it if necessary.
	 * @throws IOException on I/O error
	 */
	public File getTempDir() throws IOException;

	/**
	 * Create a temporary file within the Blackboard space.
	 * That is, it will be under the _temp directory of the Blackboard root directory.
	 *
	 * This creates the file in a sibling of the {@code $\{bb.home\}/config} directory.
	 * It creates the temp dir if needed.
	 *
	 * The calling code is responsible for deleting this file when the file is no longer needed.
	 * @return the temporary file
	 * @throws IOException when unable to invoke getTempDir or create the temp file
	 */
	public File createTempFile() throws IOException;

	
	/**
	 * Get the configured File by propertyName. The file is created within the base
	 * Blackboard directory. That is, it it a sibling of the config directory or
	 * bbservices.
	 * 
	 * It throws an Initialization Exception if you mustExist is true and the file doesn't exist.
	 * 
	 * @param propertyName Name of the property of the config file to get
	 * @param mustExist Must the file exist?
	 * @return the physical location of the file, not the File itself.
	 * @throws InitializationException if the property is not found
	 */
	public File getConfiguredFile(String propertyName, boolean mustExist) throws InitializationException;

	/**
	 * Get the files associated with a propertyName. The file is created within
	 * the base Blackboard directory. That is, it it a sibling of the config
	 * directory or bbservices. The property value is split on commas and a
	 * File array of results is returned.
	 * 
	 * It throws an Initialization Exception if you mustExist is true and the
	 * file doesn't exist.
	 * 
	 * @param propertyName
	 *            Name of property to get the file(s) for
	 * @param mustExist Must the file exist?
	 * @return the physical location of the file(s), not the File itself.
	 * @throws InitializationException if the property is not found
	 */
	public File[] getConfiguredFiles(String propertyName, boolean mustExist) throws InitializationException;

	/**
	 * Add in properties defined by a particular property file
	 * @param configName the name of the config to refer to a file
	 * @param customConfigFile the full location of the custom config file used to append propeties.
	 * @param mustExist true to throw an exception if the file doesn't exist.
	 * @throws InitializationException on attempt to load a required property file
	 */
	public void addCustomProperties(String configName, File customConfigFile, boolean mustExist) throws InitializationException;

	/**
	 * Get custom properties defined by an arbitrary property file.  An empty
	 * Properties object is returned if the property file does not exist and
	 * mustExist is false.
	 * @param configName name of the configuration.
	 * @param mustExist true to throw an exception if no properties were added for the configuration.
	 * @return the properties for the configuration
	 * @throws InitializationException on fatal error mainly caused by a missing file and mustExist.
	 */
	public Properties getCustomProperties(String configName, boolean mustExist) throws InitializationException;

}
