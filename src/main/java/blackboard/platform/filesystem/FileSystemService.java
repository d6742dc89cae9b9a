package blackboard.platform.filesystem;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * The file system service interface.
 *
 */
public interface FileSystemService extends CorePlatformService, SingletonService
{
  /**
   * Get a file object for the course directory for the given course id.
   *
   * @param strCourseId A String representing a course id
   * @return A File object representing the course directory
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getCourseDirectory(String strCourseId)
    throws FileSystemException;

  /**
   * Get a file object for the course directory for the given course id.
   *
   * @param course A Course to reference
   * @return A File object representing the course directory
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getCourseDirectory(Course course)
    throws FileSystemException;

  /**
   * Get the url for the course directory for the given course id.
   *
   * @param strCourseId A String representing a course id
   * @return A String object representing the URL to the course directory
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebCourseDirectory(String strCourseId)
    throws FileSystemException;

  /**
   * Get the url for the course directory for the given course.
   *
   * @param course A Course to reference
   * @return A String object representing the URL to the course directory
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebCourseDirectory(Course course)
    throws FileSystemException;

  /**
   * Returns the course directory root to the caller
   *
   * @throws FileSystemException
   * @return The root of the course directory
   * @deprecated
   */
  @Deprecated
  File getRootCourseDirectory()
    throws FileSystemException;

  /**
   * Get the content directory associated with a course and content which are
   * supplied as Blackboard Ids.  This is the complete form of the call.  This
   * method is public to allow the display of content files to clients.
   *
   * @param strCourseId A String holding the value of the course ID.
   * @param id A Blackboard Id object holding the value of the
   *           blackboard.persist.content.Content object
   * @return  A String representing a web URL
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebContentDirectory(String strCourseId, Id id)
    throws FileSystemException;

  /**
   * Get the content directory associated with a course and content which are
   * supplied as Blackboard Ids.  This is the complete form of the call.  This
   * method is public to allow the display of content files to clients.
   *
   * @param course A Course object to reference
   * @param id A Blackboard Id object holding the value of the
   *           blackboard.persist.content.Content object
   * @throws FileSystemException
   * @return  A String representing a web URL
   * @deprecated
   */
  @Deprecated
  String getWebContentDirectory(Course course, Id id)
    throws FileSystemException;

  /**
   * Get the content directory associated with a course and content which are
   * supplied as Blackboard Ids.  This is the complete form of the call.  This
   * method is public to allow the display of content files to clients.
   *
   * @param strCourseId A String holding the value of the course ID.
   * @param strContentId A String holding the Id value of the
   *                     blackboard.persist.content.Content object
   * @return String to provide URL to the content directory
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebContentDirectory(String strCourseId, String strContentId)
    throws FileSystemException;


  /**
   * Get the content directory associated with a course and a content that
   * are both supplied as Id's.
   *
   * @param strCourseId A String holding the value of the course ID.
   * @param idObj An Id object holding the value of the content ID
   * @return A File object referencing the file
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getContentDirectory(String strCourseId, Id idObj)
    throws FileSystemException;

  /**
   * Get the content directory associated with a course and a content that
   * are both supplied as Id's.
   *
   * @param course A Course object to reference
   * @param idObj An Id object holding the value of the content ID
   * @return A File object referencing the file
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getContentDirectory(Course course, Id idObj)
    throws FileSystemException;


  /**
   * Get the name of the directory where a particular gradebook attempt is stored.
   *
   * @param strCourseId      - A String which holds a course ID
   * @param attemptId        - A Blackboard Id object which holds the value of an attempt ID
   * @param nType            - The type of attempt file
   * @throws FileSystemException
   * @return A String value the url of the specified directory
   * @deprecated
   */
  @Deprecated
  String getWebAttemptDirectory(String strCourseId, Id attemptId,
                                AttemptFile.FileType nType)
    throws FileSystemException;

  /**
   * Get the name of the directory where a particular gradebook attempt is stored.
   *
   * @param strCourseId      - A String which holds a course ID
   * @param attemptId        - A String which holds the value of an attempt ID
   * @param nType            - The type of attempt file
   * @throws FileSystemException
   * @return A String value the url of the specified directory
   * @deprecated
   */
  @Deprecated
  String getWebAttemptDirectory(String strCourseId, String attemptId,
                                AttemptFile.FileType nType)
    throws FileSystemException;

  /**
   * Get the name of the directory where a particular gradebook attempt is stored.
   *
   * @param course           - A Course to reference
   * @param attemptId        - A Blackboard Id object which holds the value of an attempt ID
   * @param nType            - The type of attempt file
   * @throws FileSystemException
   * @return A String value the url of the specified directory
   * @deprecated
   */
  @Deprecated
  String getWebAttemptDirectory(Course course, Id attemptId,
                                AttemptFile.FileType nType)
    throws FileSystemException;

  /**
   * Get the name of the directory where a particular gradebook attempt is stored.
   *
   * @param strCourseId      - A String which holds a course ID
   * @param attemptId        - A Blackboard Id object which holds the value of an attempt ID
   * @param nType            - The type of attempt file
   * @throws FileSystemException
   * @return A File object which has the specified directory
   * @deprecated
   */
  @Deprecated
  File getAttemptDirectory(String strCourseId, Id attemptId,
                                AttemptFile.FileType nType)
    throws FileSystemException;

  /**
   * Get the name of the directory where a particular gradebook attempt is stored.
   *
   * @param course           - A Course to reference
   * @param attemptId        - A Blackboard Id object which holds the value of an attempt ID
   * @param nType            - The type of attempt file
   * @throws FileSystemException
   * @return A File object which has the specified directory
   * @deprecated
   */
  @Deprecated
  File getAttemptDirectory(Course course, Id attemptId,
                                AttemptFile.FileType nType)
    throws FileSystemException;

  
  /**
   * Get the branding component's root path.
   *
   * @param brandingComponentId The branding component's Id object
   * @return  A File representing the branding component's root path
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getBrandingDirectory(Id brandingComponentId)
    throws FileSystemException;

  /**
   * Get the branding component's root web path.
   *
   * @param brandingComponentId The branding component's Id object
   * @return  A String representing path to the branding component's root path
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebBrandingDirectory(Id brandingComponentId)
    throws FileSystemException;

  /**
   * Returns a File object pointing to the fully qualified directory for
   * the given module id.
   *
   * @param moduleId A Blackboard Id object associated with a module.
   * @throws FileSystemException
   * @return A File object representing the appropriate directory
   * @deprecated
   */
  @Deprecated
  File getModuleDirectory(Id moduleId)
    throws FileSystemException;

  /**
   * Returns a string of the fully qualified URL of the directory for
   * the given module id.
   *
   * @param moduleId A Blackboard Id object associated with a module.
   * @throws FileSystemException
   * @return A String representing the URL appropriate directory
   * @deprecated
   */
  @Deprecated
  String getWebModuleDirectory(Id moduleId)
    throws FileSystemException;

  /**
  * Returns a File object pointing to fully qualified path of the image for
  * the given product id.
  *
  * @param productId A Blackboard Integer object associated with a product.
  * @throws FileSystemException
  * @return A File representing the appropriate directory
  * @deprecated
  */
  @Deprecated
  File getProductDirectory(Integer productId)
    throws FileSystemException;

  /**
   * Returns a string of the fully qualified URL of the images for
   * the given product id.
   *
   * @param productId A Blackboard Integer object associated with a product.
   * @throws FileSystemException
   * @return A String representing the appropriate directory
   * @deprecated
   */
  @Deprecated
  String getWebProductDirectory(Integer productId)
    throws FileSystemException;

  /**
   * Returns a File referencing the directory where sponsor images are stored
   *
   * @param productId A Blackboard Id object associated with a product.
   * @throws FileSystemException
   * @return Fully qualified path to the sponsors directory.
   * @deprecated
   */
  @Deprecated
  File getSponsorsDirectory(Id productId)
    throws FileSystemException;

  /**
   * Returns a string of the web path of the directory where sponsor images
   * are stored.
   *
   * @param productId A Blackboard Id object associated with a product.
   * @throws FileSystemException
   * @return Web path to the sponsors directory.
   * @deprecated
   */
  @Deprecated
  String getWebSponsorsDirectory(Id productId)
    throws FileSystemException;

  /**
   * This method is used for getting the data directory for the current virtual
   * installation.
   *
   * @return File  /usr/local/blackboard/VirtualInstallations/[current vi
   * id]/data
   * @throws FileSystemException
   */
  File getVIDataDirectory()
    throws FileSystemException;

  /**
   * This method is used for getting the data directory for a specific virtual
   * installation.
   *
   * @param vi the virtual installation
   * @return File  /usr/local/blackboard/VirtualInstallations/[vi
   * id]/data
   * @throws FileSystemException
   */
  File getVIDataDirectory(VirtualInstallation vi)
    throws FileSystemException;

  /**
   * This method is used for getting the web data directory for the current
   * virtual installation.
   *
   * @return String[[web prefix]/webapps/hx/ws/[current vi id]/data
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebVIDataDirectory()
    throws FileSystemException;

  /**
   * This method is used for getting the web data directory for a specific
   * virtual installation.
   *
   * @param vi the virtual installation
   * @return String[[web prefix]/webapps/hx/ws/[vi id]/data
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebVIDataDirectory(VirtualInstallation vi)
    throws FileSystemException;

  /**
   * This method is used for getting the system data directory for the AUTH
   * virtual installation.
   *
   * @return File  /blackboard/data/system
   * @throws FileSystemException
   */
  File getVISystemDataDirectory()
    throws FileSystemException;

  /**
   * This method is used for getting the system web data directory for the AUTH
   * virtual installation.
   *
   * @return String  [installation prefix]/[current vi id]/data/system
   * @throws FileSystemException
   */
  String getWebVISystemDataDirectory()
    throws FileSystemException;

  /**
   * This method is used for getting the data directory directly above the
   * session directories.
   *
   * @return File  /usr/local/blackboard/VirtualInstallations/[current vi
   * id]/data
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getSessionDirectoryRoot()
    throws FileSystemException;

  /**
   * This method is used for getting the web path of the data directory
   * directly above the session directories.
   *
   * @return String web path of the session directory root
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebSessionDirectoryRoot()
    throws FileSystemException;

  /**
   * This method is used for getting the data directory directly above the
   * session directories for web service usage.
   *
   * @return File  /usr/local/blackboard/VirtualInstallations/[current vi
   * id]/data
   * @throws FileSystemException
   */
  File getWebServiceSessionDirectoryRoot()
    throws FileSystemException;

  /**
   * This method is used for getting the root directory for web service usage.
   *
   * @return File  /usr/local/blackboard/VirtualInstallations/[current vi
   * id]/data
   * @throws FileSystemException
   */
  File getWebServiceDirectoryRoot()
    throws FileSystemException;

  /**
   * This method is used for getting the temp directory for the current
   * VirtualInstallation.
   *
   * @return File  [installation prefix]/ws/[current vi id]/temp
   * @throws FileSystemException
   */
  File getTempDirectory()
    throws FileSystemException;

  /**
   * Returns the logs directory.
   *
   * @return <CODE>File</CODE> the logs directory.
   * @throws FileSystemException
   */
  File getLogsDirectory()
    throws FileSystemException;

  /**
   * Returns the managed files recycle directory.
   *
   * @return <CODE>File</CODE> the managed files recycle directory.
   * @throws FileSystemException
   */
  File getRecycleDirectory()
    throws FileSystemException;

  /**
   * Returns the managed files recycle directory.
   *
   * @param course A Course
   * @return <CODE>File</CODE> the managed files recycle directory.
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getRecycleDirectory(Course course)
    throws FileSystemException;

  /**
   * Returns the managed files recycle directory for the given file.
   *
   * @param original the file to be recycled
   * @return <CODE>File</CODE> the managed files recycle directory.
   * @throws FileSystemException
   * @throws IOException
   */
  File getRecycleDirectory(File original)
    throws FileSystemException, IOException;

  /**
   * Get the path of the messaging (message center) directory.
   *
   * @param strCourseId A String holding the value of the course ID.
   * @return directory for message center resources
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getMessagingDirectory(String strCourseId)
    throws FileSystemException;

  /**
   * Get the path of the messaging (message center) directory.
   *
   * @param course A Course object
   * @return directory for message center resources
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getMessagingDirectory(Course course)
    throws FileSystemException;

  /**
  * @param courseId The id of the course
  * @return The path of the messaging (message center) directory.
  * @throws FileSystemException
  * @deprecated
  */
  @Deprecated
  File getMessagingDirectory(Id courseId)
    throws FileSystemException;

  /**
   * Get the <b>web</b> path of the messaging (message center) directory.
   *
   * @param strCourseId A String holding the value of the course ID.
   * @return directory for message center resources
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebMessagingDirectory(String strCourseId)
    throws FileSystemException;

  /**
   * Get the <b>web</b> path of the messaging (message center) directory.
   *
   * @param course A Course
   * @return directory for message center resources
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebMessagingDirectory(Course course)
    throws FileSystemException;

  /**
   * Get the <b>web</b> path of the messaging (message center) directory.
   *
   * @param courseId The id of the course
   * @return directory for message center resources
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebMessagingDirectory(Id courseId)
    throws FileSystemException;
  
  /**
   * Process a multipart post request into a MultipartRequest object.
   *
   * @param req The http servlet request holding the posted data.
   * @throws IOException if reading the request fails
   * @return a MultipartRequest instance
   */
  MultipartRequest processUpload(HttpServletRequest req)
      throws IOException;
  
  /**
   * Get the collab_docs path, used for attachments in the Message Exchange.
   *
   * @return directory for collaboration document resources
   * @throws IOException
   * @deprecated
   */
  @Deprecated
  File getCollabDocDirectory()
    throws IOException;
    
  /**
   * Get the content directory associated with a course and content which are
   * supplied as Blackboard Ids.  This is the complete form of the call.  This
   * method is public to allow the display of content files to clients.
   *
   * @param strCourseId A String holding the value of the course ID.
   * @param contentId A Blackboard Id object holding the value of the
   *                  blackboard.persist.content.Content object
   * @return  A String representing a web URL
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebDbDirectory(String strCourseId, Id contentId)
    throws FileSystemException;

  /**
   * Get the content directory associated with a course and content which are
   * supplied as Blackboard Ids.  This is the complete form of the call.  This
   * method is public to allow the display of content files to clients.
   *
   * @param course A Course object to reference
   * @param contentId A Blackboard Id object holding the value of the
   *                  blackboard.persist.content.Content object
   * @return  A String representing a web URL
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebDbDirectory(Course course, Id contentId)
    throws FileSystemException;

  /**
   * Get the content directory associated with a course and content which are
   * supplied as Blackboard Ids.  This is the complete form of the call.  This
   * method is public to allow the display of content files to clients.
   *
   * @param strCourseId A String holding the value of the course ID.
   * @param strContentId A String holding the Id value of the
   *                     blackboard.persist.content.Content object
   * @return  String to provide URL to the content directory
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  String getWebDbDirectory(String strCourseId, String strContentId)
    throws FileSystemException;

  /**
   * Get the content directory associated with a course and a content that
   * are both supplied as Id's.
   *
   * @param strCourseId A String holding the value of the course ID.
   * @param idObj An Id object holding the value of the content ID
   * @return  File location of the directory
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getDbDirectory(String strCourseId, Id idObj)
    throws FileSystemException;

  /**
   * Get the content directory associated with a course and a content that
   * are both supplied as Id's.
   *
   * @param course A Course object to reference
   * @param idObj An Id object holding the value of the content ID
   * @return  File location of the directory
   * @throws FileSystemException
   * @deprecated
   */
  @Deprecated
  File getDbDirectory(Course course, Id idObj)
    throws FileSystemException;
  
  /**
   * Copy any embedded files which are linked within the origin's formatted
   * text.
   *
   * @param origin The location the text comes from.
   * @param text A formatted text object.
   * @throws FileSystemException
   * @return the processed formatted text
   */
  public FormattedText processEmbeddedFiles(Location origin, FormattedText text)
    throws FileSystemException;
  
  /**
   * Copies embedded files from one location to another.
   *
   * @param source the source location
   * @param target the target location
   * @throws FileSystemException
   */
  public void processEmbeddedFiles(Location source, Location target)
    throws FileSystemException;
  
  /**
   * Returns the Docs location root directory
   * 
   * @return the root directory of the documents
   * @throws FileSystemException
   */
  public File getDocsDirectory()
    throws FileSystemException;
  
  /**
   * Returns the file manager for the given data type 
   * 
   * @param dataType the data type
   * @return the FileManager for the data type
   */
  public <T extends FileManager> T getFileManager(DataType dataType);
}
