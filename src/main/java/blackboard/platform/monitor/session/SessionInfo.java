package blackboard.platform.monitor.session;

import blackboard.persist.Id;

/**
 * Read-only view of a session; login and access times are epoch milliseconds.
 */
public interface SessionInfo
{
    /**
     * Get the id of this session.
     */
    public int getSessionId();

    /**
     * Get the user associated with this session, if it
     * is authenticated.
     */
    public Id getUserId();

    /**
     * Get the name of the user associated with this session, if it
     * is authenticated.
     */
    public String getUserName();

    /**
     * Return true if this session is a client session authenticated
     * for a user.
     */
    public boolean isAuthenticated();

    /**
     * Get the time when this session was created, which is generally
     * the time when the user logged in.
     */
    public long getLoginTime();

    /**
     * Get the last time the session was accessed.
     */
    public long getLastAccessTime();
}
