package blackboard.platform.contentsystem.data;

import java.net.MalformedURLException;
import java.util.Calendar;

/**
 * Provides access to a resource instance, including its contents
 * and properties.
 * 
 * 
 */
public interface Resource
{

  /**
   * The Type value tells whether an instance can be treated as a ResourceFile or a ResourceFolder.
   */
  public static enum Type {FILE, FOLDER}
  /**
   * @return returns the date the resource was first created
   */
  public Calendar getCreatedDate();
  
  /**
   * @return returns the date the resource was last modified
   */
  public Calendar getModifiedDate();
  
  /**
   * @return returns the size of the resource
   */
  public long getFileSize();
  
  /**
   * Generates a HTTP URL to the resource.
   */
  public String getPermanentURL();
  
  /**
   * @return the unique identifier for this resource.  does
   * <b>not</b> include ".xml" at end!
   */
  public String getPermanentId();
  
  /**
   * Generates a URL to open this resource in a new page.
   * For example:
   * 
   *   /webapps/cms/viewContent.do?course_id=_1_1&amp;content_id=_3_1&amp;mode=edit
   * 
   * @throws MalformedURLException
   */
  public String getViewURL() throws MalformedURLException;
  
  /**
   * Returns the path (relative to the web application context) to the icon.
   * 
   * For example:
   *    images/ci/icons/tl_bio_on.gif
   */
  public String getIconURL();
  
  /**
   * Returns the basename of this resource (without leading slash)
   */
  public String getBaseName();
  
  /**
   * Returns the 'location' of this resource.  Starts with
   * a leading slash.  Does not include trailing filename.
   */
  public String getLocation();
  
  /**
   * Returns the path to the parent folder, or empty string if there is none.
   */
  public String getParentPath();
  
  /**
   * Returns the Type of resource (for example, a FILE or a FOLDER)
   */
  public Type getType();
  
  
  /**
   * A resource is "valid" if it is in a state where it can be retrieved
   * and processed using a ResourceFetcher.
   * 
   * This value will be false if the resource does not exist in the storage
   * medium, for use in performing a soft delete.
   */
  public boolean isValidEntry();
}
