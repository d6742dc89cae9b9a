/*
 * Holds one cell of a rubric grid, placed by its row and column ids, with its text and its points,
 * either a single numeric value or a start-to-end range. hasSameContent compares only those
 * content fields, null-safely, so two cells in different places can still match.
 */
package blackboard.data.rubric;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * One cell of a rubric's grid (table rubric_cell), at a row and a column.
 */
public class RubricCell extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(RubricCell.class);

  private Id _rubricRowId = Id.UNSET_ID;
  private Id _rubricColumnId = Id.UNSET_ID;
  private String _description = "";
  /**
   * All point values default to 0, not null.
   */
  private Integer _numericPoints = 0;
  private Integer _startPointRange = 0;
  private Integer _endPointRange = 0;

  public Id getRubricRowId()
  {
    return _rubricRowId;
  }

  public void setRubricRowId( Id rubricRowId )
  {
    _rubricRowId = rubricRowId;
  }

  public Id getRubricColumnId()
  {
    return _rubricColumnId;
  }

  public void setRubricColumnId( Id rubricColumnId )
  {
    _rubricColumnId = rubricColumnId;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription( String description )
  {
    _description = description;
  }

  public Integer getNumericPoints()
  {
    return _numericPoints;
  }

  public void setNumericPoints( Integer numericPoints )
  {
    _numericPoints = numericPoints;
  }

  public Integer getStartPointRange()
  {
    return _startPointRange;
  }

  public void setStartPointRange( Integer startPointRange )
  {
    _startPointRange = startPointRange;
  }

  public Integer getEndPointRange()
  {
    return _endPointRange;
  }

  public void setEndPointRange( Integer endPointRange )
  {
    _endPointRange = endPointRange;
  }

  /**
   * Whether the other cell has the same text and points.
   */
  public boolean hasSameContent( RubricCell other )
  {
    // Row, column and own ids are left out, so a copy of a cell at another place still counts as
    // the same, and a null other gives false. Example: two cells with description "Good", points 3
    // and a range of 0 to 0 match even if their row ids differ.
    return other != null && equal( _description, other.getDescription() )
           && equal( _numericPoints, other.getNumericPoints() )
           && equal( _startPointRange, other.getStartPointRange() )
           && equal( _endPointRange, other.getEndPointRange() );
  }

  private static boolean equal( Object a, Object b )
  {
    // Two nulls count as equal and one null as unequal, so cells whose setters stored null compare
    // without a NullPointerException.
    return a == null ? b == null : a.equals( b );
  }
}
