package blackboard.platform.contentsystem.data;

import java.io.InputStream;

/**
 * A specialization of Resource used to interact with a file
 * 
 * 
 */
public interface ResourceFile extends Resource
{
  /**
   * @return a MIME type for the file
   */
  public String getMimeType();
  
  /**
   * @return provides a Java InputStream from which the file contents can be read
   */
  public InputStream getContents();
  
  //Gets the version number of this ResourceFile
  public int getVersion();
    
  //Declare Final Value used for no versioning available
  public static final int NOT_VERSIONED = -1;
}
