package blackboard.platform.session.impl;

import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.SessionFileManager;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.session.SessionMonitorServiceFactory;
import blackboard.platform.monitor.session.impl.SessionMonitorImpl;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.SessionInvalidationFilter;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.TrackingEventManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.singleton.SingletonTimerTask;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Cleanup task that checks for time'd out sessions. If a timeout is found,
 * that session is removed through the session manager and its session
 * directory is deleted. Orphaned session directories are cleaned up as well.
 */
public class SessionInvalidationTask extends SingletonTimerTask
{
  public static final String LOCK_ID = "bb.session.invalidation";

  private final static String INVALID     = "invalid";
  private final static String SESSIONS    = "/sessions";

  /**
   * Specified in milliseconds.
   * Read from the task's 'invalid' property and only used to derive {@link #_minutes}.
   */
  private Integer _milliseconds = 10800000;

  /**
   * Specified in minutes.
   * This value is derived from {@link #_milliseconds} so it may also be handled in minutes which is required for
   * queries against the database to determine if an entry has timed out
   */
  private int _minutes = 180;

  private BbSessionManagerServiceImpl _sessionManager;
  private VirtualInstallationManager _vMgr;
  private LogService _log;
  private ContextManager _cMgr;

  public SessionInvalidationTask()
  {
    super(LOCK_ID);
    _log = LogServiceFactory.getInstance();
    _vMgr = VirtualInstallationManagerFactory.getInstance();
    _cMgr = ContextManagerFactory.getInstance();
    _sessionManager = (BbSessionManagerServiceImpl) BbSessionManagerServiceFactory.getInstance();
  }

  public void init(TaskDescriptor td)
  {
    super.init(td);

    // Handle 'invalid' properties for timing.
    Properties taskProps = td.getTaskProperties();

    String invalid = taskProps.getProperty(INVALID, String.valueOf(_milliseconds));
    try
    {
      _milliseconds = Integer.valueOf(invalid);
    } catch (Exception e) {}
    // Now, switch to minutes
    _minutes = _milliseconds/1000/60;
  }

  public void execute() throws Exception
  {
    try
    {
      List<VirtualInstallation> vList = _vMgr.getAllVirtualInstallations();
      Iterator<VirtualInstallation> iter = vList.iterator();
      VirtualInstallation vInst = null;
      while(iter.hasNext())
      {
        vInst = iter.next();
        // Each virtual installation sets its own context and releases it again, so a failure in
        // one installation is logged and the next is still processed.
        handleSessionInvalidation(vInst);
        handleCleanupForOrphanDirs(vInst);
      }
    }
    catch(Throwable t)
    {
      _log.logError(this.getClass().getName(), t);
    }
  }

  private void handleSessionInvalidation(VirtualInstallation vInst)
  {
    try {
      // Set the context for this VI.
      _cMgr.setContext(vInst);
      // Get the pm to load the sessions.
      BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      LoadInvalidSessionsQuery sessionLoadQuery = new LoadInvalidSessionsQuery();
      bbpm.runDbQuery(sessionLoadQuery);

      List<BbSession> sessions = sessionLoadQuery.getResults();

      // The extension decides which of the timed-out rows really get invalidated, so sessions it
      // leaves out stay registered.
      List<BbSession> invalidSessions = getSessionInvalidationFilter().filterInvalidSessions(sessions);

      TrackingEventManager tMgr = TrackingEventManagerFactory.getInstance();
      // Send a tracking event and unregister the list of invalid sessions.
      for (BbSession session : invalidSessions)
      {
        BbSessionImpl sessionImpl = (BbSessionImpl) session;
        TrackingEvent event = new TrackingEvent();
        event.setUserId(sessionImpl.getUserId());
        event.setType(TrackingEvent.Type.SESSION_TIMEOUT);
        event.setData(sessionImpl.getId().toExternalString());
        tMgr.postTrackingEvent(event);

        // invalidate the session from within the session monitor
        SessionMonitorImpl monitor = (SessionMonitorImpl) SessionMonitorServiceFactory.getInstance().getMonitor();
        if (monitor.isMonitoring())
        {
          monitor.handleSessionEnded(session);
        }

        // The session is removed only after the tracking event and the monitor callback, since
        // both still read from it.
        _sessionManager.removeSession(sessionImpl);

        File viSessionDirectory = sessionImpl.getSessionDirectory();
        if(!FileUtil.delete(viSessionDirectory))
        {
          _log.logWarning("Failed to delete timed out session directory " + viSessionDirectory.getAbsolutePath());
        }

      }
    }
    catch (Throwable t)
    {
      _log.logError("Error occurred while invalidating session entries.", t);
    }
    finally
    {
      // nullify the context.
      _cMgr.releaseContext();
    }    
  }

  private SessionInvalidationFilter getSessionInvalidationFilter()
  {
    return (SessionInvalidationFilter) ExtensionRegistryFactory.getInstance().getExtension(
        "blackboard.platform.integrationSessionInvalidationFilter");
  }

  private void handleCleanupForOrphanDirs(VirtualInstallation vInst)
  {
    try
    {
      // Set the context for this VI.
      _cMgr.setContext(vInst);

      // get the session directory containing all the VI directories.
      SessionFileManager sMgr = (SessionFileManager) FileSystemServiceFactory.getInstance().getFileManager(
          BbSessionImpl.DATA_TYPE);
      File sessionDirectoryRoot = sMgr.getRootDirectory();

      List<BbSession> sessions = _sessionManager.getActiveSessionList();
      Iterator<BbSession> sessionIter = sessions.iterator();
      Set<String> sessionSet = new HashSet<String>();

      // accumulate active session ids
      while (sessionIter.hasNext())
      {
        BbSession session = sessionIter.next();
        sessionSet.add(String.valueOf(session.getBbSessionId()));
      }
      cleanupSessionDirs(sessionSet, sessionDirectoryRoot);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      _log.logError("Error occurred while invalidating session entries.", t);
    }
    finally
    {
      // nullify the context.
      _cMgr.releaseContext();
    }
  }


  /*
   * Sample path (with sessionID = 4324634624): filesystem/sessions/4/3/2/4/6/3/4/6/2/4/session/151/user/123/324/file0.txt
   *                                            |            |                                 ^   |                  |
   *                                            |            |---------session id substitution |   |                  |
   *                                            ^    Iterate through all directories containing 0..9  |                  |
   *                                            |--- Base File System Path                           |                  |
   *                                                                            Find "session" and exclude full path -|
   */
  private void cleanupSessionDirs(Set<String> sessionSet, File rootDir)
  {
    if (!rootDir.exists())
    {
      // No Session paths.  Carry on.
      return;
    }

    if (!rootDir.isDirectory())
    {
      _log.logWarning("Session directory " + rootDir + " is not a directory!");
      return;
    }

    File[] directoryListing = rootDir.listFiles();
    if (null == directoryListing)
    {
      _log.logError("There was an I/O error reading session entries from " + rootDir);
      return;
    }

    for (File dir : directoryListing)
    {
      // Continuously recurse on paths numbered 0..9.  This is our "real" directory structure
      boolean isOnSessionPath = onSessionPath(dir);
      if (isOnSessionPath)
      {
        // Recursion first goes down through numbered directories 0..9, which build the session id
        // one digit per level, before this entry is checked.
        cleanupSessionDirs(sessionSet, dir);
      }

      if (dir.getName().equals("session"))
      {
        // this is a potential session directory we may want to delete.
        String sessionId = parseSessionId(dir);
        // When the id cannot be parsed, or the session is no longer active, the directory is
        // deleted.
        if (null == sessionId)
        {
          _log.logError("Could not retrieve session id from " + dir.toString());
        }
        else if (sessionSet.contains(sessionId))
        {
          // we have this session. don't delete it.
          continue;
        }
        // else proceed to delete orphaned session directory
        if (!FileUtil.delete(dir))
        {
          _log.logWarning("Failed to delete orphaned session directory " + dir.getAbsolutePath());
        }
      }
      else
      {
        // File.delete only removes empty directories, so numbered levels that still hold live
        // sessions survive. The failure is logged only for directories that are not numbered.
        boolean isDeleted = dir.delete();
        if (!isDeleted && !isOnSessionPath)
        {
          _log.logInfo("Failed to delete non-session directory " + dir.getAbsolutePath());
        }
      }
    }
  }

  /*
   * Returns the session id encoded in the path between the "/sessions" base directory
   * and the following "/session" directory, with one character of the session id per directory level.
   *
   * ex:    <base>/filesystem/sessions/9/5/6/4/session/...  yields 9564
   */
  private String parseSessionId(File dir)
  {
    String name = dir.toString().replace('\\', '/');
    int startIdx = name.indexOf(SESSIONS);
    if (-1 == startIdx)
    {
      return null;
    }

    startIdx = startIdx + SESSIONS.length();

    int endIdx = name.indexOf("/session", startIdx);
    if (-1 == endIdx)
    {
      return null;
    }

    // The digit directories are joined back into the id; /sessions/9/5/6/4/session gives "9564".
    return name.substring(startIdx, endIdx).replaceAll("/", "");
  }

  private boolean onSessionPath(File dir)
  {
    try
    {
      Integer i = Integer.parseInt(dir.getName());
      // Only single-level names that parse to 0..9 count. "05" parses to 5 and is accepted as
      // well.
      return (i.intValue() >= 0 && i.intValue() <= 9);
    }
    catch(NumberFormatException nfe)
    {
      return false;
    }
  }

  private class LoadInvalidSessionsQuery extends UnmarshallSelectQuery
  {
    // Only load these 4 columns from the db.
    private final String[] _fields =
    {
      "id",
      "UserId",
      "UserName",
      "IdHash"
    };

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      PreparedStatement stmt = null;

      if (_bbDatabase.isSqlServer())
      {
        sql.append("select ");
        sql.append(BbSessionManagerServiceImpl.SESSION_MAP.getSelectColumnListSql());
        sql.append(" from sessions where datediff( minute, timestamp, {fn now()} ) > ? ");

        stmt = con.prepareStatement(sql.toString());
        // SQL Server binds the minute count as a parameter. The Oracle branch puts it into the
        // interval literal instead, because it cannot be bound inside the quotes.
        DbUtil.setInteger(stmt, 1, _minutes);
      }
      else // just set it up for oracle as the default case
      {
        sql.append("select ");
        sql.append(BbSessionManagerServiceImpl.SESSION_MAP.getSelectColumnListSql());
        sql.append(" from sessions where timestamp < SYSDATE - interval '");
        sql.append(String.valueOf(_minutes)).append("' minute(9)");

        stmt = con.prepareStatement(sql.toString());
      }
      return stmt;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(new FilteredDbObjectMap(BbSessionManagerServiceImpl.SESSION_MAP, _fields));
    }
  }
}
