/*
 * Holds one materialised recipient list as plain fields: the id of the definition it came from, a
 * name, a description, a timestamp and the recipients; nothing here loads or checks them.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.RecipientList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A materialised list of recipients made from a list definition at one time (its timestamp).
 */
public class RecipientListImpl extends AbstractIdentifiable implements RecipientList
{
  public static final DataType DATA_TYPE = new DataType(RecipientListImpl.class);

  private Id _parentListDefinitionId;
  private String _name;
  private String _description;
  private Calendar _timestamp;
  /**
   * Starts empty, so getRecipients returns a list before any set; the setter stores the list it is
   * given, null included, and the getter hands out that same list, so changes made through it
   * change this object.
   */
  private List<Recipient> _recipients = new ArrayList<Recipient>();

  public Id getParentListDefinitionId()
  {
    return _parentListDefinitionId;
  }

  public void setParentListDefinitionId(Id parentListDefinitionId)
  {
    _parentListDefinitionId = parentListDefinitionId;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public Calendar getTimestamp()
  {
    return _timestamp;
  }

  public void setTimestamp(Calendar timestamp)
  {
    _timestamp = timestamp;
  }

  public List<Recipient> getRecipients()
  {
    return _recipients;
  }

  public void setRecipients(List<Recipient> recipients)
  {
    _recipients = recipients;
  }
}
