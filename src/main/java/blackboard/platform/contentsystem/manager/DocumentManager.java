package blackboard.platform.contentsystem.manager;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;

import java.io.InputStream;

/**
 * Path-based file and folder operations on the content system store; callers pass absolute paths,
 * and missing parents raise KeyNotFoundException.
 */
public interface DocumentManager extends IDocumentManager
{
    /**
     * The metadata key under which the path to the content system store is set.
     */
    public static final String CS_REGISTRY_KEY = "bbcms_target_location";

    /**
     * Key in the application registry holding the home directory location.
     */
    public static final String FILE_MANAGER_HOME_LOCATION = "home_directory";

    /**
     * Create a new folder with name folderName under the parent folder with the absolute path parentPath.
     * The parent folder must already exist in the Document Manager database.
     *
     * @param parentPath the absolute path of the parent folder.
     * @param folderName the name of the folder to create.
     * @return the created folder.
     * @throws KeyNotFoundException if the parent folder does not exist in the Document Manager database.
     * @throws PersistenceException
     */
    public ResourceFolder createFolder(String parentPath, String folderName) throws KeyNotFoundException, PersistenceException;

    /**
     * Retrieve the metadata for the folder with the path 'path'.
     *
     * @param path the absolute path of the folder to retrieve.
     * @return the metadata object for the folder.
     * @throws KeyNotFoundException if the folder does not exist in the Document Manager database.
     * @throws PersistenceException
     */
    public ResourceFolder loadFolder(String path) throws KeyNotFoundException, PersistenceException;

    /**
     * Remove the file or folder with the path 'path'.
     *
     * @param path the path of the file or folder to remove.
     * @throws KeyNotFoundException if the folder does not exist in the Document Manager database.
     * @throws PersistenceException
     */
    public void remove(String path) throws KeyNotFoundException, PersistenceException;

    /**
     * Store 'content' in a file named 'filename' under the folder named with the path
     * 'folderPath'.
     *
     * @param folderPath the path of the folder in which to create the file.
     * @param fileName the name that the file will have in the Document Manager.
     * @param content the bytes of the file to store.
     * @param duplicatehandling set in case file with the same name already exists.
     * @return the created file.
     * @throws KeyNotFoundException if the folder does not exist in the Document Manager database.
     * @throws PersistenceException
     */
    public ResourceFile createFile(String folderPath, String fileName, InputStream content, DuplicateFileHandling duplicatehandling)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Retrieve the latest version of the file 'filePath'.
     *
     * @param filePath the absolute path of the file.
     * @return a ResourceFile object containing the metadata of the file.
     * @throws KeyNotFoundException if the file does not exist in the Document Manager database.
     * @throws PersistenceException
     */
    public ResourceFile loadFile(String filePath) throws KeyNotFoundException, PersistenceException;

    /**
     * Copies an existing file or folder in the document manager.
     * Creates any missing parent folders except home directory.
     *
     * @param source
     * @param destination
     * @param duplicatehandling
     * @return the path of the newly created file or folder copy
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public String copy( String source, String destination, DuplicateFileHandling duplicatehandling )
      throws KeyNotFoundException, PersistenceException;

    /**
     * Move an existing file or folder in the document manager.
     * Will overwrite the target if it exists.
     * Creates any missing parent folders except home directory.
     *
     * @param source
     * @param destination
     * @param duplicatehandling
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void move( String source, String destination, DuplicateFileHandling duplicatehandling )
      throws KeyNotFoundException, PersistenceException;
}
