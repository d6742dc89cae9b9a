package blackboard.platform.tagging;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;

/**
 * A tag value shared by the records that are tagged with it (report definitions, reports and
 * discussion board messages link to it by its id).
 */
public class Tag extends AbstractIdentifiable
{
  /**
   * TagDbMap's id mapping uses this type.
   */
  public static final DataType DATA_TYPE = new DataType(Tag.class);

  private String _value;

  public Tag()
  {
    super();
  }

  /**
   * The value is what TagDbLoader looks tags up by.
   */
  public Tag(String value)
  {
    super();
    _value = value;
  }

  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    _value = value;
  }
}
