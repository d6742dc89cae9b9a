/*
 * Persistent record of a web service session, mapped to the ws_sessions table by the class
 * annotation. Each field maps to the column named by its WsDef constant, and WsSessionDAO reads
 * rows back into it by session id. It holds no logic beyond getters and setters.
 */
package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.ws.impl.WsDef;

import java.util.Calendar;

@Table(value = "ws_sessions")
public class WsSession extends AbstractIdentifiable
{

  /**
   * Type key built from the class itself, so persistence code can identify WsSession records.
   */
  public static final DataType DATA_TYPE = new DataType(WsSession.class);

  @Column(value = WsDef.SESSION_ID, def = "session_id", multiByte = true)
  private String     sessionId;

  @Column(value = WsDef.LAST_MODIFIED, def = "last_modified")
  private Calendar   lastModified;

  @Column(value = WsDef.EXPIRY_TIME, def = "expiry_time")
  private Calendar   expiryTime;

  public String getSessionId()
  {
    return sessionId;
  }

  public void setSessionId(String sessionId)
  {
    this.sessionId = sessionId;
  }

  public Calendar getLastModified()
  {
    return lastModified;
  }

  public void setLastModified(Calendar lastModified)
  {
    this.lastModified = lastModified;
  }

  public Calendar getExpiryTime()
  {
    return expiryTime;
  }

  public void setExpiryTime(Calendar expiryTime)
  {
    this.expiryTime = expiryTime;
  }

}
