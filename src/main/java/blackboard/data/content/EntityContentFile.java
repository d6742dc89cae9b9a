/*
 * File record attached to an entity such as a course or organization, holding the entity id, file
 * id, link type and external storage id in its attribute map. Its loader and persister are looked
 * up by name through the annotations. validate requires only the entity id. LinkType lists the two
 * link kinds and uses EMBEDDED_LINK as its default.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.LoaderKey;
import blackboard.persist.PersisterKey;

/**
 * File content attached to an entity such as a Course or Organization.
 */
@LoaderKey("EntityContentFileDbLoader")
@PersisterKey("EntityContentFileDbPersister")
public class EntityContentFile extends AbstractContentFile
{
  public static final DataType DATA_TYPE = new DataType(EntityContentFile.class);

  public EntityContentFile()
  {
    // Ids start unset and strings start null, so validate fails until setEntityId receives a set
    // id.
    _bbAttributes.setId("entityId", Id.UNSET_ID);
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
    _bbAttributes.setId("filePk1", Id.UNSET_ID);
    _bbAttributes.setString("linkType", (String) null);
    _bbAttributes.setString("xythosId", (String) null);
  }

  public Id getEntityId()
  {
    return _bbAttributes.getId("entityId");
  }

  public void setEntityId(Id iEntityId)
  {
    _bbAttributes.setId("entityId", iEntityId);
  }

  public Id getFileId()
  {
    return _bbAttributes.getId("filePk1");
  }

  public void setFileId(Id fileId)
  {
    _bbAttributes.setId("filePk1", fileId);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getXythosId()
  {
    return _bbAttributes.getSafeString("xythosId");
  }

  public void setXythosId(String strXythosId)
  {
    _bbAttributes.setString("xythosId", strXythosId);
  }

  public String getLinkType()
  {
    // The link type is kept as a plain string, not as a LinkType value.
    return _bbAttributes.getSafeString("linkType");
  }

  public void setLinkType(String strLinkType)
  {
    _bbAttributes.setString("linkType", strLinkType);
  }

  public void validate()
    throws ValidationException
  {
    // The entity id is the only required field here; all other attributes may remain unset.
    ValidationException ve = new ValidationException();

    if(!getEntityId().isSet())
    {
      ve.addWarning(new ValidationWarning("Required field not set.",
                                          "EntityId value must be set."));
    }

    if(ve.getWarnings().size() > 0)
    {
      throw ve;
    }

    return;
  }

  //
  // INNER CLASSES
  //
  public static final class LinkType extends BbEnum
  {
    private LinkType(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static final LinkType SAVE_AS_RO = new LinkType("SaveAsRO");
    public static final LinkType EMBEDDED_LINK = new LinkType("Embedded");
    /**
     * EMBEDDED_LINK, stored externally as "Embedded", is this enum's default.
     */
    public static final LinkType DEFAULT = (LinkType)defineDefault(EMBEDDED_LINK);


    public static LinkType[] getValues()
    {
      return (LinkType[])getValues(LinkType.class);
    }

    public static LinkType fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      // Resolves the external names "SaveAsRO" and "Embedded" back to constants and throws
      // IllegalArgumentException for any other string.
      return (LinkType)fromExternalString(externalString, LinkType.class);
    }

    private static final long serialVersionUID = 4624105800311531009L;
  }

}
