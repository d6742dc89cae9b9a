/*
 * Property-name constants for DeploymentReminder, extending IdentifiableDef; queries use them to
 * name reminder properties, as the reminder DAO does with DEPLOYMENT_ID.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Persistence definitions for {@link blackboard.platform.deployment.DeploymentReminder}.
 */
public interface DeploymentReminderDef extends IdentifiableDef
{
  /**
   * Used as the equality criterion when loading the reminders of one deployment.
   */
  public static final String DEPLOYMENT_ID = "deploymentId";
  /**
   * The property that sendAutomaticReminders updates through setLastSent after each reminder it
   * processes.
   */
  public static final String LAST_SENT = "lastSent";
  public static final String MESSAGE = "message";
  public static final String REPEAT_ENABLED = "repeatEnabled";
  public static final String REPEAT_INTERVAL = "repeatInterval";
  public static final String REPEAT_INTERVAL_UNITS = "repeatIntervalUnits";
  public static final String SEND_COPY_TO_CREATOR = "sendCopyToCreator";
  public static final String SEND_TIME_ABSOLUTE = "sendTimeAbsolute";
  public static final String SEND_TIME_BASE = "sendTimeBase";
  public static final String SEND_TIME_RELATIVE = "sendTimeRelative";
  public static final String SEND_TIME_UNITS = "sendTimeUnits";
  public static final String SUBJECT = "subject";
  public static final String INSTRUMENT_LINK_MESSAGE = "instLinkMessage";
}
