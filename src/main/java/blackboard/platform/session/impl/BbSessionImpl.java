package blackboard.platform.session.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.SessionFileManager;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.GroupContext;
import blackboard.platform.session.RequestContext;
import blackboard.platform.session.UserContext;
import blackboard.util.resolver.Resolver;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementation of the BbSession interface.
 */
public class BbSessionImpl extends BbObject implements BbSession
{
  @SuppressWarnings("hiding")
  public static final DataType DATA_TYPE= new DataType(BbSessionImpl.class);

  public BbSessionImpl()
  {
    // setup database attribute mapping
    _bbAttributes.setId("id", Id.UNSET_ID);
    _bbAttributes.setString("IdHash", null);
    _bbAttributes.setString("IdSecureHash", null);
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setString("UserName", null);
    _bbAttributes.setCalendar("Timestamp", null);
    _bbAttributes.setString("BatchUid", null);
    _bbAttributes.setString("OneTimeToken", null);
    _bbAttributes.setString("Fingerprint", null);
    _bbAttributes.setBbObject("User", null);

    // The second key part of the user id defaults to 1, not unset.
    _bbAttributes.setInteger("UserIdPk2", 1);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.session.BbSession#getBbSessionId()
   */
  public int getBbSessionId()
  {
    // Casts the id to PkId, so this throws ClassCastException if the id is any other Id type.
    return ((PkId) _bbAttributes.getId("id")).getPk1();
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.session.BbSession#getBbSessionIdMd5()
   */
  public String getBbSessionIdMd5()
  {
    return _bbAttributes.getString("IdHash");
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.session.BbSession#getBbSecureSessionIdMd5()
   */
  public String getBbSecureSessionIdMd5()
  {
    return _bbAttributes.getString("IdSecureHash");
  }

  public String getFingerprint()
  {
    return _bbAttributes.getString("Fingerprint");
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#encodeSessionContext(java.lang.String)
   */
  public String encodeSessionContext(String url)
  {
    return Resolver.getDefaultResolver().resolve(url);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#encodeTemplateUrl(javax.servlet.http.HttpServletRequest, java.lang.String)
   */
  public String encodeTemplateUrl(HttpServletRequest request, String url)
  {
    return encodeSessionContext(url);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#encodeNavigationItemURL(javax.servlet.http.HttpServletRequest, java.lang.String)
   */
  public String encodeNavigationItemURL(HttpServletRequest request, String url)
  {
    return encodeSessionContext(url);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#getSessionDirectory()
   */
  public File getSessionDirectory() throws FileSystemException
  {
    // The same file manager is looked up for both the directory and the web directory, keyed by
    // this session's id.
    SessionFileManager sMgr = (SessionFileManager)FileSystemServiceFactory.getInstance().getFileManager(DATA_TYPE);
    File sessionDirectory = sMgr.getRootDirectory(getId());
    // The directory is created on first use; the return value of mkdirs is not checked, so a
    // failed creation still returns the File.
    if (!sessionDirectory.exists())
    {
      sessionDirectory.mkdirs();
    }
    return sessionDirectory;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#getWebSessionDirectory()
   */
  public String getWebSessionDirectory() throws FileSystemException
  {
    SessionFileManager sMgr = (SessionFileManager)FileSystemServiceFactory.getInstance().getFileManager(DATA_TYPE);
    return sMgr.getWebRootDirectory(getId());
  }

  // ***** Authenticated session API *****//

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#getUserId()
   */
  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#getUserName()
   */
  public String getUserName()
  {
    return _bbAttributes.getSafeString("UserName");
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#isAuthenticated()
   */
  public boolean isAuthenticated()
  {
    // A session counts as authenticated only once a user id has been set; getSafeId is used so
    // this check does not hit a null.
    return getUserId().isSet();
  }

  // ***** Context API *****//

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#lookupUserContext(javax.servlet.http.HttpServletRequest)
   */
  public UserContext lookupUserContext(HttpServletRequest request)
  {
    // All four context lookups return the same object and ignore the request; it is null until
    // setContext runs.
    return _context;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#lookupRequestContext(javax.servlet.http.HttpServletRequest)
   */
  public RequestContext lookupRequestContext(HttpServletRequest request)
  {
    return _context;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#lookupCourseContext(javax.servlet.http.HttpServletRequest)
   */
  public CourseContext lookupCourseContext(HttpServletRequest request)
  {
    return _context;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#lookupGroupContext(javax.servlet.http.HttpServletRequest)
   */
  public GroupContext lookupGroupContext(HttpServletRequest request)
  {
    return _context;
  }


  // ***** Global Key/Value API *****//

  private BbSessionManagerServiceImpl _sessionManager;

  // global key/value pairs, loaded lazily through the session manager
  private Map<String,String> _attributes;

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#getGlobalKey(java.lang.String)
   */
  public String getGlobalKey(String name) throws PersistenceException
  {
    // A NullPointerException is thrown if setSessionManager has not been called before this first
    // load.
    if(_attributes == null)
    {
      // PERF: Load the global keys the first time someone tries to use them for this session
      _attributes = _sessionManager.loadKeys(this);
    }

    return _attributes.get(name);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#setGlobalKey(java.lang.String, java.lang.String)
   */
  public void setGlobalKey(String name, String value) throws PersistenceException
  {
    if(_attributes == null)
    {
      // PERF: Load the global keys the first time someone tries to use them for this session
      _attributes = _sessionManager.loadKeys(this);
    }

    // The key is stored through the manager before the local map is updated, so if storeKey
    // throws, the map keeps its old value.
    _sessionManager.storeKey(name, value, this);
    _attributes.put(name, value);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#removeGlobalKey(java.lang.String)
   */
  public void removeGlobalKey(String name) throws PersistenceException
  {
    // Removal goes to the manager even when the keys were never loaded; the local map is touched
    // only once it exists.
    _sessionManager.removeKey(this, name);
    if(_attributes != null)
    {
      _attributes.remove(name);
    }
  }

  // **** Session attributes API *****//
  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#setAttribute(java.lang.String, java.lang.Object, blackboard.platform.session.BbSession.Scope)
   */
  public void setAttribute(String name, Object value, Scope scope)
  {
    // Not used at this time.
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#getAttribute(java.lang.String, blackboard.platform.session.BbSession.Scope)
   */
  public Object getAttribute(String name, Scope scope)
  {
    // Not used at this time.
    return null;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.session.BbSession#removeAttribute(java.lang.String, blackboard.platform.session.BbSession.Scope)
   */
  public Object removeAttribute(String name, Scope scope)
  {
    // Not used at this time.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public long getCreateTimeMillis()
  {
    // Not supported yet.
    return -1;
  }
  /**
   * Return the Calendar object from the _bbAttributes and convert it to milliseconds since the start of the Unix epoch.
   *
   * @return milliseconds since the start of the Unix epoch.
   */
  public long getLastAccessTimeMillis()
  {
    // -1 means no timestamp has been recorded, the same marker getCreateTimeMillis uses.
    long lastAccessTimeMillis = -1;
    Calendar cal = _bbAttributes.getCalendar("Timestamp");
    if(cal != null)
    {
      lastAccessTimeMillis = cal.getTimeInMillis();
    }
    return lastAccessTimeMillis;
  }


  /* ****** friend methods *********/

  /**
   * Sets the session manager used by this session.
   *
   * @param sessionManager The session manager for this session, allowing this session
   * to refer back to its parent.
   */
  void setSessionManager(BbSessionManagerServiceImpl sessionManager)
  {
    _sessionManager = sessionManager;
  }

  /**
   * Set the last accessed time.
   *
   * @param milliSeconds The last access time in milliseconds since the start of the Unix epoch
   */
  public void setLastAccessTimeMillis(long milliSeconds)
  {
    // Create a new Calendar object to contain the last access time
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(milliSeconds);
    _bbAttributes.setCalendar("Timestamp", cal);
  }



  private RequestContextImpl _context;

  /**
   * Sets the context the new session is associated with.
   *
   * @param ctx The session context for this session
   */
  void setContext(RequestContextImpl ctx)
  {
    // Links both ways: the context gets a back-reference to this session. A null ctx throws here
    // after _context has already been cleared.
    _context = ctx;
    _context.setBbSession(this);
  }
}
