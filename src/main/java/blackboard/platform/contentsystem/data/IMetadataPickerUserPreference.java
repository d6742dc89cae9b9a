package blackboard.platform.contentsystem.data;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * Represents a row in the MetadataPickerUserPreference table.
 */
public interface IMetadataPickerUserPreference extends Identifiable
{
  /**
   * Represents the formats supported for rendering metadata.
   * 
   */
  @EnumValueMapping(values = { "CS", "TB" })
  public static enum FormatType
  {
    CONDENSED, TABULAR
  };
  
  /**
   * @return the InSynch flag
   */
  public boolean getInSynch();

  /**
   * @param inSynch
   *          the InSynch flag
   */
  public void setInSynch(boolean inSynch);

  /**
   * @return the metadata format type
   */
  public FormatType getMetadataFormat();

  /**
   * Sets how metadata is rendered, using the format codes above.
   */
  public void setMetadataFormat(FormatType metadataFormat);

  /**
   * @return the association or content collection id
   */
  public Id getAssociationId();

  /**
   * @param id
   *          the association or content collection id
   */
  public void setAssociationId(Id id);

}
