package blackboard.platform.plugin;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.navigation.SimpleCourseContentHandler;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for ContentHandler objects.
 *
 */
public interface ContentHandlerDbLoader extends Loader
{
    /**
     * Loader type.
     */
    static final String TYPE = "ContentHandlerDbLoader";

    /**
     * Default DbLoader object.
     */
    static final DbLoaderFactory<ContentHandlerDbLoader> Default =
        DbLoaderFactory.newInstance(ContentHandlerDbLoader.class, TYPE);

    /**
     * Loads all installed content handlers visible to the specified virtual installation.
     *
     * @param vi virtual installation context or null for default tenancy
     * @return list of content handlers
     * @throws PersistenceException for a general persistence exception
     * @throws ValidationException for content handler validation failure
     */
    List<ContentHandler> loadAll(VirtualInstallation vi) throws PersistenceException,
                                                                ValidationException;

    /**
     * Loads a content handler via its handle.
     *
     * @param strHandle The unique handle representing a content handler.
     * @return The content handler associated with this handle.
     *
     * @throws KeyNotFoundException Thrown if a content handler cannot be found with the supplied
     *                              key.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    ContentHandler loadByHandle(String strHandle) throws KeyNotFoundException,
        PersistenceException;

    /**
     * Loads a content handler via its handle using an existing connection.
     *
     * @param strHandle The unique handle representing a content handler.
     * @param connection An existing connection to use when loading.
     * @return The content handler associated with this handle.
     *
     * @throws KeyNotFoundException Thrown if a content handler cannot be found with the supplied
     *                              key.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    ContentHandler loadByHandle(String strHandle, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a content handler via its content identifier (Id). This is the identifier associated
     * with a record in the <i>content</i> table.
     *
     * @param idContent The Id representing a content record.
     * @return The ContentHandler object associated with the specified Id.
     * @throws KeyNotFoundException Thrown if a content handler cannot be found with the supplied
     *                              key.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    ContentHandler loadByContentId(Id idContent) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a content handler via its content identifier (Id) using an existing connection. This is
     * the identifier associated with a record in the <i>content</i> table.
     *
     * @param idContent The Id representing a content id.
     * @param connection An existing connection to use when loading.
     * @return The ContentHandler object associated with the specified Id.
     * @throws KeyNotFoundException Thrown if a content handler cannot be found with the supplied
     *                              key.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    ContentHandler loadByContentId(Id idContent, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Loads all available content handlers for use. Only handlers with availability set to true are
     * loaded into the returned list.
     *
     * @param course The course the content handlers are targeting.
     * @return A list of ContentHandlers.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    List<ContentHandler> loadAvailableByCourse(Course course) throws PersistenceException;

    /**
     * Loads all available content handlers for use using an existing connection. Only handlers with
     * availability set to true are loaded into the returned list.
     *
     * @param course The course the content handlers are targeting.
     * @param connection An existing connection to use when loading.
     * @return A list of ContentHandlers.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    List<ContentHandler> loadAvailableByCourse(Course course, Connection connection)
        throws PersistenceException;

    /**
     * Loads all content handlers supported in a course.
     *
     * @param course The course the content handlers are targeting.
     * @return A list of ContentHandlers.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    List<ContentHandler> loadByCourse(Course course) throws PersistenceException;

    /**
     * Loads all content handlers supported in a course using an existing connection.
     *
     * @param course The course the content handlers are targeting.
     * @param connection An existing database connection to use when loading.
     * @return A list of ContentHandlers.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    List<ContentHandler> loadByCourse(Course course, Connection connection)
        throws PersistenceException;

    /**
     * Loads available content handlers for the context supported by the course that have the
     * specified action type.
     *
     * @param course The course the content handlers are targeting.
     * @param actionType The ActionType used to filter the matching handlers.
     * @return A list of ContentHandlers supporting the specified action type.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    List<ContentHandler> loadAvailableByCourseAndActionType(Course course,
                                                            ContentHandlerType.ActionType actionType)
        throws PersistenceException;


    /**
     * Loads available content handlers for the context supported by the course that have the
     * specified action type using an existing connection.
     *
     * @param course The course the content handlers are targeting.
     * @param actionType The ActionType used to filter the matching handlers.
     * @param connection An existing connection to use when loading.
     * @return A list of ContentHandlers supporting the specified action type.
     * @throws PersistenceException Thrown if a failure occurs while trying to access the relevant
     *                              underlying data source.
     */
    List<ContentHandler> loadAvailableByCourseAndActionType(Course course,
                                                            ContentHandlerType.ActionType actionType,
                                                            Connection connection)
        throws PersistenceException;

    /**
     * Used to return a list of all SimpleCourseContentHandler object's for the specified course (or parent course if an
     * organization is specified) and Application Type.
     *
     * @param courseId Id The Id of the course or organization.
     * @param type Application Type (e.g. COURSE or ORG)
     *
     * @return A List of SimpleCourseContentHandler object's for the specified course or organization.
     *
     * @throws PersistenceException A General Database level exception.
     */
    List<SimpleCourseContentHandler> loadCourseContentHandlersByCourseIdAndType(Id courseId, NavigationApplicationDbLoader.Type type)
        throws PersistenceException;

    /**
     * Used to return a list of all SimpleCourseContentHandler object's for the specified course (or parent course if an
     * organization is specified) and Application Type.
     *
     * @param courseId Id The Id of the course or organization.
     * @param type Application Type (e.g. COURSE or ORG)
     * @param connection An existing database connection to use when loading.
     *
     * @return A List of SimpleCourseContentHandler object's for the specified course or organization.
     *
     * @throws PersistenceException A General Database level exception.
     */
    List<SimpleCourseContentHandler> loadCourseContentHandlersByCourseIdAndType(Id courseId, NavigationApplicationDbLoader.Type type,
                                                        Connection connection)
        throws PersistenceException;
}
