package blackboard.platform.forms;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Ties an entity (by its id as a string, so any entity type fits) to the form used for it.
 */
public class FormAssociation extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(FormAssociation.class);

  public static final String ENTITY_ID = "entityId";
  public static final String FORM_ID = "formId";

  public FormAssociation()
  {
    // A string, not an Id, so that the key of any entity type fits.
    _bbAttributes.setString(ENTITY_ID, null);
    // Stays unset until the association is tied to a form.
    _bbAttributes.setId(FORM_ID, Id.UNSET_ID);
  }

  public String getEntityId()
  {
    return _bbAttributes.getString(ENTITY_ID);
  }

  public void setEntityId(String entityId)
  {
    _bbAttributes.setString(ENTITY_ID, entityId);
  }

  public Id getFormId()
  {
    return _bbAttributes.getSafeId(FORM_ID);
  }

  public void setFormId(Id formId)
  {
    _bbAttributes.setId(FORM_ID, formId);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
