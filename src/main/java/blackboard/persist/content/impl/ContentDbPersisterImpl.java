/*
 * Saves, deletes and repositions content rows and records or clears a user's reviewed status, on
 * top of the shared base persister. init sets the content permissions, runs base initialization,
 * then looks up the file persister that persist later uses for attached files. The persist
 * overload without a connection opens its own connection in a privileged block, turns off
 * auto-commit, delegates to the connection overload and commits or rolls back. The other overloads
 * without a connection pass null as the connection, except reposition, which runs its own
 * transaction. Saves and deletes invalidate the course map cache of the content's course.
 */
package blackboard.persist.content.impl;

import blackboard.base.AppVersion;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentStatus;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.coursemap.CourseMapManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.SecurityUtil;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class ContentDbPersisterImpl extends NewBaseDbPersister<Identifiable>
    implements ContentDbPersister
{

  /**
   * Stays null when the lookup in init fails.
   */
  ContentFileDbPersister _filePersister = null;

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The delete permission is the one checked at the start of deleteById.
    _createPermission = new PersistPermission("Content", "create");
    _modifyPermission = new PersistPermission("Content", "modify");
    _deletePermission = new PersistPermission("Content", "delete");

    super.init(pm, appVersion);

    try
    {
      // A PersistenceException from the lookup leaves the field null instead of failing init.
      _filePersister = (ContentFileDbPersister)getPersister("ContentFileDbPersister");
    }
    catch (PersistenceException pe)
    {
      _filePersister = null; // just to be clear
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(final Content target) throws ValidationException, PersistenceException
  {
    Connection con = null;
    Exception theException;
    final ConnectionManager cm = _bbDatabase.getConnectionManager();
    try
    {
      // Getting the connection inside doPrivileged makes the connection manager call run with this
      // code's permissions rather than the caller's.
      con = AccessController.doPrivileged(new PrivilegedExceptionAction<Connection>()
      {
        @Override
        public Connection run() throws ConnectionNotAvailableException
        {
          return cm.getConnection();
        }
      });
      // With auto-commit off, the content row and its file rows are committed together at the
      // commit below or rolled back together.
      con.setAutoCommit(false);
      // a new folder (its id is not yet valid) inherits the view mode of its parent
      if (target.getParentId().isSet() && target.getIsFolder()
          && !_pm.getContainer().isValidId(target.getId()))
      {
        // Any exception from loading the parent lands in the generic catch below, is rolled back
        // and rethrown wrapped.
        Content parentFile = ContentDbLoader.Default.getInstance().loadById(target.getParentId());
        target.setViewMode(parentFile.getViewMode());
      }
      
      // Runs on this method's connection so all writes share one transaction.
      persist(target, con);
      con.commit();
      return;
    }
    catch (ValidationException ve)
    {
      // Validation errors are rolled back and rethrown with their own type. Other
      // exceptions are wrapped below with a localised message.
      DbUtil.rollbackConnection(con);
      throw ve;
    }
    catch (Exception e)
    {
      DbUtil.rollbackConnection(con);
      theException = e;
    }
    finally
    {
      // Runs on every path, including the early return after a successful commit.
      cm.releaseConnection(con);
    }
    // Reached only when a non-validation exception was caught; the original exception is kept as
    // the cause.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("content");
    throw new PersistenceException(bundle.getString("content.error.persist"), theException);
  }

  @Override
  public void persist(Content target, java.sql.Connection con)
      throws ValidationException, PersistenceException
  {
    // Uses MAP, so main data and extended data are written along with the scalar columns.
    super.doPersist(ContentDbMap.MAP, target, con);
    // Save content files
    List<?> fileList = target.getContentFiles();
    // Example: a target with files A, already holding the target's id, and B, holding another id,
    // persists only B, after stamping it with the target's id.
    for (int i = 0; i < fileList.size(); i++)
    {
      ContentFile file = (ContentFile)fileList.get(i);
      // We should only persist the files which has different content id.
      // For example the content file can be attached to the content, if both content and file is in
      // creating
      // mode. We should only persist the content.
      Id contentId = target.getId();
      if (!contentId.equals(file.getContentId()))
      {
        file.setContentId(target.getId());
        _filePersister.persist(file, con);
      }
    }

    // Only content with a valid course id clears that course's map cache.
    if (Id.isValid(target.getCourseId()))
      CourseMapManagerFactory.getInstance().invalidateCache(target.getCourseId());
    
    // registering the links embedded in the body with the content system service extension manager
    ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().
          registerEmbeddedResourceLink(target.getCourseId(), target.getId(), target.getBody());
  }

  @Override
  public void markReviewed(final Id contentId, final Id userId,
      final Calendar reviewDate) throws PersistenceException, ValidationException
  {
    // Delegates with a null connection.
    markReviewed(contentId, userId, reviewDate, null);
  }

  @Override
  public void markReviewed(final Id contentId, final Id userId, final Calendar reviewDate, java.sql.Connection con)
      throws PersistenceException, ValidationException
  {
    ContentStatus cntStatus = new ContentStatus();
    cntStatus.setUserId(userId);
    cntStatus.setContentId(contentId);
    cntStatus.setReviewedDate(reviewDate);
    try
    {
      // Inserts a content-status row tying the user, the content and the review date.
      super.doPersist(ContentStatusDbMap.MAP, cntStatus, con);
    }
    // need to deal with the case when a different thread has
    // marked this as reviewed.
    catch (PersistenceException e)
    {
      // Failures whose message mentions course_contents_reviewed_ak1, matched case-insensitively,
      // are swallowed, so marking an item already marked, for instance by another thread, is not
      // an error; every other failure is rethrown.
      if (e.getMessage().toLowerCase().indexOf("course_contents_reviewed_ak1") == -1) throw e;
    }
  }
  
  @Override
  public void markReviewed(final Id contentId, final Id userId) throws PersistenceException,
      ValidationException
  {
    // No review date is given here, so the status row gets a null reviewed date.
    markReviewed(contentId, userId, null, null);
  }
  
  @Override
  public void markReviewed(final Id contentId, final Id userId, java.sql.Connection con) throws PersistenceException,
      ValidationException
  {
    markReviewed(contentId, userId, null, con);
  }

  @Override
  public void markUnreviewed(final Id contentId, final Id userId) throws PersistenceException
  {
    markUnreviewed(contentId, userId, null);
  }
  
  @Override
  public void markUnreviewed(final Id contentId, final Id userId, java.sql.Connection con) throws PersistenceException
  {
    // Removes the status rows that match both the content id and the user id.
    SimpleDeleteQuery sdq = new SimpleDeleteQuery(ContentStatusDbMap.MAP);
    sdq.addWhere("ContentId", contentId);
    sdq.addWhere("UserId", userId);
    super.runQuery(sdq, con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, java.sql.Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The permission is checked before any load or delete runs.
    SecurityUtil.checkPermission(_deletePermission);
    try
    {
      // Loaded before the delete so its course id can still be read for cache invalidation.
      Content c = ContentDbLoader.Default.getInstance().loadById(id);
      if (Id.isValid(c.getCourseId()))
        CourseMapManagerFactory.getInstance().invalidateCache(c.getCourseId());
    }
    catch (KeyNotFoundException e)
    {
      // ignore, just means we couldn't invalidate the cache
    }
    // Deletion runs through the delete procedure query built from MAP, with the content id as its
    // only parameter.
    DeleteProcedureQuery query = new DeleteProcedureQuery(ContentDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  @Override
  public void reposition( final Id id, final int newPosition)
      throws KeyNotFoundException, PersistenceException
  {
    try
    {
      // Exceptions thrown inside run reach the caller wrapped in PrivilegedActionException and are
      // unwrapped in the catch below.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        @Override
        public Object run() throws KeyNotFoundException, PersistenceException
        {
          try
          {
            // performTransaction supplies the connection for the callback, which calls the
            // connection overload with it.
            _bbDatabase.getConnectionManager().performTransaction(
                new DatabaseTransaction("OutcomeDefinitionDbPersisterImpl.reposition")
                {
                  @Override
                  public void run(Connection con) throws PersistenceException
                  {
                    reposition(id, newPosition, con);
                  }
                });
          }
          catch (ValidationException e)
          {
            // A ValidationException surfaces as a PersistenceException because this method
            // declares no validation error.
            throw new PersistenceException(e);
          }
          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      // KeyNotFoundException is tested first so it is rethrown as that type; any other cause is
      // wrapped.
      Throwable rootCause = e.getCause();
      if (rootCause instanceof KeyNotFoundException)
        throw (KeyNotFoundException)rootCause;
      else if (rootCause instanceof PersistenceException)
        throw (PersistenceException)rootCause;
      else
        throw new PersistenceException(e.getCause());
    }
  }
  
  @Override
  public void reposition(Id id, int newPosition, java.sql.Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // A null connection sends the call to the transactional overload, which calls back here with
    // the transaction's non-null connection, so the recursion ends after one round.
    if(con == null)
    {
      reposition(id, newPosition);
    }
    else
    {
      // The new position is handed to the reposition_course_contents stored procedure.
      RepositionContentQuery query = new RepositionContentQuery(id, newPosition);
      this.runQuery(query, con);
    }
  }

  /**
   * 
   * Encapsulates the stored procedure that repositions content
   */
  private static class RepositionContentQuery extends StoredProcedureQuery
  {
    /**
     * Parameter positions are looked up by these names, so they must match the names registered in
     * the constructor.
     */
    private static final String CONTENT_ID_PARAMETER = "course_contents_pk1";
    private static final String NEW_POSITION_PARAMETER = "new_position";

    private final Id _contentId;
    private final int _newPosition;

    /**
     * Constructor
     */
    public RepositionContentQuery(Id contentId, int newPosition)
    {
      // Names the stored procedure and registers its two input parameters; marshallParams later
      // finds their positions by these names.
      super("reposition_course_contents");
      addInputParameter(CONTENT_ID_PARAMETER);
      addInputParameter(NEW_POSITION_PARAMETER);
      this._contentId = contentId;
      this._newPosition = newPosition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // Each value is bound at the position registered for its parameter name.
      Bb5Util.setId(stmt, getColumnPosition(CONTENT_ID_PARAMETER), _contentId);
      DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER), _newPosition);
    }
  }


  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public void handleContentNotification(final Content content)
  {
    // A null content is ignored; otherwise the registered content event handlers are told of the
    // update inside a privileged block.
    if (content != null)
    {
      AccessController.doPrivileged(new PrivilegedAction<Object>()
      {
        @Override
        public Object run()
        {
          ContentEventManager.registerContentUpdated(content);
          return null;
        }
      });
    }
  }

}
