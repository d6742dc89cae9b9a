package blackboard.data.content.metadata;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * Descriptive metadata attached to a content item (under its "Metadata" attribute) and exported
 * with it.
 */
public class Metadata extends BbObject
{
  /**
   * Metadata adds no attributes of its own. Only its DataType sets it apart from other BbObjects.
   */
  public static final DataType DATA_TYPE = new DataType(Metadata.class);

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
