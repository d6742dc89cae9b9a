/*
 * Keeps per-thread details of the web service call being served and manages web service sessions
 * across three stores: an in-memory table shared by all threads, one serialized file per session
 * in the web service session directory, and a database record reached through
 * WsServiceManagerFactory. saveSession writes all three, and saveSessionIdOnThread reads a session
 * back for a later request, trusting the cached copy only when its last-modified time matches the
 * database record. destroySession removes a session from all three. Expired records are swept by
 * DeleteExpiredSessions, started from saveSession once an hour has passed since the last start, or
 * run inline by heavyLoadAllSessions.
 */
package blackboard.platform.ws;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class WebserviceContext
  {
    private static final WebserviceLogger LOG = WebserviceLogger.getInstance();

    /**
     * Each thread holds its own context; getFromThread fills it lazily, and clearThread replaces
     * it with a blank one rather than removing it.
     */
    private static ThreadLocal<WebserviceContext> wsContext = new ThreadLocal<WebserviceContext>();

    public static final String UNKNOWN = "Unknown";

    /** One hour, in milliseconds */
    private static final long ONE_HOUR = 60 * 60 * 1000L;

    /**
     * Start time in milliseconds of the last background sweep; the initial 0 makes the first
     * non-transient save start one.
     */
    private static long lastExpiredSessionCleanup = 0;

    private String _webservice;

    private String _operation;

    private String _fromAddress;

    private final String _transport;

    /**
     * _session and _sessionId are the only fields carried over when saveOnThread replaces the
     * context.
     */
    private SessionVO _session;

    private String _sessionId;

    /**
     * Switch read by getToolEntitlements; the list itself is fetched once and remembered through
     * _toolEntitlementsSet, even when the lookup returns null.
     */
    private boolean _useToolEntitlements;

    private EntitlementList _toolEntitlements = null;

    private boolean _toolEntitlementsSet = false;

    /**
     * Switch read by getTicketEntitlements, with the same fetch-once handling through
     * _ticketEntitlementsSet.
     */
    private boolean _useTicketEntitlements;

    private EntitlementList _ticketEntitlements = null;

    private boolean _ticketEntitlementsSet = false;

    /**
     * Created on the first saveObjectOnThread call and dropped with the context when saveOnThread
     * or clearThread installs a new one.
     */
    private Hashtable<String, Object> _webserviceThreadDataHolder;

    /**
     * Shared by all threads and keyed by session unique id; it holds the same SessionVO objects
     * that are set on thread contexts.
     */
    private static Hashtable<String, SessionVO> cachedSessions = new Hashtable<String, SessionVO>();

    /**
     * @return the session object loaded during setup
     */
    public SessionVO getSession()
    {
      return _session;
    }

    /**
     * Null arguments become UNKNOWN, so clearThread's nulls and getFromThread's UNKNOWN values
     * build the same blank context; every construction also clears the configuration's last
     * reported change.
     */
    private WebserviceContext(String ws, String op, String fr, String tr)
    {
      _webservice = ws == null ? UNKNOWN : ws;
      _operation = op == null ? UNKNOWN : op;
      _fromAddress = fr == null ? UNKNOWN : fr;
      _transport = tr == null ? UNKNOWN : tr;
      _session = null;
      _sessionId = null;
      _useToolEntitlements = false;
      _useTicketEntitlements = false;

      _webserviceThreadDataHolder = null;

      /*
       * When we set the context, clear out the last reported change in the configuration file
       */
      WebserviceConfiguration.clearLastChange();
    }

    /**
     * Replaces the thread's context with one for a new call while carrying over the session and
     * its id; entitlement switches and stored thread objects start fresh. If the thread had no
     * context, getFromThread first creates a blank one, so the carried session is null.
     */
    public static void saveOnThread(String ws, String op, String fr, String tr)
    {
      WebserviceContext wsc = getFromThread(); /* remember the current session */
      String sessionId = wsc.getSessionId();
      SessionVO session = wsc.getSession();

      wsc = new WebserviceContext(ws, op, fr, tr);
      wsContext.set(wsc); /* replace the web service details */

      wsc._sessionId = sessionId; /* keep the session */
      wsc._session = session;
    }

    /**
     * Values live in a lazily created table on the current context; Hashtable rejects null keys
     * and values with NullPointerException.
     */
    public static boolean saveObjectOnThread(String key, Object value)
    {
      WebserviceContext wsc = getFromThread();

      if(wsc != null)
      {
        if(wsc._webserviceThreadDataHolder == null)
          wsc._webserviceThreadDataHolder = new Hashtable<String, Object>();
        wsc._webserviceThreadDataHolder.put(key, value);
        return true;
      }
      else
        return false;
    }

    public static Object getObjectFromThread(String key)
    {
      WebserviceContext wsc = getFromThread();

      if(wsc != null && wsc._webserviceThreadDataHolder != null)
      {
        return wsc._webserviceThreadDataHolder.get(key);
      }

      return null;
    }

    /**
     * Installs a blank context instead of null, so getRawFromThread still returns an object
     * afterwards, with no session and both entitlement switches off.
     */
    public static void clearThread()
    {
      wsContext.set(new WebserviceContext(null, null, null, null));
    }

    /**
     * Creates a new transient session based on the current interactive context, if a user is
     * logged in
     */
    public static void setSessionFromInteractiveContext()
    {
      /*
       * One hour, transient
       */
      SessionVO session = new SessionVO(ONE_HOUR / 1000);

      // The session built above is given 3600, ONE_HOUR divided by 1000; with no logged-in user
      // (null or unset id) it is discarded without being saved.
      Context context = ContextManagerFactory.getInstance().getContext();
      Id currentId = context.getUserId();

      if(currentId == null || currentId.equals(Id.UNSET_ID))
      {
        return;
      }
      else
      {
        session.setLoginType("U");
        session.setUserId(currentId.getExternalString());
        session.setUserName(context.getUser().getUserName());
      }

      session.saveTransientSession();
    }

    /**
     * Resolves an id to a file directly inside the session directory. The resolved name must equal
     * the id, so an id such as "../x" (name "x") is rejected, and "." and ".." are rejected
     * explicitly because their names do match; the save, load and delete helpers all catch and log
     * this IllegalArgumentException.
     */
    private static File getSessionFile(String sessionId) throws FileSystemException,
        RuntimeBbServiceException
    {
      File sessionDir = FileSystemServiceFactory.getInstance().getWebServiceSessionDirectoryRoot();

      File sessionFile = new File(sessionDir, sessionId);
      if(!sessionFile.getName().equals(sessionId) || sessionId.equals(".") || sessionId.equals(".."))
      {
        throw new IllegalArgumentException("Invalid session id: " + sessionId);
      }
      return sessionFile;
    }

    /**
     * Serializes the whole session object to its file, overwriting any earlier copy; any failure
     * is only logged, with an empty path if it happens before the file is resolved.
     */
    private static void saveFullSession(SessionVO session)
    {
      ObjectOutputStream objOut = null;
      String fName = "";

      try
      {
        File sessionFile = getSessionFile(session.getUniqueId());

        try
        {
          fName = sessionFile.getAbsolutePath();
          objOut = new ObjectOutputStream(new FileOutputStream(sessionFile));
          objOut.writeObject(session);

          // Closing here and nulling the reference keeps the finally block from closing the stream
          // a second time, while a failed write still gets closed there.
          objOut.close();
          objOut = null;
        }
        finally
        {
          if(objOut != null)
          {
            objOut.close();
          }
        }
      }
      catch(Exception e)
      {
        LOG.logError("Failed to save session " + session.getUniqueId() + " to " + fName, e);
      }
    }

    /**
     * Loads a ws session object from disk
     * 
     * @param sessionId
     * @return the session that was saved there, or null if the session was not to be found
     */
    private static SessionVO loadFullSession(String sessionId)
    {
      String fName = "";

      try
      {
        File sessionFile = getSessionFile(sessionId);
        ObjectInputStream objIn = null;
        FileInputStream fileIn = null;

        if(!sessionFile.exists())
          return null;

        try
        {
          fName = sessionFile.getAbsolutePath();
          fileIn = new FileInputStream(sessionFile);
          objIn = new ObjectInputStream(fileIn);
          SessionVO sess = (SessionVO) objIn.readObject();

          fileIn.close();
          fileIn = null;
          objIn.close();
          objIn = null;

          return sess;
        }
        finally
        {
          if(fileIn != null)
          {
            fileIn.close();
          }

          if(objIn != null)
          {
            objIn.close();
          }
        }
      }
      catch(Exception e)
      {
        LOG.logError("Failed to load session " + sessionId + " from " + fName, e);
      }

      return null;
    }

    /**
     * Deletes a ws session object from disk
     * 
     * @param sessionId
     * 
     */
    private static void deleteFullSession(String sessionId)
    {
      // res starts true, so a missing file is not reported; only a false result from File.delete
      // or a caught resolution error is logged.
      Exception err = null;
      boolean res = true;
      String fName = "";

      try
      {
        File sessionFile = getSessionFile(sessionId);

        if(sessionFile.exists())
        {
          fName = sessionFile.getAbsolutePath();
          res = sessionFile.delete();
        }
      }
      catch(FileSystemException e)
      {
        err = e;
      }
      catch(RuntimeBbServiceException e)
      {
        err = e;
      }
      catch(IllegalArgumentException e)
      {
        err = e;
      }

      if(!res || err != null)
      {
        LOG.logError("Failed to delete session " + sessionId + " from " + fName, err);
      }
    }

    /**
     * Makes the session current on this thread and caches it in memory; a transient session stops
     * there, while a persistent one is also recorded in the database and written to disk.
     */
    public static void saveSession(SessionVO currentSession, boolean isTransient)
    {

      WebserviceContext ws = getFromThread();
      ws._session = currentSession;
      ws._sessionId = currentSession.getUniqueId();

      cachedSessions.put(currentSession.getUniqueId(), currentSession);

      if(!isTransient)
      {
        WsSession wss = new WsSession();

        Calendar expTime = Calendar.getInstance();
        // getEndTime is read as epoch milliseconds to build the expiry that DeleteExpiredSessions
        // later compares with the clock.
        expTime.setTime(new Date(currentSession.getEndTime()));

        wss.setExpiryTime(expTime);
        wss.setSessionId(currentSession.getUniqueId());
        wss.setLastModified(Calendar.getInstance());
        wss.setId(currentSession.getWsSessionId());

        /* Save the session to the database so that it can be shared across requests */
        WsServiceManagerFactory.getInstance().saveSession(wss);

        try
        {
          // Re-reading the record picks up the last-modified time the database stored, which
          // saveSessionIdOnThread later compares against the cached copy.
          WsSession savedSess = WsServiceManagerFactory.getInstance()
              .loadSession(wss.getSessionId());

          if(savedSess != null)
          {
            wss.setLastModified(savedSess.getLastModified());
          }
        }
        catch(Exception e)
        {
          /*
           * A failure here is only logged
           */
          LOG.logError("Failed to load just-saved session", e);
        }

        // Copied before the disk write so the cached object, the file and the database record all
        // carry the same last-modified time and record id.
        currentSession.setLastModified(wss.getLastModified());
        currentSession.setWsSessionId(wss.getId());

        /*
         * Save the session to disk
         */
        saveFullSession(currentSession);

        deleteExpiredSessions();
      }
    }

    /**
     * This cleans up any stray session objects that have expired.
     */
    private static class DeleteExpiredSessions implements Runnable
      {
        /**
         * Each database record whose expiry is already past is removed: through destroySession
         * when the full session is found on disk or in the cache, which also drops the cached
         * entry, otherwise by deleting the file and the record directly. A null or empty list does
         * nothing.
         */
        public void run()
        {
          Calendar cNow = Calendar.getInstance();

          List<WsSession> sessions = WsServiceManagerFactory.getInstance().loadAllSessions();

          if(sessions != null)
          {
            for(WsSession session : sessions)
            {
              if(session.getExpiryTime().before(cNow))
              {
                SessionVO svo = loadFullSession(session.getSessionId());

                if(svo == null)
                {
                  svo = cachedSessions.get(session.getSessionId());
                }

                if(svo != null)
                {
                  destroySession(svo);
                }
                else
                {
                  deleteFullSession(session.getSessionId());
                  WsServiceManagerFactory.getInstance().deleteSession(session.getSessionId());
                }
              }
            }
          }
        }
      }

    /**
     * Example: a sweep started at time T sets the mark to T; saves at T+30 min start nothing, and
     * the first save at or after T+60 min starts another sweep on its own thread, so saveSession
     * does not wait for it.
     */
    private static void deleteExpiredSessions()
    {
      /*
       * Start a background cleanup at most once an hour.
       */
      long now = System.currentTimeMillis();

      if(now >= lastExpiredSessionCleanup + ONE_HOUR)
      {
        new Thread(new DeleteExpiredSessions(), "DeleteExpiredSessions").start();
        lastExpiredSessionCleanup = now;
      }
    }

    /**
     * Runs the expiry sweep on the calling thread first, then loads the full session for each
     * remaining database record; records whose file cannot be read are deleted from disk and
     * database and left out of the list, which is empty when there are no records.
     */
    public static List<SessionVO> heavyLoadAllSessions()
    {
      new DeleteExpiredSessions().run();

      List<SessionVO> heavySessions = new ArrayList<SessionVO>();

      List<WsSession> sessions = WsServiceManagerFactory.getInstance().loadAllSessions();

      if(sessions != null)
      {
        for(WsSession session : sessions)
        {
          String sessionId = session.getSessionId();

          SessionVO svo = loadFullSession(sessionId);
          if(svo != null)
            heavySessions.add(svo);
          else
          {
            deleteFullSession(sessionId);
            WsServiceManagerFactory.getInstance().deleteSession(sessionId);
          }
        }
      }
      return heavySessions;
    }

    /**
     * Removes the session from disk, the in-memory cache and the database, all keyed by its unique
     * id.
     */
    public static void destroySession(SessionVO session)
    {
      String uniqueId = session.getUniqueId();
      deleteFullSession(uniqueId);
      cachedSessions.remove(uniqueId);
      WsServiceManagerFactory.getInstance().deleteSession(uniqueId);
    }

    /*
     * Deletes a session from the cached sessions hashtable
     */
    public static void removeCachedSession(String uniqueId)
    {
      /* Remove the cached session with the id specified (if it exists) */
      cachedSessions.remove(uniqueId);
    }

    /**
     * Only a session whose file loads is destroyed; for a missing or unreadable file the cache and
     * database are left unchanged.
     */
    public static void destroySessionById(String sessionId)
    {
      SessionVO toGo = loadFullSession(sessionId);
      if(toGo != null)
      {
        destroySession(toGo);
      }
    }

    /**
     * Reloads a session from storage by checking the database copy with the local cache version
     * and copying it to thread locations.
     */
    public static void saveSessionIdOnThread(String sessionId)
    {
      // Starts from a blank context, so earlier service details and entitlement settings on this
      // thread are discarded.
      clearThread();
      WebserviceContext ws = getFromThread();
      try
      {
        // The database record decides whether the cached copy may be used.
        WsSession sess = WsServiceManagerFactory.getInstance().loadSession(sessionId);
        ws._sessionId = sessionId;
        ws._session = cachedSessions.get(sessionId);
        if(ws._session != null)
        {
          // A cached copy is kept only when the record exists and both last-modified times are
          // equal; otherwise it is evicted and the session is read from its file, leaving _session
          // null if that fails too, so getCurrentSession later reports WSFW001.
          Calendar cachedLastMod = ws._session.getLastModified();
          Calendar sessionLastMod = (sess == null ? null : sess.getLastModified());

          /*
           * The session on record is missing or was modified after the one that was cached, so
           * the cached copy is invalid
           */
          if(sess == null || !cachedLastMod.equals(sessionLastMod))
          {
            cachedSessions.remove(sessionId);
            ws._session = null; /*
                                 * Because we removed it, force it to reattempt to load it in the
                                 * statement below.
                                 */
          }
        }
        if(ws._session == null)
        {
          ws._session = loadFullSession(ws._sessionId);
        }

      }
      catch(PersistenceException pe)
      {
        // drop any cached copy of the session
        SessionVO cached =  cachedSessions.get(sessionId);
        // A persistence failure evicts any cached copy and reports WSFW001 through AxisHelpers;
        // _sessionId stays null because loadSession failed before it was assigned.
        if (cached != null)
           cachedSessions.remove(sessionId);
        AxisHelpers.throwWSException("WSFW001", "Invalid session");
      }
    }

    /**
     * Turning the switch on makes getToolEntitlements fetch the list on first use; it must be set
     * after saveOnThread or clearThread, which reset it to false.
     */
    public static void saveUseToolEntitlements(boolean useToolEnt)
    {
      WebserviceContext ws = getFromThread();
      ws._useToolEntitlements = useToolEnt;
    }

    /**
     * Same rule as saveUseToolEntitlements, for getTicketEntitlements.
     */
    public static void saveUseTicketEntitlements(boolean useTicketEnt)
    {
      WebserviceContext ws = getFromThread();
      ws._useTicketEntitlements = useTicketEnt;
    }

    /**
     * Returns null if there is no context on the thread. Most callers should use
     * {@link WebserviceContext#getFromThread()} instead, as it fetches a fresh instance if none
     * exists on the thread, and therefore will never return null.
     */
    public static WebserviceContext getRawFromThread()
    {
      WebserviceContext ws = wsContext.get();
      return ws;
    }

    /**
     * Fails with WSFW001 when the thread context holds no session; WebServiceWrapper's local-call
     * teardown catches that case.
     */
    public static SessionVO getCurrentSession()
    {
      WebserviceContext ws = getFromThread();
      SessionVO session = ws.getSession();

      if(session == null)
        AxisHelpers.throwWSException("WSFW001", "Invalid session");

      return session;
    }

    /**
     * Returns a {@link User} based on the session in {@link WebserviceContext}. If
     * <code>required</code> is true, throws a {@link WebserviceException} if a valid user is
     * not found in the session. If <code>required</code> is false, returns null if a valid
     * user is not found.
     * 
     * @return the User in the session, or null
     * @throws WebserviceException
     */
    public static User getCurrentUser(boolean required)
    {

      // A missing session fails with WSFW001 before the try block, whatever required is; only a
      // bad user id or a failed load is governed by required, giving WSFW012 or a null user.
      User currentUser = null;
      SessionVO session = getCurrentSession();
      try
      {
        Id userId = Id.generateId(User.DATA_TYPE, session.getUserId());
        currentUser = UserDbLoader.Default.getInstance().loadById(userId);
      }
      catch(Exception e)
      {
        if(required)
        {
          AxisHelpers.throwWSException("WSFW012",
              "Method called requires a valid user in the current session", e);
        }

      }

      return currentUser;

    }

    /**
     * Returns the web service context. If nothing has initialized the web service context to
     * this point, a blank one is created and set into the thread local variable. 
     */
    public static WebserviceContext getFromThread()
    {
      // Creates and stores a blank context on first use, so callers never see null.
      WebserviceContext ws = wsContext.get();
      if(ws == null)
      {
        ws = new WebserviceContext(UNKNOWN, UNKNOWN, UNKNOWN, UNKNOWN);
        wsContext.set(ws);
      }
      return ws;
    }

    @Override
    public String toString()
    {

      return "["
          + (_transport.equals(UNKNOWN) ? "" : (_transport + ':'))
          + (_fromAddress.equals(UNKNOWN) ? "" : (_fromAddress + ':'))
          + _webservice
          + (_operation.equals(UNKNOWN) ? "" : ("." + _operation))
          + (_session == null ? "" : (_session.toString())) + "]";

    }

    public String getWebservice()
    {
      return _webservice;
    }

    public void setWebservice(String webservice)
    {
      _webservice = webservice;
    }

    public String getOperation()
    {
      return _operation;
    }

    public void setOperation(String operation)
    {
      _operation = operation;
    }

    public String getFromAddress()
    {
      return _fromAddress;
    }

    public void setFromAddress(String fromAddress)
    {
      _fromAddress = fromAddress;
    }

    /**
     * Null when the tool switch is off; otherwise the first call looks up the list for the
     * session's client vendor and program ids and later calls return that result, so a session
     * must be on the context by then.
     */
    public Entitlements getToolEntitlements()
    {
      if(_useToolEntitlements)
      {
        if(_toolEntitlementsSet)
        {
          return _toolEntitlements;
        }
        else
        {
          _toolEntitlements = WebserviceConfiguration.getToolEntitlements(
              _session.getClientVendorId(), _session.getClientProgramId());
          _toolEntitlementsSet = true;
          return _toolEntitlements;
        }
      }
      else
      {
        return null;
      }
    }

    /**
     * Same lazy pattern as getToolEntitlements, using the ticket switch and the ticket
     * entitlements lookup.
     */
    public Entitlements getTicketEntitlements()
    {
      if(_useTicketEntitlements)
      {
        if(_ticketEntitlementsSet)
        {
          return _ticketEntitlements;
        }
        else
        {
          _ticketEntitlements = WebserviceConfiguration.getTicketEntitlements(
              _session.getClientVendorId(), _session.getClientProgramId());
          _ticketEntitlementsSet = true;
          return _ticketEntitlements;
        }
      }
      else
      {
        return null;
      }
    }

    public String getTransport()
    {
      return _transport;
    }

    public String getSessionId()
    {
      return _sessionId;
    }

    public void setSessionId(String sessionId)
    {
      _sessionId = sessionId;
    }
  }
