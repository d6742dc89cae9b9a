/*
 * Resolves, creates, authenticates and removes user sessions for HTTP requests, keeping them both
 * in BbSessionCache and in the sessions table. A request's session hash comes from a cookie, a
 * request parameter or the URL. The hash is looked up in the cache and then through SESSION_MAP,
 * may be checked against a request fingerprint, and is stored as a request attribute so later
 * calls in the same request reuse it. Every database statement goes through runQuery. serviceInit
 * must run before lookups because it sets the log, fingerprint helper and interval, and
 * serviceStartup must run before createSession because it sets the random source for hashes.
 */
package blackboard.platform.session.impl;

import blackboard.base.InitializationException;
import blackboard.data.BbObject;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.servlet.RequestSessionFilter;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Instance fields are assigned only in serviceInit and serviceStartup; per-request state lives in
 * request attributes.
 */
public class BbSessionManagerServiceImpl implements BbSessionManagerService {

    /**
     * Requested from SecureRandom in serviceStartup; if the platform does not provide it, a
     * default SecureRandom is used.
     */
    private static final String PRNG_ALGORITHM = "SHA1PRNG";

    /**
     * The configuration setting that controls the session access_time update.
     * <p>
     * Value is the minimum number of seconds between two access_time updates.
     * </p>
     */
    private static final String SESSION_ACCESS_TIME_MIN_UPDATE_INTERVAL = "bbconfig.session.access_time.minimum_update_interval";

    /**
     * Request parameter that may carry the session id.
     */
    public static final String BSESSION_MD5 = "bsession_md5";

    /**
     * When this header is "true" (any case), a request counts as secure even though its own scheme
     * is plain http, as when SSL ends at a proxy.
     */
    private static final String PROXY_SSL_HEADER = "BB-Proxy-SSL";

    /**
     * Request attribute holding the resolved session, so cookies, cache and database are consulted
     * at most once per request through getSession.
     */
    private static final String REQUEST_KEY = "bb-session-key";

    /**
     * Resolved through the configuration service; if that throws InitializationException, the
     * fingerprint helper is built without an address file.
     */
    private static final String FINGERPRINT_IP_FILTER_FILE = "config/bb-session-fingerprint-excluded-addresses.txt";

    /**
     * Source of the random seeds in generateSessionHash; while it is unset, createSession fails
     * inside its try and returns NullSession.INSTANCE.
     */
    private Random _random;

    private LogService _log;

    private SessionFingerprintHelper _fingerprintHelper;

    /**
     * Minimum gap in milliseconds between two stored access-time updates, read in seconds from
     * configuration and multiplied by 1000 in serviceInit.
     */
    private long _sessionAccessUpdateMinInterval;

    /**
     * The configured "session" log, which receives the fingerprint-change messages.
     */
    private Log _sessionFingerprintLog;

    /**
     * Session id meaning "no session": NullSession returns it, and getSession and safeGetSession
     * compare against it.
     */
    static final int NO_SESSION = -1;

    public BbSessionManagerServiceImpl()
    {
    }

    /**
     * Always returns a session object: any exception while loading or checking yields
     * NullSession.INSTANCE. Whatever is chosen is stored on the request, so a failed lookup is not
     * retried within the same request unless setSession replaces it.
     */
    public BbSession getSession(HttpServletRequest request)
    {
        // Look for a previously resolved session in this request.
        BbSession session = (BbSession) request.getAttribute(REQUEST_KEY);

        // A NullSession stored earlier also returns here.
        if (session != null) {
            return session;
        }

        try {
            session = loadSession(request);
            // On a fingerprint mismatch the details go to the session log, and the configured
            // action decides between keeping the session and dropping it.
            if (_fingerprintHelper.shouldFingerprintSession(session)) {
                String fingerprint = _fingerprintHelper.constructFingerprint(request);
                if (!_fingerprintHelper.validFingerprint(session, fingerprint)) {
                    SessionFingerprintHelper.Action action =
                            _fingerprintHelper.getFingerprintActionSetting();
                    StringBuilder logMsg = new StringBuilder("Session fingerprint changed. ");
                    logMsg.append("sessionId = ").append(session.getBbSessionId());
                    logMsg.append(", sessionIdMd5 = ").append(session.getBbSessionIdMd5());
                    logMsg.append(", userName = ").append(session.getUserName());
                    logMsg.append(", userPk1 = ").append(session.getUserId().toExternalString());
                    logMsg.append(", ip = ").append(request.getRemoteAddr());
                    logMsg.append(", userAgent = \"").append(request.getHeader("User-Agent"));
                    logMsg.append("\"");
                    _sessionFingerprintLog.logInfo(logMsg.toString());
                    switch (action) {
                        // Accepts the new fingerprint and writes it to the row. The cache entry is
                        // flushed even if the update fails, so the next lookup rereads the
                        // database.
                        case log:
                            ((BbSessionImpl) session).getBbAttributes()
                                    .setString("Fingerprint", fingerprint);
                            UpdateQuery updateQuery = new UpdateQuery(SESSION_MAP, session);
                            try {
                                runQuery(updateQuery);
                            } finally {
                                BbSessionCache.getInstance().flush((BbSessionImpl) session);
                            }
                            break;
                        // The request continues without a session, but the session row is not
                        // deleted here.
                        case logAndInvalidate:
                            session = NullSession.INSTANCE;
                            break;
                    }
                }
            }
            // Only real sessions get the manager and a fresh RequestContextImpl. This happens on
            // the first lookup in each request, including for sessions taken from the cache.
            if (session.getBbSessionId() != NO_SESSION) {
                ((BbSessionImpl) session).setSessionManager(this);
                ((BbSessionImpl) session).setContext(new RequestContextImpl());
            }
        } catch (Exception e) {
            _log.logInfo("Error loading session", e);
            session = NullSession.INSTANCE;
        }
        setSession(request, session);
        return session;
    }

    /**
     * True only when SSL login is configured and either the scheme is https or the proxy header
     * says "true". The result chooses the secure cookie and the secured hash column.
     */
    private boolean isSSLSession(HttpServletRequest request)
    {
        return UrlUtil.isLoginSSL() &&
                    ("https".equalsIgnoreCase(request.getScheme()) ||
                        "true".equalsIgnoreCase(request.getHeader(PROXY_SSL_HEADER)));
    }

    public void setSession(HttpServletRequest request, BbSession session)
    {
        request.setAttribute(REQUEST_KEY, session);
    }

    /**
     * Unlike getSession, this creates a new session, with cookies, when none resolved, and stores
     * it on the request so later getSession calls return it. It can still return NullSession if
     * creation fails.
     */
    public BbSession safeGetSession(HttpServletRequest request,
                                    HttpServletResponse response)
    {
        BbSession session = getSession(request);

        if (session.getBbSessionId() == NO_SESSION) {
            session = createSession(request, response);
            setSession(request, session);
        }
        return session;
    }

    /**
     * Loads every row of the sessions table; on any error it logs a warning and returns an empty
     * list, never null.
     */
    public List<BbSession> getActiveSessionList()
    {
        List<BbSession> list = null;
        try {
            SimpleSelectQuery query = new SimpleSelectQuery(SESSION_MAP);
            runQuery(query);
            list = new QueryLoader<BbSession>().getResults(query);
        } catch (Exception e) {
            _log.logWarning("", e);
            list = new ArrayList<BbSession>();
        }

        return list;
    }

    /**
     * Builds on createSession(): when fingerprinting is enabled it stores the request fingerprint
     * with an extra update and returns NullSession if that update fails. It then sets the cookies.
     * It does not store the session on the request; safeGetSession does that.
     */
    public BbSession createSession(HttpServletRequest request, HttpServletResponse response)
    {
        BbSession session = createSession();

        if (_fingerprintHelper.isFingerprintingEnabled()) {
            try {
                String fingerprint = _fingerprintHelper.constructFingerprint(request);
                ((BbSessionImpl) session).getBbAttributes().setString("Fingerprint", fingerprint);
                UpdateQuery updateQuery = new UpdateQuery(SESSION_MAP, session);
                runQuery(updateQuery);
            } catch (PersistenceException e) {
                _log.logInfo("Could not create session. Return NullSession.INSTANCE", e);
                return NullSession.INSTANCE;
            }
        }

        // The false argument builds the plain session cookie from the plain hash.
        response.addCookie(RequestSessionFilter.buildSessionCookie(
                                    session.getBbSessionIdMd5(), false));

        // The secure cookie carries the separate secure hash, which findSessionHash reads for SSL
        // requests.
        if (UrlUtil.isLoginSSL())
            response.addCookie(RequestSessionFilter.buildSessionCookie(
                                        session.getBbSecureSessionIdMd5(), true));

        // Exposes the new numeric id to the rest of the request as a string.
        request.setAttribute("int-session-id", String.valueOf(session.getBbSessionId()));

        return session;
    }

    /**
     * Two round trips are needed: the insert returns the id (an output of SESSION_MAP), and the
     * hashes derived from the session id are then written by an update. Any exception is logged
     * and yields NullSession.INSTANCE.
     */
    public BbSession createSession()
    {
        BbSessionImpl session = null;

        try {
            // Insert a new session row.
            session = new BbSessionImpl();
            session.setSessionManager(this);
            InsertProcedureQuery insertQuery = new InsertProcedureQuery(SESSION_MAP, session);
            runQuery(insertQuery);

            // Now generate the hashes and store them in the session.
            // These hashes are used for resolving it always from now on.
            String hash = generateSessionHash(session);
            session.getBbAttributes().setString("IdHash", hash);
            // A second call draws a new random seed, so the secure hash is independent of the
            // plain one.
            hash = generateSessionHash(session);
            session.getBbAttributes().setString("IdSecureHash", hash);

            UpdateQuery updateQuery = new UpdateQuery(SESSION_MAP, session);
            runQuery(updateQuery);
            return session;
        } catch (Exception e) {
            _log.logInfo("Could not create session. Return NullSession.INSTANCE", e);
            return NullSession.INSTANCE;
        }
    }

    /**
     * Deletes the row through the sessions_rm procedure. Errors are logged and not thrown, so
     * callers cannot tell whether the delete happened.
     */
    public void removeSession(BbSession session)
    {
        try {
            RemoveSessionQuery query = new RemoveSessionQuery(session);
            runQuery(query);
            if (session instanceof BbSessionImpl) {
                // The cached copy is flushed by id too, under every hash it holds: the caller's
                // copy may lack one (the invalidation task loads the plain hash only).
                BbSessionCache.getInstance().flushById(((BbSessionImpl) session).getId());
                BbSessionCache.getInstance().flush((BbSessionImpl) session);
            }
        } catch (Exception e) {
            _log.logWarning("Could not delete session: " + String.valueOf(session.getBbSessionId()), e);
        }
    }

    private BbSessionImpl loadSession(HttpServletRequest request)
            throws BbServiceException, PersistenceException
    {
        boolean secured = isSSLSession(request);
        // findSessionHash throws when no id is present, and getSession's catch turns that into
        // NullSession.
        return loadSession(findSessionHash(request, secured), secured);
    }

    /**
     * Returns null when neither the cache nor the table has the hash. Only a database hit loads
     * the user, updates the access time and caches the result, so cache hits never touch the
     * timestamp. A user load failure escapes as PersistenceRuntimeException.
     */
    public BbSessionImpl loadSession(String hash, boolean secured)
            throws PersistenceException
    {
        BbSessionCache cache = BbSessionCache.getInstance();
        // Secured lookups use only the secure hash, so a plain hash never resolves an SSL request.
        BbSessionImpl session = secured ? cache.getBySecureMd5(hash) : cache.getByMd5(hash);

        // Session wasn't in the cache. So read it from db
        if (session == null) {
            SimpleSelectQuery query = new SimpleSelectQuery(SESSION_MAP);
            query.addWhere(secured ? "IdSecureHash" : "IdHash", hash);
            BbSessionManagerServiceImpl.this.runQuery(query);
            session = (BbSessionImpl) query.getResult();
            if (session != null) {
                loadUser(session);
                updateSessionAccessTime(session);
                session.setSessionManager(this); // make sure reference is set appropriately
                // The put comes after updateSessionAccessTime because its finally block flushes
                // this session from the cache; reversing the order would remove the fresh entry
                // again.
                cache.put(session);
            }
        }
        return session;
    }

    /**
     * The hash input is the decimal session id followed by the decimal seed; for example, id 42
     * and seed -7 give "42-7". The seed is kept nowhere, so a hash can only be found again through
     * the stored attribute or column.
     */
    private String generateSessionHash(BbSession session)
    {
        long seed = _random.nextLong();
        String raw = String.valueOf(session.getBbSessionId()) + String.valueOf(seed);
        String hash = SecurityUtil.getHashValue(raw);
        return hash;
    }

    /**
     * Lookup order: the session cookie for the given security level; then, for non-secured
     * requests only, the bsession_md5 parameter and the id embedded in the request URI. Secured
     * requests accept only the cookie.
     */
    private String findSessionHash(HttpServletRequest req, boolean secured) throws BbServiceException
    {
        // First, look for cookies.
        Cookie sessionCookie = RequestSessionFilter.getSessionCookie(req, secured);

        if (null != sessionCookie) {
            return sessionCookie.getValue();
        }

        // Second, look up the session in the request and its URL.
        if (!secured) {
            String sessionId = req.getParameter(BSESSION_MD5);

            // An empty parameter counts as absent, so the URI is tried next.
            if (sessionId != null && sessionId.length() > 0) {
                return sessionId;
            }

            sessionId = UrlUtil.getEmbeddedSessionId(req.getRequestURI());

            if (StringUtil.notEmpty(sessionId)) {
                return sessionId;
            }
        }

        // Finally, throw an exception.
        throw new BbServiceException("Session id not found.");
    }

    /**
     * A missing or non-numeric property makes parseLong throw, and the default of 300 seconds is
     * used. A property of "60" gives 60000 ms after the multiplication below.
     */
    public void serviceInit(ConfigurationService config)
    {
        _log = LogServiceFactory.getInstance();
        _sessionFingerprintLog = _log.getConfiguredLog("session");

        try {
            _fingerprintHelper = new SessionFingerprintHelper(
                    config.resolveFile(FINGERPRINT_IP_FILTER_FILE, true));
        } catch (InitializationException e) {
            _fingerprintHelper = new SessionFingerprintHelper();
        }

        try {
            _sessionAccessUpdateMinInterval = Long.parseLong(config.getBbProperty(SESSION_ACCESS_TIME_MIN_UPDATE_INTERVAL));
        } catch (Exception e) {
            _sessionAccessUpdateMinInterval = 300; // 5 minutes
        }

        // Applies to the parsed value and the default alike, so the default becomes 300000 ms.
        _sessionAccessUpdateMinInterval *= 1000;
    }

    public Class<?> getServiceInterface()
    {
        return BbSessionManagerService.class;
    }

    public void serviceShutdown()
    {
    }

    /**
     * getInstance throws if the named algorithm is unavailable, and the default SecureRandom
     * constructor is the fallback.
     */
    public void serviceStartup()
    {
        try {
            _random = SecureRandom.getInstance(PRNG_ALGORITHM);
        } catch (Exception e) {
            _random = new SecureRandom();
        }
    }

    /**
     * Inserts one name/value row tied to the session id. The primary key is an output of
     * SESSION_IND_CR_MAP. Existing rows with the same name are not checked. Failures are logged
     * and rethrown as PersistenceException.
     */
    void storeKey(String name, String value, BbSessionImpl session) throws PersistenceException
    {
        try {
            SessionKey key = new SessionKey(name, value, session);
            InsertProcedureQuery query = new InsertProcedureQuery(SESSION_IND_CR_MAP, key);

            runQuery(query);
        } catch (Exception e) {
            _log.logError("Could not store key for session.", e);
            throw new PersistenceException("Could not store key for session.", e);
        }
    }

    /**
     * A PersistenceException passes through unchanged, while any other exception is wrapped with
     * the key name and session id in its message.
     */
    public void removeKey(BbSessionImpl session, String name) throws PersistenceException
    {
        try {
            RemoveSessionKeysQuery query = new RemoveSessionKeysQuery(session, name);
            runQuery(query);
        } catch (PersistenceException e) {
            throw e;
        } catch (Exception e) {
            throw new PersistenceException("Could not delete session key "
                                        + name
                                        + " for session "
                                        + String.valueOf(session.getBbSessionId()),
                                       e);
        }
    }

    /**
     * Calls the same procedure as removeKey but with a null name parameter; errors are logged and
     * not thrown.
     */
    public void removeAllKeys(BbSessionImpl session)
    {
        try {
            RemoveSessionKeysQuery query = new RemoveSessionKeysQuery(session);
            runQuery(query);
        } catch (Exception e) {
            _log.logError("Could not delete session keys for session " + String.valueOf(session.getBbSessionId()), e);
        }
    }

    /**
     * Builds a name-to-value map from all session_inds rows referencing this session. If several
     * rows share a name, the one read last wins. No rows give an empty map.
     */
    @SuppressWarnings("unchecked")
    Map<String, String> loadKeys(BbSessionImpl session) throws PersistenceException
    {
        try {
            Map<String, String> map = new HashMap<String, String>();
            SimpleSelectQuery query = new SimpleSelectQuery(SESSION_IND_MAP);
            query.addWhere("SessionRef", session.getId());
            runQuery(query);
            List<SessionKey> keys = query.getResults();
            for (SessionKey element : keys) {
                map.put(element.getBbAttributes().getString("SessionInd"), element.getBbAttributes().getString("SessionVal"));
            }

            return map;
        } catch (Exception e) {
            _log.logError("Could not store key for session.", e);
            throw new PersistenceException("Could not store key for session.", e);
        }
    }

    /**
     * Non-BbSessionImpl sessions such as NullSession are ignored. The User object is not attached
     * here: updateSession flushes the cache entry, so the next loadSession reads the row and
     * loadUser attaches it.
     */
    public void authenticateSession(User user, BbSession session)
    {
        if (!(session instanceof BbSessionImpl))
            return;

        BbSessionImpl sessionImpl = (BbSessionImpl) session;

        sessionImpl.getBbAttributes().setString("BatchUid", user.getBatchUid());
        sessionImpl.getBbAttributes().setString("UserName", user.getUserName());
        sessionImpl.getBbAttributes().setId("UserId", user.getId());
        // The user id's second key part is always written as 1.
        sessionImpl.getBbAttributes().setInteger("UserIdPk2", 1);
        updateSession(sessionImpl);
    }

    /**
     * Clears the user fields but keeps the row and both hashes, so the same cookie still resolves,
     * now to an anonymous session. Stored keys are deleted afterwards.
     */
    public void logoutSession(BbSession session)
    {
        if (!(session instanceof BbSessionImpl))
            return;

        BbSessionImpl sessionImpl = (BbSessionImpl) session;

        sessionImpl.getBbAttributes().setString("BatchUid", null);
        sessionImpl.getBbAttributes().setString("UserName", null);
        sessionImpl.getBbAttributes().setId("UserId", Id.UNSET_ID);

        updateSession(sessionImpl);

        //
        // Clean up
        // --------
        removeAllKeys(sessionImpl);
    }

    /**
     * Writes the session through SESSION_MAP and swallows any error. The cache entry is flushed in
     * every case, so the next lookup rereads the database.
     */
    private void updateSession(BbSessionImpl session)
    {
        try {
            UpdateQuery updateQuery = new UpdateQuery(SESSION_MAP, session);
            runQuery(updateQuery);
        } catch (Exception e) {
            e.printStackTrace();
            _log.logError("Could not update session.", e);
        } finally {
            BbSessionCache.getInstance().flush(session);
        }
    }

    //
    // ----------------------------------------------------------------------------
    // Update minimal timestamp data about the session
    // ----------------------------------------------------------------------------
    private void updateSessionAccessTime(BbSessionImpl session)
    {
        // The timestamp is written only when strictly more than the interval has passed. With
        // 300000 ms, a last access at 1,000,000 and now 1,200,000 gives 200,000, so nothing is
        // written; at 1,400,000 the gap is 400,000 and the write happens.
        long lastAccessTime = session.getLastAccessTimeMillis();
        long currentTime = new Date().getTime();

        if (_sessionAccessUpdateMinInterval < (currentTime - lastAccessTime)) {
            session.setLastAccessTimeMillis(currentTime);

            try {
                // SESSION_TIMESTAMP_MAP maps only id and timestamp, so this update touches no user
                // or hash column.
                runQuery(new UpdateQuery(SESSION_TIMESTAMP_MAP, session));
            } catch (Exception e) {
                // The in-memory time is restored on failure, so the next database load tries the
                // update again.
                session.setLastAccessTimeMillis(lastAccessTime);
                _log.logError("Error updating sessions.timestamp", e);
            } finally {
                BbSessionCache.getInstance().flush(session);
            }
        }
    }

    /**
     * Attaches the User under "User" only when the session has a set user id, so anonymous
     * sessions carry none. A load failure becomes an unchecked PersistenceRuntimeException.
     */
    private void loadUser(BbSessionImpl session)
    {
        if (session != null) {
            Id userId = session.getUserId();

            if (userId != null && userId.isSet()) {
                User u;
                try {
                    u = UserDbLoader.Default.getInstance().loadById(session.getUserId());
                } catch (PersistenceException e) {
                    throw new PersistenceRuntimeException(e);
                }

                session.getBbAttributes().setBbObject("User", u);
            }
        }
    }

    /**
     * One row of session_inds: a key name and value linked to a session through SessionRef.
     */
    public static class SessionKey extends BbObject
    {
        public static final DataType DATA_TYPE = new DataType(SessionKey.class);

        public DataType getDataType()
        {
            // Built from the runtime class, unlike the static DATA_TYPE.
            return new DataType(this.getClass());
        }

        public SessionKey()
        {
            _bbAttributes.setString("SessionInd", null);
            _bbAttributes.setString("SessionVal", null);
            _bbAttributes.setId("SessionRef", Id.UNSET_ID);
        }

        public SessionKey(String name, String value, BbSessionImpl session)
        {
            _bbAttributes.setString("SessionInd", name);
            _bbAttributes.setString("SessionVal", value);
            _bbAttributes.setId("SessionRef", session.getId());
        }
    }

    /**
     * Runs the query through AccessController.doPrivileged. Checked exceptions arrive wrapped in
     * PrivilegedActionException and are rethrown as PersistenceException with the original cause,
     * while unchecked exceptions propagate unwrapped.
     */
    private void runQuery(final Query query) throws PersistenceException
    {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
            {
                public Object run() throws Exception
                {
                    BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
                    bbpm.runDbQuery(query);
                    return null;
                }

            });
        } catch (PrivilegedActionException e) {
            throw new PersistenceException(e.getCause());
        }
    }

    /**
     * Parameter 1 is the key name (null from removeAllKeys) and parameter 2 is the integer session
     * id, in the order of _paramList.
     */
    private static class RemoveSessionKeysQuery extends StoredProcedureQuery {
        static String[] _paramList = { "ind_name", "sesn_session_id" };

        BbSessionImpl _session;
        String _name;

        public RemoveSessionKeysQuery(BbSessionImpl session)
        {
            this(session, null);
        }

        public RemoveSessionKeysQuery(BbSessionImpl session, String name)
        {
            super("session_inds_rm", _paramList);
            _session = session;
            _name = name;
        }

        protected void marshallParams(CallableStatement stmt) throws SQLException
        {
            DbUtil.setString(stmt, 1, _name);
            DbUtil.setInteger(stmt, 2, _session.getBbSessionId());
        }
    }

    /**
     * Passes the integer session id as the only parameter of sessions_rm.
     */
    private static class RemoveSessionQuery extends StoredProcedureQuery {
        static String[] _paramList = { "p1" };

        BbSession _session;

        public RemoveSessionQuery(BbSession session)
        {
            super("sessions_rm", _paramList);
            _session = session;
        }

        protected void marshallParams(CallableStatement stmt) throws SQLException
        {
            DbUtil.setInteger(stmt, 1, _session.getBbSessionId());
        }
    }

    /**
     * A second mapping of the sessions table limited to id and timestamp, used only by
     * updateSessionAccessTime.
     */
    static DbObjectMap SESSION_TIMESTAMP_MAP = new DbBbObjectMap(BbSessionImpl.class, "sessions");
    /**
     * The full sessions mapping used for inserts, selects and updates of BbSessionImpl.
     */
    static DbObjectMap SESSION_MAP = new DbBbObjectMap(BbSessionImpl.class, "sessions");
    static DbObjectMap SESSION_IND_MAP;
    static DbObjectMap SESSION_IND_CR_MAP;

    static {
        SESSION_TIMESTAMP_MAP.addMapping(
            new DbIdMapping(
                "id",
                BbSessionImpl.DATA_TYPE,
                "session_id",
                DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE,
                true
            )
        );

        SESSION_TIMESTAMP_MAP.addMapping(
            new DbCalendarMapping(
                "Timestamp",
                "timestamp",
                DbMapping.Use.NONE,
                DbMapping.Use.INPUT,
                false
            )
        );

        SESSION_MAP.addMapping(
            new DbIdMapping(
                "id",
                BbSessionImpl.DATA_TYPE,
                "session_id",
                DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE,
                true
            )
        );

        // The UserName attribute maps to the user_id column.
        SESSION_MAP.addMapping(
            new DbStringMapping(
                "UserName",
                "user_id",
                DbMapping.Use.NONE,
                DbMapping.Use.INPUT,
                false,
                true
            )
        );

        // loadSession filters on this attribute for plain lookups.
        SESSION_MAP.addMapping(
            new DbStringMapping(
                "IdHash",
                "md5",
                DbMapping.Use.NONE,
                DbMapping.Use.INPUT,
                false
            )
        );

        // loadSession filters on this attribute for secured lookups.
        SESSION_MAP.addMapping(
            new DbStringMapping(
                "IdSecureHash",
                "secured_md5",
                DbMapping.Use.NONE,
                DbMapping.Use.INPUT,
                false
            )
        );

        SESSION_MAP.addMapping(
            new DbStringMapping(
                "BatchUid",
                "batch_uid",
                DbMapping.Use.NONE,
                DbMapping.Use.INPUT,
                false,
                true
            )
        );

        // Timestamp has NONE in both use positions here, whereas SESSION_TIMESTAMP_MAP has INPUT
        // in the second.
        SESSION_MAP.addMapping(
            new DbCalendarMapping(
                "Timestamp",
                "timestamp",
                DbMapping.Use.NONE,
                DbMapping.Use.NONE,
                false
            )
        );

        SESSION_MAP.addMapping(
            new DbStringMapping(
                "OneTimeToken",
                "one_time_token",
                DbMapping.Use.NONE,
                DbMapping.Use.INPUT,
                false
            )
        );

        SESSION_MAP.addMapping(
            new DbIdMapping(
                "UserId",
                User.DATA_TYPE,
                "user_id_pk1",
                DbMapping.Use.NONE,
                DbMapping.Use.INPUT,
                false
            )
        );

        // authenticateSession sets this to 1.
        SESSION_MAP.addMapping(
            new DbIntegerMapping(
                "UserIdPk2",
                "user_id_sos_id_pk2",
                DbMapping.Use.NONE,
                DbMapping.Use.INPUT,
                false
            )
        );

        // Written by createSession and by the "log" fingerprint action in getSession.
        SESSION_MAP.addMapping(
            new DbStringMapping(
                "Fingerprint",
                "fingerprint",
                DbMapping.Use.NONE,
                DbMapping.Use.INPUT,
                false
            )
        );

        //
        // ----------------------------------------------------------------------------
        //
        SESSION_IND_MAP = new DbBbObjectMap(SessionKey.class, "session_inds");

        // SESSION_IND_MAP has no id mapping and serves the select in loadKeys.
        SESSION_IND_MAP.addMapping(
            new DbStringMapping(
                "SessionInd",
                "ind_name",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
            )
        );

        SESSION_IND_MAP.addMapping(
            new DbStringMapping(
                "SessionVal",
                "ind_value",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false,
                true
            )
        );

        SESSION_IND_MAP.addMapping(
            new DbIdMapping(
                "SessionRef",
                BbSessionImpl.DATA_TYPE,
                "sesn_session_id",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
            )
        );

        //
        // ----------------------------------------------------------------------------
        //
        SESSION_IND_CR_MAP = new DbBbObjectMap(SessionKey.class, "session_inds");

        // Only SESSION_IND_CR_MAP maps pk1, as an output, and storeKey inserts through it.
        SESSION_IND_CR_MAP.addMapping(
            new DbIdMapping(
                "id",
                SessionKey.DATA_TYPE,
                "pk1",
                DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE,
                false
            )
        );

        SESSION_IND_CR_MAP.addMapping(
            new DbStringMapping(
                "SessionInd",
                "ind_name",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
            )
        );

        SESSION_IND_CR_MAP.addMapping(
            new DbStringMapping(
                "SessionVal",
                "ind_value",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false,
                true
            )
        );

        SESSION_IND_CR_MAP.addMapping(
            new DbIdMapping(
                "SessionRef",
                BbSessionImpl.DATA_TYPE,
                "sesn_session_id",
                DbMapping.Use.INPUT,
                DbMapping.Use.INPUT,
                false
            )
        );
    }
}
