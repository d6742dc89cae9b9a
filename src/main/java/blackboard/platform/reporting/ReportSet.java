package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;
import blackboard.platform.validation.constraints.Size;

/**
 * A named set of report definitions.
 */
@Table("report_set")
public class ReportSet extends AbstractIdentifiable
{
  /**
   * Report set data type.
   */
  public static final DataType DATA_TYPE = new DataType(ReportSet.class);

  /**
   * Name. See {@link ReportSet#getName()}.
   */
  @Column(value = "name", def = "name", multiByte = true)
  private String _name;


  /**
   * Owner. See {@link ReportSet#getOwner()}.
   */
  @Column(value = "owner", def = "owner", multiByte = true)
  private String _owner;

  /**
   * Returns the name of the report definition set.
   *
   * @return the name of the report definition set
   */
  @NotNull(message = "set.name.required")
  @NotEmpty(message = "set.name.required")
  @Size(max = 255, message = "set.name.size")
  public String getName()
  {
    // Validation requires a non-empty name of at most 255 characters.
    return _name;
  }

  /**
   * Sets the name of the report definition set.
   *
   * @param name
   *          - the name of the report definition set
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Returns the owner of the report definition set.
   * @return the owner of the report definition set
   */
  @Size(max = 255, message = "set.owner.size")
  public String getOwner()
  {
    // Optional, limited to 255 characters when present.
    return _owner;
  }

  /**
   * Sets the owner of the report definition set.
   * @param owner - the owner
   */
  public void setOwner(String owner)
  {
    _owner = owner;
  }
}
