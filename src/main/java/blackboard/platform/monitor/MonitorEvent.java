package blackboard.platform.monitor;

import blackboard.persist.Id;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.impl.MonitorOverride;
import blackboard.platform.session.BbSession;

import java.util.EventObject;

/**
 * A default implementation of an event propagated by a <code>Monitor</code> object.
 * It is also meant to serve as a base object which other implementations may 
 * extend.
 * <br><br>
 * Instances of this class automatically populate the <strong>timestamp</strong> and
 * <strong>thread-id</strong> fields, and the session and user data of the current
 * context when available.
 * 
 * @param <T> The type of <code>Monitor</code> that propagated this object
 */
public class MonitorEvent<T extends Monitor<?>> extends EventObject
{
	private final long _timestamp;
	private final long _threadId;
	
	private Id _userId;
	private String _userName;
	private int _sessionId;
	
	/**
	 * Default constructor; extracts contextual data when instance is created
	 * 
	 * @param monitor The monitor that is propagating this event
	 */
	public MonitorEvent(T monitor)
	{
		super(monitor);
		
		// Timestamp and thread id are taken in the constructor, so they describe the creating
		// thread at creation time, not when a listener handles the event.
		_timestamp = System.currentTimeMillis();
		_threadId = Thread.currentThread().getId();
		
		// The context lookup runs inside MonitorOverride.execute rather than directly in the
		// constructor.
		MonitorOverride.execute(new Runnable() {
      public void run() {
        try {
          // Without an initialized context service, or without a set context, the session fields
          // keep their defaults: session id 0, user id and user name null.
          if (BbServiceManager.isServiceInitialized(ContextManager.class.getName())) {
            ContextManager cm = ContextManagerFactory.getInstance();
            if (cm.isContextSet()) {
              BbSession session = cm.getContext().getSession();
              // A context with no session gives -1, Id.UNSET_ID and null, which differ from the
              // defaults above, so a caller can tell "no session" from "no context".
              _sessionId = session == null ? -1 : session.getBbSessionId();
              _userId = session == null ? Id.UNSET_ID : session.getUserId();
              _userName = session == null ? null : session.getUserName();
            }
          }
        } catch (Throwable t) {
          // Any failure while reading the context is logged at debug level and swallowed, so
          // building an event never throws from here; fields already set before the failure keep
          // their values.
          LogServiceFactory.getInstance().logDebug(t.getMessage(), t);
        }
      }
		});
	}
	
	/**
	 * @return The monitor associated with this event
	 */
	@SuppressWarnings("unchecked")
	public T getMonitor()
	{
		// Unchecked cast; it holds only because the constructor takes a T as the source.
		T result = (T)getSource();
		return result;
	}
	
	/**
	 * @return The timestamp (epoch) at which this object was instantiated
	 */
	public long getTimestamp()
	{
		return _timestamp;
	}
	
	/**
	 * @return The ID of the thread which instantiated this object
	 */
	public long getThreadId()
	{
		return _threadId;
	}

	/**
	 * @return The blackboard session ID for the calling user, if available
	 */
	public int getSessionId()
	{
		return _sessionId;
	}
	
	/**
	 * @return The user ID for the calling user who has triggered this event, 
	 * 			if available.
	 */
	public Id getUserId()
	{
		return _userId;
	}
	
	/**
	 * @return The username of the calling user who has triggered this event,
	 * 			if available.
	 */
	public String getUserName()
	{
		return _userName;
	}
}
