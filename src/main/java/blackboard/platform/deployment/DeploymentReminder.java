/*
 * Represents one reminder of a deployment as a row of deployment_reminder. Each field is bound to
 * a column through @Column and checked through validation annotations on its getter. Timing is
 * held as a relative offset with its units and base, or as an absolute time, plus optional repeat
 * settings and the time it was last sent. The DeployableReminder methods load the owning
 * deployment to get the sender, pass the message text through TextFormat, and always ask that
 * deployment contacts be notified.
 */
package blackboard.platform.deployment;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.deployment.service.impl.DeploymentException;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;
import blackboard.platform.validation.constraints.Range;
import blackboard.util.TextFormat;

import java.util.Calendar;

@Table("deployment_reminder")
public class DeploymentReminder extends AbstractIdentifiable implements Identifiable, DeployableReminder
{
  public static final DataType DATA_TYPE = new DataType(DeploymentReminder.class);

  @Column(value="deployment_pk1",def="deploymentId")
  @RefersTo(Deployment.class)
  private Id _deploymentId;

  @Column(value="send_time_relative", def="sendTimeRelative")
  private int _sendTimeRelative;

  @Column(value="send_time_absolute", def="sendTimeAbsolute")
  private Calendar _sendTimeAbsolute;
 
  @Column(value="send_time_units", def="sendTimeUnits")
  private TimeUnits _sendTimeUnits = TimeUnits.Hour;

  @Column(value="send_time_base", def="sendTimeBase")
  private TimeBase _sendTimeBase = TimeBase.AfterDeploymentStart;

  @Column(value="repeat_enabled", def="repeatEnabled")
  private boolean _repeatEnabled;

  /**
   * Boxed so it can be null, unlike _sendTimeRelative; no validation annotation applies to it or
   * to its units.
   */
  @Column(value="repeat_interval", def="repeatInterval")
  private Integer _repeatInterval;

  @Column(value="repeat_interval_units", def="repeatIntervalUnits")
  private TimeUnits _repeatIntervalUnits = TimeUnits.Hour;

  @Column(value="message", def="message", multiByte=true)
  private String _message;
  
  @Column(value="subject", def="subject", multiByte=true)
  private String _subject;

  @Column(value="instrument_link_msg", def="instLinkMessage", multiByte=true)
  private String _instLinkMesg;
  
  @Column(value="last_sent", def="lastSent")
  private Calendar _lastSent;
  
  @NotNull(bundle="data_validation",message="required")
  public Id getDeploymentId()
  {
    return _deploymentId;
  }
  
  public void setDeploymentId(Id deploymentId)
  {
    _deploymentId = deploymentId;
  }
  
  @Range(min=0.0,bundle="data_validation",message="range")
  public int getSendTimeRelative()
  {
    return _sendTimeRelative;
  }
  
  public void setSendTimeRelative(int sendTime)
  {
    _sendTimeRelative = sendTime;
  }
  
  public Calendar getSendTimeAbsolute()
  {
    return _sendTimeAbsolute;
  }
  
  public void setSendTimeAbsolute(Calendar sendTimeAbsolute)
  {
    _sendTimeAbsolute = sendTimeAbsolute;
  }
  
  @NotNull(bundle="data_validation",message="required")
  public TimeUnits getSendTimeUnits()
  {
    return _sendTimeUnits;
  }
  
  public void setSendTimeUnits(TimeUnits sendTimeUnits)
  {
    _sendTimeUnits = sendTimeUnits;
  }
  
  @NotNull(bundle="data_validation",message="required")
  public TimeBase getSendTimeBase()
  {
    return _sendTimeBase;
  }
  
  public void setSendTimeBase(TimeBase sendTimeBase)
  {
    _sendTimeBase = sendTimeBase;
  }
  
  public boolean isRepeatEnabled()
  {
    return _repeatEnabled;
  }
  
  public void setRepeatEnabled(boolean repeatEnabled)
  {
    _repeatEnabled = repeatEnabled;
  }

  public Integer getRepeatInterval()
  {
    return _repeatInterval;
  }

  public void setRepeatInterval(Integer repeatInterval)
  {
    _repeatInterval = repeatInterval;
  }

  public TimeUnits getRepeatIntervalUnits()
  {
    return _repeatIntervalUnits;
  }

  public void setRepeatIntervalUnits(TimeUnits repeatIntervalUnits)
  {
    _repeatIntervalUnits = repeatIntervalUnits;
  }

  @NotNull(bundle="data_validation",message="required")
  public String getMessage()
  {
    return _message;
  }
  
  public void setMessage(String message)
  {
    _message = message;
  }

  @Override
  @NotNull(bundle="data_validation",message="required")
  @Length(max=255,bundle="data_validation",message="maxlength")
  public String getSubject()
  {
    return _subject;
  }
  
  public void setSubject(String subject)
  {
    _subject = subject;
  }

  @Override
  @Length(max=255,bundle="data_validation",message="maxlength")
  public String getInstLinkMessage()
  {
    return _instLinkMesg;
  }
  
  public void setInstLinkMessage(String instLinkMesg)
  {
    _instLinkMesg = instLinkMesg;
  }

  public Calendar getLastSent()
  {
    return _lastSent;
  }
  
  public void setLastSent(Calendar lastSent)
  {
    _lastSent = lastSent;
  }

  /**
   * Loads the deployment on every call rather than caching it, so each call costs a lookup, and
   * any PersistenceException surfaces as DeploymentException.
   */
  @Override
  public String getFromAddress()
  {
    return getDeployment().getEmailFrom();
  }

  /**
   * Returns _message passed through TextFormat with the argument 2; getMessage still returns the
   * raw text.
   */
  @Override
  public String getFormattedMessage()
  {
    return TextFormat.format(_message, 2);
  }

  @Override
  public boolean isNotifyDeploymentContacts()
  {
    return true;
  }  

  /**
   * Wraps the checked PersistenceException in DeploymentException, which lets the interface
   * getters above call this without declaring checked exceptions.
   */
  private Deployment getDeployment()
  {
    try
    {
      return DeploymentDbLoader.Default.getInstance().loadById(_deploymentId);
    }
    catch(PersistenceException e)
    {
      throw new DeploymentException(e);
    }
  }

  /**
   * Codes pair with constants by position, so Hour is stored as H and Month as M; reordering
   * either list changes how stored rows are read.
   */
  @EnumValueMapping(values={"H", "D", "W", "M"})
  public static enum TimeUnits {Hour, Day, Week, Month}

  /**
   * Same positional pairing: AfterDeploymentStart is S, BeforeDeploymentEnd is E, AbsoluteTime is
   * A.
   */
  @EnumValueMapping(values={"S", "E", "A"})
  public static enum TimeBase {AfterDeploymentStart, BeforeDeploymentEnd, AbsoluteTime}
}
