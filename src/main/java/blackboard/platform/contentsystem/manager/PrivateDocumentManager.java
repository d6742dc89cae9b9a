package blackboard.platform.contentsystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Manages the course private area under ROOT, where paths are relative to a course.
 */
public interface PrivateDocumentManager extends IDocumentManager
{
    /**
     * Root location of the course private area.
     */
    public static final String ROOT = "/internal";

    /**
     * Creates a folder with the given name at the "root" of the course private area ("/").
     *
     * @param course
     * @param folder
     * @return ResourceFolder
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public ResourceFolder createFolder(Course course, String folder)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a folder by a path inside the given course's private area.
     */
    public ResourceFolder loadFolder(Course course, String path)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the meta information concerning a private resource. Could be a file or folder.
     *
     * @param course
     * @param resourcePath
     * @return Resource
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public Resource loadResource(Course course, String resourcePath)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Removes a resource and everything it contains (if it is a folder) from the private area.
     *
     * @param course context
     * @param resourcePath location of item in vservice
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void removeResource(final Course course, String resourcePath)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Purges resources from the given course area represented in BBFS.
     */
    public void purgeCourseResources(Course course, File resource) throws PersistenceException;

    /**
     *
     * Uploads a file to the vservice course private area
     *
     * @param course
     * @param filename
     * @param content
     * @param duplicatehandling
     * @param userId
     * @return ResourceFile
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public ResourceFile createFile(Course course, String filename,
                                   InputStream content, DuplicateFileHandling duplicatehandling, Id userId)
            throws KeyNotFoundException, PersistenceException;

    /**
     *
     * Uploads a file to the vservice course private area
     * Saves into the given folder path
     *
     * @param course
     * @param folderPath
     * @param filename
     * @param content
     * @param duplicatehandling
     * @param userId
     * @return ResourceFile
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public ResourceFile createFile(Course course, String folderPath, String filename,
                                   InputStream content, DuplicateFileHandling duplicatehandling, Id userId)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a file by name for a given course
     *
     * @param course
     * @param filename
     * @return ResourceFile
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public ResourceFile loadFile(Course course, String filename)
            throws KeyNotFoundException, PersistenceException;


    /**
     * Does a file or folder resource exists in the course private resource area
     *
     * @param course
     * @param filePath
     * @return boolean
     * @throws PersistenceException
     */
    public boolean resourceExists(Course course, String filePath) throws PersistenceException;



    /**
     * Copies a resource from the originating course and creates the resource path for the destination course
     * Copies entire directory and contents or just a single file
     * resource specified.  If the resource exists in the destination it will be
     * overwritten.
     *
     * @param sourceCourse
     * @param destinationCourse
     * @param sourceResourcePathWithinCourse
     */
    public void copyResources(Course sourceCourse, Course destinationCourse, String sourceResourcePathWithinCourse) throws PersistenceException;

    /**
     * Copies a source resource from one course to the destination path in another course.
     * Copies entire directory and contents or just a single file
     * resource specified.  If the resource exists in the destination it will be
     * overwritten.
     *
     * @param sourceCourse
     * @param destinationCourse
     * @param sourceResourcePathWithinCourse
     * @param destinationResourcePathWithinCourse
     */
    public void copyResources(Course sourceCourse, Course destinationCourse, String sourceResourcePathWithinCourse, String destinationResourcePathWithinCourse) throws PersistenceException;

    /**
     * Moves a resource to another path within the course.
     * Copies entire directory and contents or just a single file
     * resource specified. If the resource exists in the destination it will be
     * overwritten.
     * Once the move has occurred it removes all the old references.
     *
     * @param sourceCourse
     * @param sourceResourcePathWithinCourse
     * @param destinationResourcePathWithinCourse
     */
    public void moveResources(Course sourceCourse,
                              String sourceResourcePathWithinCourse, String destinationResourcePathWithinCourse) throws PersistenceException;


    /**
     * Takes a directory or single file in the VServices Course private area
     * and copies it to a destination location in a BBFS 2.5 file system.
     *
     * @param course
     * @param source
     * @param destination
     * @throws PersistenceException
     */
    public void moveResources(Course course, String source, File destination) throws PersistenceException;

    /**
     * Copies between the private area and the local file system in either direction; unlike
     * moveResources, the source is kept.
     */
    public void copyToLocalResources(Course course, String sourcePath, File destinationPath) throws PersistenceException;

    public void copyToPrivateResources(Course course, File source, File destinationPath) throws PersistenceException;

    /**
     * Retrieves document and returns to client.
     */
    public void dispatchDocument(final HttpServletRequest httpRequest,
                                 final HttpServletResponse httpResponse, final ServletContext context) throws IOException;
}
