/*
 * Builds a FileFilterConfiguration from a properties file. The file is named by the extension's
 * "properties" property and looked up under the Blackboard directory, with a classpath fallback.
 */
package blackboard.platform.security.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.security.FileFilterConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class FileFilterConfigurationFactory implements ExtensionFactory<FileFilterConfiguration>
{

  public FileFilterConfigurationFactory()
  {
  }

  @Override
  public FileFilterConfiguration newInstance(Extension extension)
    throws Exception
  {
    String propertyFile = extension.getProperties().getProperty("properties");
    // A relative name is resolved under the Blackboard directory, and that path is checked before
    // the classpath is tried.
    File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), propertyFile);
    Properties properties = new Properties();
    InputStream fis;
    // fall back to the classpath when the file is not in the Blackboard directory
    if(!file.exists())
      fis = FileFilterConfigurationFactory.class.getClassLoader().getResourceAsStream(propertyFile);
    else
      fis = new FileInputStream(file);
    // If neither the file nor the resource exists, getResourceAsStream returns null and load
    // throws, so newInstance fails with an exception.
    properties.load(fis);
    fis.close();
    return new FileFilterConfigurationImpl(properties);
  }
}
