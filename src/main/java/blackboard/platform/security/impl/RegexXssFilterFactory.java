package blackboard.platform.security.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.security.XssFilter;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Properties;

/**
 * Creates a RegexXssFilter from the properties file named by the extension's
 * "properties" property, relative to the Blackboard directory.
 */
public class RegexXssFilterFactory implements ExtensionFactory<XssFilter>
{
  public XssFilter newInstance(Extension extension) throws Exception 
  {
    String propertyFile = extension.getProperties().getProperty("properties");

    // The property file path is resolved against the Blackboard directory, so the extension must
    // name it as a relative path.
    File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(), propertyFile);

    Properties properties = FileUtil.loadPropertiesFromFile(file);
    
    return new RegexXssFilter(properties);
  }
}
