/*
 * Read-only view of a recipient list: its id, parent definition id, name, description, timestamp
 * and the recipients it holds.
 */
package blackboard.platform.listmanager;

import blackboard.persist.Id;

import java.util.Calendar;
import java.util.List;

/**
 * A list of recipients.
 */
public interface RecipientList
{
  public Id getId();

  public Id getParentListDefinitionId();

  public String getName();

  public String getDescription();

  public List<Recipient> getRecipients();
  
  public Calendar getTimestamp();

}
