package blackboard.data.rubric;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * One Column of a rubric's grid (table rubric_column): its header and position.
 */
public class RubricColumn extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(RubricColumn.class);

  private Id _rubricId = Id.UNSET_ID;
  private String _header = "";
  private Integer _position = 0;

  public Id getRubricId()
  {
    return _rubricId;
  }

  public void setRubricId( Id rubricId )
  {
    _rubricId = rubricId;
  }

  public String getHeader()
  {
    return _header;
  }

  public void setHeader( String header )
  {
    _header = header;
  }

  public Integer getPosition()
  {
    return _position;
  }

  public void setPosition( Integer position )
  {
    _position = position;
  }

  /**
   * Whether the other RubricColumn shows the same header at the same position.
   */
  public boolean hasSameContent( RubricColumn other )
  {
    return other != null && equal( _header, other.getHeader() ) && equal( _position, other.getPosition() );
  }

  private static boolean equal( Object a, Object b )
  {
    // Null-safe. Positions are compared by value through equals, not by reference.
    return a == null ? b == null : a.equals( b );
  }
}
