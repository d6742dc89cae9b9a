/*
 * Produces the Properties for an extension. If the extension's own properties name a file under
 * the "properties" key, that file is loaded from the directory given by getBlackboardDir.
 * Otherwise the extension's own properties object is returned as it is.
 */
package blackboard.platform.extension.properties;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PropertiesExtensionFactory implements ExtensionFactory<Properties>
{

  public Properties newInstance(final Extension ext) throws Exception
  {
    String propertyFile = ext.getProperties().getProperty("properties");
    if (propertyFile == null)
      return ext.getProperties();
    File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), propertyFile);
    Properties props = new Properties();
    FileInputStream fis = new FileInputStream(file);
    props.load(fis);
    fis.close();
    return props;
  }

}
