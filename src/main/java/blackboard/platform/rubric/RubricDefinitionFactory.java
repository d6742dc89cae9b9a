/*
 * The three-argument load reads the rubric, then its rows, columns and cells by rubric id on the
 * same connection, sorts rows and columns by position and files each cell under the indexes of its
 * row and column in those sorted lists. Use counts come from RubricAssociationManager with that
 * connection. The shorter load overloads ask for rubrics not deleted, and the copy method reloads
 * a definition before giving it new ids.
 */
package blackboard.platform.rubric;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricCellDbLoader;
import blackboard.persist.rubric.RubricColumnDbLoader;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricRowDbLoader;
import blackboard.platform.rubric.common.RubricDefinition;

/**
 * Loads whole rubric definitions (rubric, rows, columns, cells) and counts their uses.
 */
public final class RubricDefinitionFactory
{
  /**
   * Which rubrics a load may return: only those not deleted, or any.
   */
  public enum RubricDeletedType
  {
    NOT_DELETED, ANY
  }

  /**
   * One shared instance made at class load; the factory keeps no other state.
   */
  private static RubricDefinitionFactory _theInstance = new RubricDefinitionFactory();

  private RubricDefinitionFactory()
  {
  }

  public static RubricDefinitionFactory getInstance()
  {
    return _theInstance;
  }

  public RubricDefinition getRubricDefinitionByRubricId( Id rubricId ) throws PersistenceException
  {
    // Passes a null connection, leaving the choice of connection to the loaders.
    return getRubricDefinitionByRubricId( rubricId, RubricDeletedType.NOT_DELETED, null );
  }

  public RubricDefinition getRubricDefinitionByRubricId( Id rubricId, Connection con ) throws PersistenceException
  {
    return getRubricDefinitionByRubricId( rubricId, RubricDeletedType.NOT_DELETED, con );
  }

  /**
   * @return the definition, or null when no such rubric (of that deleted type) exists
   */
  public RubricDefinition getRubricDefinitionByRubricId( Id rubricId, RubricDeletedType deletedType, Connection con )
    throws PersistenceException
  {
    Rubric rubric;
    try
    {
      RubricDbLoader loader = RubricDbLoader.Default.getInstance();
      // ANY goes through loadAnyStatusById, so deleted rubrics can come back; NOT_DELETED uses
      // loadById.
      rubric = deletedType == RubricDeletedType.ANY ? loader.loadAnyStatusById( rubricId, con )
                                                     : loader.loadById( rubricId, con );
    }
    catch ( KeyNotFoundException knfe )
    {
      // A missing rubric gives null instead of an exception; other persistence failures are thrown
      // on.
      return null;
    }
    if ( rubric == null )
    {
      return null;
    }
    // Copied into new lists because they are sorted in place below.
    List<RubricRow> rows = new ArrayList<RubricRow>( RubricRowDbLoader.Default.getInstance().loadAllByRubricId( rubricId, con ) );
    List<RubricColumn> columns = new ArrayList<RubricColumn>( RubricColumnDbLoader.Default.getInstance()
        .loadAllByRubricId( rubricId, con ) );
    Collections.sort( rows, new Comparator<RubricRow>()
    {
      public int compare( RubricRow a, RubricRow b )
      {
        // Ascending by position, so index 0 holds the row with the lowest position.
        return a.getPosition().compareTo( b.getPosition() );
      }
    } );
    Collections.sort( columns, new Comparator<RubricColumn>()
    {
      public int compare( RubricColumn a, RubricColumn b )
      {
        return a.getPosition().compareTo( b.getPosition() );
      }
    } );

    // Each row id maps to its index in the sorted list: rows at positions 3, 1, 2 sort to indexes
    // 0, 1, 2 for positions 1, 2, 3, so the row at position 3 gets index 2.
    Map<Id, Integer> rowIndexById = new HashMap<Id, Integer>();
    for ( int i = 0; i < rows.size(); i++ )
    {
      rowIndexById.put( rows.get( i ).getId(), i );
    }
    Map<Id, Integer> columnIndexById = new HashMap<Id, Integer>();
    for ( int i = 0; i < columns.size(); i++ )
    {
      columnIndexById.put( columns.get( i ).getId(), i );
    }

    Map<Integer, Map<Integer, RubricCell>> cellsByIndex = new HashMap<Integer, Map<Integer, RubricCell>>();
    Map<Id, RubricCell> cellsById = new HashMap<Id, RubricCell>();
    for ( RubricCell cell : RubricCellDbLoader.Default.getInstance().loadAllByRubricId( rubricId, con ) )
    {
      Integer rowIndex = rowIndexById.get( cell.getRubricRowId() );
      Integer columnIndex = columnIndexById.get( cell.getRubricColumnId() );
      // A cell whose row or column is not among those loaded stays out of the grid but is still
      // put in the id map.
      if ( rowIndex != null && columnIndex != null )
      {
        Map<Integer, RubricCell> rowCells = cellsByIndex.get( rowIndex );
        if ( rowCells == null )
        {
          rowCells = new HashMap<Integer, RubricCell>();
          cellsByIndex.put( rowIndex, rowCells );
        }
        // Two cells with the same row and column: the later one replaces the earlier in the grid.
        rowCells.put( columnIndex, cell );
      }
      cellsById.put( cell.getId(), cell );
    }

    RubricDefinition definition = new RubricDefinition( rubric, cellsByIndex, rows, columns );
    definition.setCellIdToCellMap( cellsById );
    definition.setRubricAssociationCount( getNumberOfRubricAssociations( rubricId, con ) );
    definition.setRubricLinkCount( getNumberOfRubricLinks( rubricId, con ) );
    return definition;
  }

  /**
   * Loads the rubric and makes it new: every id unset, so that persisting it stores a copy in the
   * given work context, at version 1 and with no uses.
   */
  public RubricDefinition getRubricDefinitionForCopyByRubricId( Id rubricId, Id newWorkContextId, Connection con )
    throws PersistenceException
  {
    RubricDefinition definition = getRubricDefinitionByRubricId( rubricId, con );
    if ( definition != null )
    {
      Rubric rubric = definition.getRubric();
      // Fresh ids of each type, so persisting the definition inserts new records rather than
      // updating the source rubric.
      rubric.setId( Id.newId( Rubric.DATA_TYPE ) );
      rubric.setWorkContextId( newWorkContextId );
      rubric.setVersion( 1 );
      // Cleared so the copy does not carry the source's modified date.
      rubric.setModifiedDate( null );
      for ( RubricRow row : definition.getRowList() )
      {
        row.setId( Id.newId( RubricRow.DATA_TYPE ) );
      }
      for ( RubricColumn column : definition.getColumnList() )
      {
        column.setId( Id.newId( RubricColumn.DATA_TYPE ) );
      }
      // Cells are reached through the grid only, so a cell left out of it keeps its old id.
      for ( Map<Integer, RubricCell> rowCells : definition.getRowIndexToColumnIndexToCellMap().values() )
      {
        for ( RubricCell cell : rowCells.values() )
        {
          cell.setId( Id.newId( RubricCell.DATA_TYPE ) );
        }
      }
      // Replaced with an empty map because its keys are the old cell ids.
      definition.setCellIdToCellMap( new HashMap<Id, RubricCell>() );
      definition.setRubricAssociationCount( 0 );
      definition.setRubricLinkCount( 0 );
    }
    return definition;
  }

  public int getNumberOfRubricAssociations( Id rubricId, Connection con ) throws PersistenceException
  {
    // Passes the same connection, so the count is read alongside the loads above.
    return RubricAssociationManager.getInstance().getRubricAssociationCountByRubricId( rubricId, con );
  }

  public int getNumberOfRubricLinks( Id rubricId, Connection con ) throws PersistenceException
  {
    return RubricAssociationManager.getInstance().getRubricLinkCountByRubricId( rubricId, con );
  }
}
