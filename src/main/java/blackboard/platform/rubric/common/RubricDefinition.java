package blackboard.platform.rubric.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;

/**
 * A whole rubric: the rubric row, its rows and columns in order, and its cells by row index and
 * column index (and, once stored, by cell id).
 */
public class RubricDefinition
{
  private Rubric _rubric;
  /**
   * Keyed by row index, then column index. Cells here need not be stored yet.
   */
  private Map<Integer, Map<Integer, RubricCell>> _rowIndexToColumnIndexToCellMap;
  private List<RubricRow> _rowList;
  private List<RubricColumn> _columnList;
  /**
   * Starts empty rather than null, so lookups by cell id work before any cell is stored.
   * setCellIdToCellMap replaces it whole.
   */
  private Map<Id, RubricCell> _cellIdToCellMap = new HashMap<Id, RubricCell>();
  private int _rubricAssociationCount;
  private int _rubricLinkCount;

  public RubricDefinition( Rubric rubric, Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap,
                           List<RubricRow> rowList, List<RubricColumn> columnList )
  {
    _rubric = rubric;
    _rowIndexToColumnIndexToCellMap = rowIndexToColumnIndexToCellMap;
    _rowList = rowList;
    _columnList = columnList;
  }

  public Rubric getRubric()
  {
    return _rubric;
  }

  public void setRubric( Rubric rubric )
  {
    _rubric = rubric;
  }

  public Map<Integer, Map<Integer, RubricCell>> getRowIndexToColumnIndexToCellMap()
  {
    return _rowIndexToColumnIndexToCellMap;
  }

  public List<RubricRow> getRowList()
  {
    return _rowList;
  }

  public List<RubricColumn> getColumnList()
  {
    return _columnList;
  }

  public Map<Id, RubricCell> getCellIdToCellMap()
  {
    return _cellIdToCellMap;
  }

  public void setCellIdToCellMap( Map<Id, RubricCell> cellIdToCellMap )
  {
    _cellIdToCellMap = cellIdToCellMap;
  }

  public int getRubricAssociationCount()
  {
    return _rubricAssociationCount;
  }

  public void setRubricAssociationCount( int rubricAssociationCount )
  {
    _rubricAssociationCount = rubricAssociationCount;
  }

  public int getRubricLinkCount()
  {
    return _rubricLinkCount;
  }

  public void setRubricLinkCount( int rubricLinkCount )
  {
    _rubricLinkCount = rubricLinkCount;
  }

  /**
   * Rows, columns and cells may change only while nothing has been graded with the rubric, that
   * is while no rubric link exists.
   */
  public boolean canModifyRubricGrid()
  {
    // Counts stay 0 until set, so a definition whose link count was never set reads as modifiable.
    return _rubricLinkCount == 0;
  }

  public void setWorkContextId( Id workContextId )
  {
    // Writes through to the held rubric, so a rubric must be held.
    _rubric.setWorkContextId( workContextId );
  }

  public void setCreatorId( Id creatorId )
  {
    _rubric.setCreatorId( creatorId );
  }

  /**
   * The most a respondent can score: for each row, the highest cell (the upper end of the range
   * for range rubrics), summed over the rows.
   */
  public Integer getMaxValue()
  {
    int total = 0;
    if ( _rowIndexToColumnIndexToCellMap != null )
    {
      // Range types score a cell by its end point, all other types by its numeric points.
      boolean range = _rubric != null
                      && ( _rubric.getType() == Rubric.Type.NUMERIC_RANGE || _rubric.getType() == Rubric.Type.PERCENTAGE_RANGE );
      for ( Map<Integer, RubricCell> row : _rowIndexToColumnIndexToCellMap.values() )
      {
        // A row with no points, or only negative ones, adds 0. Example: rows whose best cells are
        // 4 and 3 give 7.
        int rowMax = 0;
        for ( RubricCell cell : row.values() )
        {
          Integer points = range ? cell.getEndPointRange() : cell.getNumericPoints();
          if ( points != null && points > rowMax )
          {
            rowMax = points;
          }
        }
        total += rowMax;
      }
    }
    // Returns 0, never null, when there is no grid.
    return total;
  }

  /**
   * @return the stored cell at that row and column, or null
   */
  public RubricCell getRubricCellByRowAndColumnId( Id rowId, Id columnId )
  {
    // Scans only stored cells in the cell id map. A cell present in the index grid but absent from
    // that map is not found.
    for ( RubricCell cell : _cellIdToCellMap.values() )
    {
      if ( cell.getRubricRowId().equals( rowId ) && cell.getRubricColumnId().equals( columnId ) )
      {
        return cell;
      }
    }
    return null;
  }

  public boolean hasSameRubricType( RubricDefinition other )
  {
    // Needs this definition's rubric to be non-null; only the other side is checked.
    return other != null && other.getRubric() != null && _rubric.getType() == other.getRubric().getType();
  }
}
