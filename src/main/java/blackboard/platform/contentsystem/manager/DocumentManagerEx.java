package blackboard.platform.contentsystem.manager;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.data.ICSResourceLinkWrapper;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.Location;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Extends DocumentManager with local file writes, home directory handling, versioning, resource
 * link tracking and WebDAV helpers. Renaming on a name clash stops after
 * MAX_RENAME_ATTEMPT_FOR_NAME_CONFLICT attempts.
 */
public interface DocumentManagerEx extends DocumentManager
{
    /**
     * Set a maxium for the number of times we'll attempt to rename a file if there is file name collision.
     * Usually the maximum number of times a user must rename a file is once.  However if the user selects
     * multiple files that can't be saved to the same directory, we will rename more than once.
     */
    public static final int MAX_RENAME_ATTEMPT_FOR_NAME_CONFLICT = 1000;

    /**
     * Save the string 'content' as a file at 'filePath'.
     * @param filePath the name and location on disk to write the file to.
     * @param content the string to write to file.
     * @throws FileSystemException
     */
    public void writeToLocalFileSystem(String filePath, String content) throws FileSystemException;

    /**
     * Save the File 'file' as a file at 'filePath'.
     * @param filePath the name and location on disk to write the file to.
     * @param file the file to write.
     * @throws FileSystemException
     */
    public void writeToLocalFileSystem(String filePath, File file) throws FileSystemException;

    /**
     * Save the File that the outputstream writes to at 'filePath'.
     * @param filePath the name and location on disk to write the file to.
     * @param outputStream the stream to write to file.
     * @throws FileSystemException
     */
    public void writeToLocalOutputStream(String filePath, OutputStream outputStream) throws FileSystemException;

    /**
     * Save the File 'file' as a file inside the folder at folderPath.  if file with that name already exists, will create a new
     * unique file name and return a File object of the new file.
     *
     * @param folderPath the folder in the Content System to copy the file to.
     * @param file the File to write to file.
     * @param outFile the new unique name of the file to be used in writing the file.
     * @return the new file written - unique name of the file to be used in writing the file.
     * @throws FileSystemException
     */
    public File writeToContentSystemWithAutomaticRename(String folderPath, File file, File outFile) throws FileSystemException;

    /**
     * Save the locally accessible file 'file' to the Content System folder at 'folderPath'.  The name of the file
     * would be copied along.  If file by this name already exists, will create a new unique file name.
     *
     * @param file the local file.
     * @param folderPath the folder in the Content System to copy the file to.
     * @param createUnique - will cause a unique file name to be created before the file is returned
     * @return the path of the new file in the Content System.
     * @throws FileSystemException
     */
    public List<String> writeToContentSystem(File file, String folderPath, boolean createUnique) throws FileSystemException;

    /**
     * Save the locally accessible file 'file' to the Content System folder at 'folderPath'.  The name of the file
     * would be copied along.  If file by this name already exists, will create a new unique file name.
     *
     * @param file the local file.
     * @param folderPath the folder in the Content System to copy the file to.
     * @param fileName the new name of the file to be used in writing the file
     * @param createUnique - will cause a unique file name to be created before the file is returned
     * @return the path of the new file in the Content System.
     * @throws FileSystemException
     */
    public List<String> writeToContentSystem(File file, String folderPath, String fileName, boolean createUnique) throws FileSystemException;

    /**
     * Save the locally accessible InputStream 'input' to the Content System folder at 'filePath'.
     *
     * @param filePath the name and location of the of the file to be written
     * @param input the InputStream to write to file.
     * @param createUnique - will cause a unique file name by this name doesn't already exist, the unique name will be used
     * @return the path of the new file in the Content System
     * @throws FileSystemException
     */
    public String writeToContentSystem(String filePath, InputStream input, boolean createUnique) throws FileSystemException;

    /**
     * Returns a Resource containing all document meta data or null if document is not found by that path.
     *
     * @param httpFilePath the name of the file to retrieve.
     * @return the Resource - null if document not found
     */
    public Resource getDocument(String httpFilePath);

    /**
     * Returns the home directory for this course, or null if study mode.  If home directory is
     * empty or the path does not exist, will return the first child of '/' - if none, returns null.
     *
     * @param course - the course object
     * @return the home directory's filePath string - null for study mode
     */
    public String getHomeDirectory(Course course);

    /**
     * Sets the home directory for the course or org as registery property key 'home_directory'.  Will create the home directory if it doesn't already exist.
     *
     * @param id - either org or course id.
     * @param homeDir - home directory location.
     */
    public void setHomeDirectory(Id id, String homeDir) throws FileSystemException;

    /**
     * Sets the home directory for the course or org as registery property key 'home_directory'.  Does not create home directory.
     *
     * @param id - either org or course id.
     * @param homeDir - home directory location.
     */
    public void setHomeDirectoryRegistry(Id id, String homeDir);

    /**
     * Get the home directory location associated with the current context.
     *
     * @return String
     */
    public String getVTBEHomeByContext();

    /**
     * Set the home directory associated with the current context.
     */
    public void setVTBEHomeByContext(String location) throws FileSystemException;

    /**
     * Get the home directory for the given course.
     *
     * @param course
     * @return the home directory associated with the given course
     */
    public String getVTBEHome(Course course);

    /**
     * Set the home directory for the given course if one does not exist.
     *
     * @param id
     * @param location
     */
    public void setVTBEHome(Id id, String location) throws FileSystemException;

    /**
     * Returns a List of Resource's containing all the document meta data found under the parent file at
     * 'httpFilePath'.
     *
     * @param httpFilePath the location of the parent file.  Can be file path or VTBE URL or valid http path.
     * @param searchDepth the depth which to search into the given directory.  Valid values: TOP, INCLUDE_CHILDREN & INCLUDE_CHILDREN_AND_CUSTOM
     * @return the List of Resource's - null if no child documents exists under.
     * @throws FileSystemException
     */
    public List<Resource> getDocumentListing(String httpFilePath, SearchDepth searchDepth) throws FileSystemException;

    /**
     * Return the location string to be used in the Document Manager based on context. This should only be used as part of
     * a location string, not be used by itself.
     *
     * @return course, org or studymode location
     */
    public String getLocationByContext();

    /**
     * Determine if a request comes from WebDAV
     *
     * @param fileLocation the location string to parse
     * @return whether or not a document is being accessed via WebDAV
     */
    public boolean accessedViaWebDAV(String fileLocation);

    /**
     * Remove document manager details from a resource URL
     *
     * @param fileLocation the location string to parse
     * @return relative URL for WebDAV
     */
    public String getRelativeWebDAVURI(String fileLocation);

    /**
     * Convert and save any images found in the HTML to Content System files.
     *
     * @param location - The location to save the file to
     * @param formattedText - The HTML to fix
     * @return FormattedText - The post-fix HTML
     */
    public FormattedText convertVTBELocalToContentSystem( Location location, FormattedText formattedText ) throws FileSystemException;

    /**
     * Are the contents of a document readable by whatever is requesting the document
     * @param fullPathToDocument Full location path to document without dispatcher or web path
     * @throws FileSystemException
     */
    public void assertDocumentIsAccessible( String fullPathToDocument ) throws FileSystemException;

    /**
     * Is a document editable ( located in a correct type of folder or matches a name such as lg1.xml ) by whatever is requesting the document
     * @param location Full location path to document without dispatcher or web path
     * @throws FileSystemException
     */
    public void assertDocumentIsEditable(String location) throws FileSystemException;

    /**
     *
     * @param fullPathToDocument - the full path of the document including context info
     * @throws FileSystemException
     */
    public void assertDocumentCanWriteImportData( String fullPathToDocument ) throws FileSystemException;

    /**
     * Copies an existing file or folder in the document manager.
     * Creates any missing parent folders except home directory.
     *
     * @param source
     * @param destination
     * @param createCopyIfExists
     * @throws FileSystemException
     */
    public void copy( String source, String destination, boolean createCopyIfExists )
      throws FileSystemException;

    /**
     * Retrieve the version of the file 'filePath'.
     *
     * @param filePath - the absolute path of the file.
     * @param version - the version of the file.
     * @return a ResourceFile object containing the metadata of the file.
     * @throws KeyNotFoundException if the file does not exist in the Document Manager database.
     * @throws PersistenceException
     */
    public ResourceFile loadFile(final String filePath, final int version)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Enables and disables versioning on a file when and also setups the tracking capabilities but this will only
     * be turned on.
     *
     * @param filePath - the absolute path of the file.
     * @param value - whether versioning is enabled
     *
     * The file must already exist or be in the process of being created.
     *
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void enableFileVersions(String filePath, boolean value)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Load all versions of a file into a List in the descending order vs. default Updated record order.
     *
     * @param filePath
     * @return all versions of the file
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<ResourceFile> loadAllFileVersions(String filePath)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes a version of a file.
     *
     * @param filePath
     * @param version
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void removeFile(final String filePath, int version)
    throws KeyNotFoundException, PersistenceException;

    /**
     * Save the File 'file' as a file inside the folder at 'folderPath', renaming the file to 'fileName'. Does not
     * use context home directory if folderPath is left empty, and will not create folders if they don't exist 
     * (with the exception of the home directory).
     *
     * @param file the File to write to file.
     * @param folderPath (empty means use home directory)
     * @param fileName the new name of the new file
     * @param duplicatehandling set in case file with the same name already exists
     * @return the new file written - unique name of the file to be used in writing the file
     * @throws FileSystemException
     */
    public List<String> writeToContentSystem(File file,
                    String folderPath, String fileName, IDocumentManager.DuplicateFileHandling duplicatehandling ) throws FileSystemException;

    /**
     * Save the File 'file' as a file inside the folder at 'folderPath', renaming the file to 'fileName' regardless of
     * if the name already exists or not.  Takes advantage of Document Manager unique name generation.
     *
     * @param file the File to write to file.
     * @param folderPath (empty means use home directory)
     * @param fileName the new name of the new file
     * @return the new file written - unique name of the file to be used in writing the file
     * @throws FileSystemException
     */
    public List<String> writeToContentSystemWithAutomaticRename(File file, String folderPath, String fileName)
         throws FileSystemException;


    /**
     * Register an link that the resource uses with VTBE.
     * @param context
     * @param linkId
     * @param file
     */
    public void registerResourceLink( Id context, Id linkId, String file );

    /**
     * Register an link that the resource uses with VTBE.
     * @param context
     * @param linkId
     * @param file
     * @param storageType
     */
    public void registerResourceLink( Id context, Id linkId, String file, ICSResourceLink.StorageType storageType );

    /**
     * Register any embedded links that the resource contains.
     * @param context
     * @param resource
     * @param file
     */
    public void registerEmbeddedResourceLink(Id context, Id resource, FormattedText file);

    /**
     * Unregister an link that the resource uses with VTBE.
     * @param context
     * @param file
     */
    public void unregisterResourceLink( Id context, String file );

    /**
     * Get the resource links for a resource.
     * @param resourceId
     * @return The links in a list
     */
    public List<ICSResourceLinkWrapper> getResourceLinks( String resourceId);

    /**
     * Get the maximum File or folder size for user type for files stored under the course filter - returns 0 if unlimited.
     * @return maximum size as number of bytes
     */
    public String getCourseFilesMaxSize();

    /**
     * Get the maximum File or folder size for user type for files stored under the org filter - returns 0 if unlimited.
     * @return maximum size as number of bytes
     */
    public String getOrgFilesMaxSize();

    /**
     * Move an existing file or folder in the document manager.
     * Will create new if it exists.
     * Creates any missing parent folders except home directory.
     *
     * @param source
     * @param destination
     * @param duplicatehandling
     * @param createCopyIfExists
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void move( String source, String destination, IDocumentManager.DuplicateFileHandling duplicatehandling, boolean createCopyIfExists )
      throws KeyNotFoundException, PersistenceException;

    /**
     * Modify the owner user id for a file or folder.
     * @param filePath - file path
     * @param userId - the user id of who should be the new owner
     * @param includeChildren - if resource is a folder true will change all files and folders underneath as well
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void changeOwnership( String filePath, Id userId, boolean includeChildren)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Enum for 3 options for search depth when looking into a directory.
     */
    public enum SearchDepth { TOP, INCLUDE_CHILDREN, INCLUDE_CHILDREN_AND_CUSTOM };
}
