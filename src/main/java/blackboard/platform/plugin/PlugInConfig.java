/*
 * Locates a plug-in's config directory through the PlugInManager service, creating it and
 * per-course subdirectories on demand, and reads per-course settings from a properties file there.
 */
package blackboard.platform.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PlugInConfig
{
  private File _confDir;
  private PlugIn _plugIn;
  private PlugInManager _pinMgr;
  
  /**
   * Looks up the plug-in by vendor id and handle and creates its config directory under the
   * manager's plug-in directory; any failure, lookup included, is rethrown as PlugInException with
   * the cause nested.
   */
  public PlugInConfig( String vid, String handle) throws PlugInException
  {
    try
    {
      _pinMgr = PlugInManagerFactory.getInstance();
      _plugIn = _pinMgr.getPlugIn( vid, handle);
      _confDir = new File( _pinMgr.getPlugInDir( _plugIn), 
                           "config");
      _confDir.mkdirs();
    }
    catch (Exception e)
    {
      throw new PlugInException( "PlugInConfig creation failed.", e);
    }
  }
  
  public File getConfigDirectory()
  {
    return _confDir;
  }
  
  public File getCourseConfigDirectory( String courseId)
  {
    // For course id "c1" this is config/courses/c1, created together with any missing parent
    // directories.
    File courseDir = new File( _confDir,
                               "courses" + File.separator + courseId);
    if ( ! courseDir.exists())
    {
      courseDir.mkdirs();
    }
    return courseDir;
  }
  
  public Properties getCourseConfig( String courseId)
  {
    File propFile = new File( getCourseConfigDirectory( courseId), "config.properties");
    Properties props = new Properties();
    
    try
    {
      FileInputStream fis = new FileInputStream( propFile);
      props.load( fis);
      fis.close();
    }
    catch (Exception e)
    {
      // a missing or unreadable file yields the properties loaded so far
    }
    
    return props;
  }
}
