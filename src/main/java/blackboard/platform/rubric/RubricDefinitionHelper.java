package blackboard.platform.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricCellDbPersister;
import blackboard.persist.rubric.RubricColumnDbPersister;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricDbPersister;
import blackboard.persist.rubric.RubricRowDbPersister;
import blackboard.platform.rubric.common.CreateRubricDefinitionException;
import blackboard.platform.rubric.common.FailedToCreateException;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.platform.rubric.common.RubricNoLongerExistsException;
import blackboard.platform.rubric.common.UpdateRubricDefinitionException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RubricDefinitionHelper
{
    protected RubricDefinitionHelper()
    {
    }

    /**
     * Create the database entries to persist a new rubric.
     * 
     * @param rubricDefinition
     * @param con
     * @throws CreateRubricDefinitionException
     * @throws ValidationException 
     * @throws PersistenceException 
     */
    private void createRubric(RubricDefinition rubricDefinition, Connection con)
            throws CreateRubricDefinitionException, ValidationException, PersistenceException
    {
        if (rubricDefinition != null)
        {
            // Make sure the object as a whole is valid for validation.
            validateRubricForCreateOrUpdate(rubricDefinition);
            
            // Create the Rubric object.            
            persistRubric(rubricDefinition, con);
            
            // Get a reference to the newly created rubric.
            Rubric rubric = rubricDefinition.getRubric();
            Id rubricId = rubric.getId();
            // If persisting didn't assign an id, rows, columns and cells are silently skipped and
            // no exception is raised.
            if (rubricId != null && rubricId.isSet())
            {
                // Create all of the rows.
                List<RubricRow> rowList = rubricDefinition.getRowList();
                Map<Integer, Id> rowIndexToIdMap = createRows(rowList, rubricId, con);
                
                // Create the columns.
                List<RubricColumn> columnList = rubricDefinition.getColumnList();
                Map<Integer, Id> columnIndexToIdMap = createColumns(columnList, rubricId, con);
                
                // Create all of the cells.
                Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap = rubricDefinition.getRowIndexToColumnIndexToCellMap();
                // Rows and columns must already be persisted, because the maps built from their
                // ids are how each cell finds its parent. Cells whose row or column index has no
                // id are skipped. This throws only if no cell at all was stored.
                Map<Id, RubricCell> cellIdToCellMap = createCells(rowIndexToColumnIndexToCellMap, rowIndexToIdMap, columnIndexToIdMap, rubric, con);
                rubricDefinition.setCellIdToCellMap(cellIdToCellMap);                
            }
        }
        else
        {
            throw new CreateRubricDefinitionException("Failed to create rubric because RubricDefinition is null.", "InvalidRubric");
        }
    }


    /**
     * Create and persist the rubric entity with a specified set of valid data.
     * 
     * @param rubricDefinition
     * @param con
     * @throws CreateRubricDefinitionException
     * @throws ValidationException
     * @throws PersistenceException
     */
    private void persistRubric(RubricDefinition rubricDefinition, Connection con)
            throws CreateRubricDefinitionException, ValidationException, PersistenceException
    {
        if (rubricDefinition != null && rubricDefinition.getRubric() != null)
        {
            Rubric rubric = rubricDefinition.getRubric();
            // An empty or null title is rejected before anything is written for this rubric.
            if (rubric.getTitle() != null && rubric.getTitle().length() > 0)
            {
                // Time stamp the rubric
                rubric.setCreationDate(Calendar.getInstance());

                // Explicitly set the max value of the rubric so it compliments the max value of the rows.
                rubric.setMaxValue(rubricDefinition.getMaxValue());
                
                // Create the Rubric object.
                RubricDbPersister.Default.getInstance().persist(rubric, con);
            }
            else
            {
                throw new CreateRubricDefinitionException("Failed to create rubric due to invalid title", "InvalidRubricTitle");
            }
        }
        else
        {
            throw new CreateRubricDefinitionException("Failed to create rubric because Rubric is null.", "InvalidRubric");
        }
    }

    /**
     * Create and persist all of the rows that belong to the rubric, if there are no rows then
     * throw a 'InvalidRubricRowNumber' exception.  The row index to id map will be returned.
     * 
     * @param rowList
     * @param rubricId
     * @param con
     * @return Map<Integer, Id> rowIndexToIdMap
     * @throws CreateRubricDefinitionException
     * @throws ValidationException
     * @throws PersistenceException
     */
    private Map<Integer, Id> createRows(List<RubricRow> rowList, Id rubricId, Connection con)
            throws CreateRubricDefinitionException, ValidationException, PersistenceException
    {
        Map<Integer, Id> rowIndexToIdMap = new HashMap<Integer, Id>();
        if (rowList != null && rowList.size() >= 1)
        {
            // Set the rubric id and position on the row then save it.
            RubricRowDbPersister rowPersister = RubricRowDbPersister.Default.getInstance();
            int index = 0;
            for (RubricRow row : rowList)
            {
                row.setRubricId(rubricId);
                // Position always follows list order, starting at 0. It becomes the key in the
                // returned map that cells use to find their row id.
                row.setPosition(index);
                rowPersister.persist(row, con);
                rowIndexToIdMap.put(index, row.getId());
                index++;
            }
        }
        else
        {
            throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of rows.", "InvalidRubricRowNumber");
        }
        return rowIndexToIdMap;
    }

    /**
     * Create and persist all of the columns that belong to the rubric, if there are no columns then
     * throw a 'InvalidRubricColumnNumber' exception.  The column index to id map will be returned.
     * 
     * @param columnList
     * @param rubricId
     * @param con
     * @return Map<Integer, Id> columnIndexToIdMap
     * @throws CreateRubricDefinitionException
     * @throws ValidationException
     * @throws PersistenceException
     */
    private Map<Integer, Id> createColumns(List<RubricColumn> columnList, Id rubricId, Connection con)
            throws CreateRubricDefinitionException, ValidationException, PersistenceException
    {
        Map<Integer, Id> columnIndexToIdMap = new HashMap<Integer, Id>();
        if (columnList != null && columnList.size() >= 1)
        {
            // Set the rubric id and position on the column then save it.
            RubricColumnDbPersister columnPersister = RubricColumnDbPersister.Default.getInstance();            
            int index = 0;
            for (RubricColumn column : columnList)
            {
                column.setRubricId(rubricId);
                column.setPosition(index);
                // Like rows, a column's id is known only after persist, so the map entry is added
                // after persisting.
                columnPersister.persist(column, con);
                columnIndexToIdMap.put(index, column.getId());
                index++;
            }
        }
        else
        {
            throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of column.", "InvalidRubricColumnNumber");
        }
        
        return columnIndexToIdMap;
    }

    /**
     * Create and persist all of the cells that belong to the rubric, if there are no cells then 
     * throw a 'InvalidRubricCellNumber' exception.  The cell id to cell map will be returned.
     *  
     * @param rowIndexToColumnIndexToCellMap
     * @param rowIndexToIdMap
     * @param columnIndexToIdMap
     * @param rubric 
     * @param con
     * @return Map<Id, RubricCell> cellIdToCellMap
     * @throws CreateRubricDefinitionException
     * @throws ValidationException 
     * @throws PersistenceException 
     */
    private Map<Id, RubricCell> createCells(Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap,
            Map<Integer, Id> rowIndexToIdMap, Map<Integer, Id> columnIndexToIdMap, Rubric rubric, Connection con)
            throws CreateRubricDefinitionException, ValidationException, PersistenceException
    {
        Map<Id, RubricCell> cellIdToCellMap = new HashMap<Id, RubricCell>();
        int numOfCells = 0;
        if (rowIndexToColumnIndexToCellMap != null && rowIndexToColumnIndexToCellMap.size() >= 1
                && rowIndexToIdMap != null && columnIndexToIdMap != null && rubric != null)
        {            
            // Get the type of rubric which determines weighting.
            boolean isNonNumeric = rubric.getType().equals(Rubric.Type.NONNUMERIC);
            
            // Iterate over the cells of by the row index to column index map.
            RubricCellDbPersister cellPersister = RubricCellDbPersister.Default.getInstance();
            for (Integer rowIndex : rowIndexToColumnIndexToCellMap.keySet())
            {
                // Get the row id using the row index.
                Id rowId = rowIndexToIdMap.get(rowIndex);
                
                // Get the rows column index to cell map.
                Map<Integer, RubricCell> columnIndexToCellMap = rowIndexToColumnIndexToCellMap.get(rowIndex);
                // Rows with no cells, or with an index that has no persisted row, are skipped
                // rather than rejected.
                if (columnIndexToCellMap != null && columnIndexToCellMap.size() > 0 && rowId != null)
                {
                    // Iterate over the columns of the row and get the column id and the cell by the column index.
                    for (Integer columnIndex : columnIndexToCellMap.keySet())
                    {
                        // Set the cell's row and column reference then save it.
                        Id columnId = columnIndexToIdMap.get(columnIndex);
                        RubricCell cell = columnIndexToCellMap.get(columnIndex);
                        if (cell != null && columnId != null)
                        {
                            cell.setRubricRowId(rowId);
                            cell.setRubricColumnId(columnId);
                            
                            // The numeric points for non-numeric rubrics should automatically
                            // be (column index + 1) * (1) and 0 for the ranges.
                            if(isNonNumeric)
                            {
                                updateCellWeighting(cell, columnIndex, isNonNumeric);
                            }                            
                            
                            cellPersister.persist(cell, con);
                            cellIdToCellMap.put(cell.getId(), cell);
                            numOfCells++;                            
                        }
                    }
                }                
            }
            // This catches grids whose rows were all skipped, which the earlier validation can't
            // detect because it only counts entries.
            if(numOfCells < 1)
            {
                throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of cells.", "InvalidRubricCellNumber");
            }
        }
        else
        {
            throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of cells.", "InvalidRubricCellNumber");
        }
        
        return cellIdToCellMap;
    }

    /**
     *  None numeric data has always zero for the ranges and 
     *  (index + 1) * value of numeric points. 
     * 
     * @param rubricCell
     * @param columnIndex
     * @param isNonNumeric
     */
    private void updateCellWeighting(RubricCell rubricCell, int columnIndex, boolean isNonNumeric) 
    {
        // A null cell, a negative index, or a numeric rubric leaves the cell unchanged.
        if(rubricCell != null && columnIndex >= 0 && isNonNumeric)
        {
            // calculate the column weighting, ex: the first column
            // [0 + 1] * (1) equals a value of one, the second column [1 + 1] * (1) equals
            // a value of two, and so on.  The cell addition weighting is
            // the same for all the cells within a column.
            Integer cellWeighting = (columnIndex + 1) * 1;
            rubricCell.setNumericPoints(cellWeighting);
            rubricCell.setStartPointRange(0);
            rubricCell.setEndPointRange(0);
        }        
    }

    /**
     * Validates the rubric by making sure that it has at least one row,
     * one column and one cell. If not, this will throw an exception.
     * 
     * @param rubricDefinition
     * @throws CreateRubricDefinitionException if rubric definition is null or invalid
     */
    private void validateRubricForCreateOrUpdate(RubricDefinition rubricDefinition)
            throws CreateRubricDefinitionException
    {
        if (rubricDefinition != null && rubricDefinition.getRubric() != null)
        {
            // Make sure there are rows.
            if (rubricDefinition.getRowList() == null || rubricDefinition.getRowList().size() < 1)
            {
                throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of rows.", "InvalidRubricRowNumber");
            }

            // Make sure there columns.
            if (rubricDefinition.getColumnList() == null || rubricDefinition.getColumnList().size() < 1)
            {
                throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of column.", "InvalidRubricColumnNumber");
            }

            // Check for cell number.
            Map<Integer, Map<Integer, RubricCell>> rowIndexToColumnIndexToCellMap = rubricDefinition.getRowIndexToColumnIndexToCellMap();
            int numOfCells = 0;
            if (rowIndexToColumnIndexToCellMap != null && rowIndexToColumnIndexToCellMap.size() >= 1)
            {
                // The cell count assumes every row has as many cells as the first row. For
                // example, 3 rows with the first holding 4 cells counts as 12, whatever the other
                // rows hold. It only has to be at least 1. The real placement of cells is checked
                // when they are persisted.
                int numOfRows = rowIndexToColumnIndexToCellMap.size();

                // Calculate the total number of cells based on having a square based grid.
                if (numOfRows > 0)
                {
                    // Get the column map of the first row.
                    Collection<Map<Integer, RubricCell>> columnIndexToCellMapsList = 
                            (Collection<Map<Integer, RubricCell>>) rowIndexToColumnIndexToCellMap.values();
                    // This is the first value in HashMap iteration order, not necessarily row 0.
                    // It can be null, which would throw a NullPointerException on the size call.
                    Map<Integer, RubricCell> columnIndexToCellMap = columnIndexToCellMapsList.iterator().next();

                    // Calculate the number of cells
                    int numOfColumns = columnIndexToCellMap.size();
                    numOfCells = numOfRows * numOfColumns;
                }

                if(numOfCells < 1)
                {
                    throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of cells.", "InvalidRubricCellNumber");
                }
            }
            else
            {
                throw new CreateRubricDefinitionException("Failed to create rubric with invalid number of cells.", "InvalidRubricCellNumber");
            }
        }
        else
        {
            throw new CreateRubricDefinitionException("Failed to create rubric because RubricDefinition is null.", "InvalidRubric");
        }
    }
    
    /**
     * Copy the rubric with the specified original rubric id and return the new newly persisted rubric.
     * 
     * @param originalRubricId
     * @param newWorkContextId
     * @param newCreatorId
     * @param con
     * @throws CreateRubricDefinitionException
     * @throws RubricNoLongerExistsException
     * @throws ValidationException
     * @throws PersistenceException
     * 
     * @return RubricDefinition newRubricDefinition
     */
    private RubricDefinition copyRubric(Id originalRubricId, Id newWorkContextId, Id newCreatorId, Connection con)
            throws CreateRubricDefinitionException, RubricNoLongerExistsException, ValidationException, PersistenceException
    {
        RubricDefinition definition = null;
        // If either id is null or unset, nothing is copied and null is returned without an
        // exception. CopyRubricTxn then stores null as the new definition.
        if(originalRubricId != null && originalRubricId.isSet()
                && newCreatorId != null && newCreatorId.isSet())
        {
            // Load the rubric for copying.
            definition = RubricDefinitionFactory.getInstance().getRubricDefinitionForCopyByRubricId(originalRubricId, newWorkContextId, con);
            
            if(definition != null)
            {
                // Make sure the rubric is still accessible.
                RubricDefinitionManager.checkRubricStatus(definition.getRubric());
                
                // Set the new creator.
                definition.setWorkContextId(newWorkContextId);
                definition.setCreatorId(newCreatorId);
                
                // Create the new copied rubric.
                createRubric(definition, con);
            }
            else
            {
                throw new CreateRubricDefinitionException("Failed to find the original rubric", "InvalidRubric");
            }
        }
        return definition;
    }
    
    /**
     * Update the existing rubric identified by the rubricId of newRubricDefinition.
     * 
     * The algorithm of updating a rubric:
     *  1. Check whether the rubric is accessible - Exception: RubricNoLongerExistsException
     *  2. updates grid when we can rubric can be modified and new data exists and ids of rows,
     *      columns and cells are valid. - Exception: UpdateRubricDefinitionException
     *  3. rubric level data even when rubric cannot be modified.
     *  
     * @param oldRubricDefinition - the old rubric definition object or null.
     * @param newRubricDefinition - the new rubric definition object. If old rubric definition is
     *        not null, it must be for the same rubric as newRubricDefinition.
     * @param con
     * @throws UpdateRubricDefinitionException
     * @throws RubricNoLongerExistsException
     * @throws CreateRubricDefinitionException
     * @throws PersistenceException 
     * @throws ValidationException 
     * 
     */
    private void updateRubric(RubricDefinition oldRubricDefinition, RubricDefinition newRubricDefinition, Connection con) 
            throws UpdateRubricDefinitionException, RubricNoLongerExistsException, CreateRubricDefinitionException, 
                ValidationException, PersistenceException             
    {
        // Check that there is a valid rubric id, that way we can update that rubric.
        if (newRubricDefinition != null && newRubricDefinition.getRubric() != null && 
                newRubricDefinition.getRubric().getId() != null && newRubricDefinition.getRubric().getId().isSet())
        {
            // canModifyRubricGrid() is not current and as of the time the use opened the page.
            boolean oldFlagForCanModifyGrid = newRubricDefinition.canModifyRubricGrid();
            
            boolean gridHasChanged = false;
            boolean resetVersion = false;
            
            // When the grid may not be modified, rows, columns and cells are never touched and no
            // version lock is taken. Only title, description and other metadata can be saved here.
            if (!oldFlagForCanModifyGrid)
            {
                // Rubric may not be changed, e.g. it is used for grading an entry, so only update the
                // rubric level data.
                updateRubricLevelData(null, newRubricDefinition, oldFlagForCanModifyGrid, gridHasChanged, resetVersion, con);
            }
            else
            {
                // Rubric may be included in grid changes but it has to be ensured that the rubric 
                // has not been modified, in particular that no links to it have been created
                // by a different user elsewhere. In case the version number doesn't match (which
                // basically means that someone else has modified the rubric) we need to reload
                // the current version to reset all metadata
                RubricDefinition currentDefinition = getCurrentDefinition(oldRubricDefinition, newRubricDefinition, con);
                RubricDefinitionManager.checkRubricStatus(currentDefinition.getRubric());

                // The flag from the page is compared with the freshly loaded state. If the grid
                // became locked in the meantime, the update is refused before anything is written.
                if (currentDefinition.canModifyRubricGrid() != oldFlagForCanModifyGrid)
                {
                    // Someone has linked the rubric to an item after the user had 
                    // already loaded it. There is no save way to update 
                    // the rubric fro that point on.
                    throw new UpdateRubricDefinitionException("Failed to save changes because rubric association now exists", "RubricHasLinks");
                }

                // Should be ok to update the rubric now, so make sure the new rubric definition object is 
                // valid for validation.
                validateRubricForCreateOrUpdate(newRubricDefinition);
                
                // If possible update rubric definition
                Id rubricId = newRubricDefinition.getRubric().getId();
                            
                //  Lock the rubric by increasing the rubric version so that no new association can be done 
                // or a grid update cannot be performed by multiple users simultaneously
                lockRubricUpdates(currentDefinition.getRubric(), con);

                // Update all of the rows.
                Map<Integer, Id> rowIndexToIdMap = new HashMap<Integer, Id>();
                // Rows and columns must be updated before cells, because updateCells resolves each
                // cell's row and column through the index-to-id maps these calls fill. An index
                // missing from either map makes updateCells throw.
                boolean rowsHaveChanged = updateRows(currentDefinition.getRowList(), newRubricDefinition.getRowList(), 
                        rubricId, oldFlagForCanModifyGrid, rowIndexToIdMap, con);

                // Update the columns.
                Map<Integer, Id> columnIndexToIdMap = new HashMap<Integer, Id>();
                boolean columnsHaveChanged = updateColumns(currentDefinition.getColumnList(), 
                        newRubricDefinition.getColumnList(), rubricId, oldFlagForCanModifyGrid, columnIndexToIdMap, con);

                // Update all of the cells.
                Map<Id, RubricCell> cellIdToCellMap = new HashMap<Id, RubricCell>();
                boolean cellsHaveChanged = updateCells(currentDefinition, newRubricDefinition, 
                        rowIndexToIdMap, columnIndexToIdMap, newRubricDefinition.getRubric(),
                        oldFlagForCanModifyGrid, cellIdToCellMap, con);
                newRubricDefinition.setCellIdToCellMap(cellIdToCellMap);
                
                // Check for grid changes.
                gridHasChanged = rowsHaveChanged || columnsHaveChanged || cellsHaveChanged || 
                        !currentDefinition.hasSameRubricType(newRubricDefinition);
                 
                // If there was no grid change, reduce the version number to free locks set in lockRubricUpdates
                resetVersion = updateRubricVersion(currentDefinition.getRubric(), gridHasChanged);
                
                // Update the rubric level data for a changed grid.
                updateRubricLevelData(currentDefinition, newRubricDefinition, oldFlagForCanModifyGrid, gridHasChanged, resetVersion, con);
            }
        }
    }
    
    private boolean updateRows(List<RubricRow> oldRowList, List<RubricRow> newRowList, Id rubricId, boolean canChangeGrid,
            Map<Integer, Id> rowIndexToIdMap, Connection con) throws ValidationException, PersistenceException
    {
        boolean changedGrid = false;
        rowIndexToIdMap.clear();
        if (canChangeGrid && oldRowList != null && newRowList != null && newRowList.size() > 0 && 
                rubricId != null && rubricId.isSet())
        {
            // Create the lists to hold create and update row objects.
            List<RubricRow> createList = new ArrayList<RubricRow>();
            List<RubricRow> updateList = new ArrayList<RubricRow>();
            List<Id> deleteList = new ArrayList<Id>();
                
            // Get a map of the old rows using the old row id as the key.
            Map<Id, RubricRow> oldRowIdToRowMap = new HashMap<Id, RubricRow>();
            for (RubricRow oldRow : oldRowList)
            {
                if (oldRow != null)
                {
                    oldRowIdToRowMap.put(oldRow.getId(), oldRow);
                }                    
            }                

            // If the new row can be found in the map, then it is an update.  If the
            // there was no location in the map for the new row then it is a creation.
            // The position of the new rows will override any original positions.
            // After the map has been fully pealed of entries then it is only left
            // with deletes, since anything left in it was not referenced by a
            // new row.
            RubricRowDbPersister rowPersister = RubricRowDbPersister.Default.getInstance();
            RubricCellDbPersister cellPersister = RubricCellDbPersister.Default.getInstance();
            int i = 0;
            for (RubricRow newRow : newRowList)
            {
                if (newRow != null)
                {
                    newRow.setRubricId(rubricId);
                    newRow.setPosition(i);
                    Id newRowId = newRow.getId();
                    if (newRowId != null && newRowId.isSet())
                    {                            
                        RubricRow oldRow = oldRowIdToRowMap.get(newRowId);
                        if (oldRow != null)
                        {
                            // If there are changes between the rows add it the the update list.
                            if (!oldRow.hasSameContent(newRow))
                            {
                                updateList.add(newRow);
                            }
                            oldRowIdToRowMap.remove(newRowId);
                            // Kept rows are mapped by their new position here. Created rows are
                            // added after they are persisted and have an id, so the map is
                            // complete only after the whole method has run.
                            rowIndexToIdMap.put(i, newRowId);
                        }
                        else
                        {
                            // An id that is set but not found among the current rows is cleared,
                            // so the persister inserts a new row instead of updating a row this
                            // rubric doesn't own.
                            newRow.setId(Id.UNSET_ID);
                            createList.add(newRow);
                        }
                    }
                    else
                    {
                        createList.add(newRow);
                    }
                }

                i++;
            }
            
            // We know if the map is empty then we didn't make any deletes.
            if (oldRowIdToRowMap.size() > 0 || deleteList.size() > 0)
            {
                deleteList.addAll(oldRowIdToRowMap.keySet());

                // Delete the old rows and cells.
                for (Id rowId : oldRowIdToRowMap.keySet())
                {
                    try
                    {
                        cellPersister.deleteAllByRowId(rowId, con);
                    }
                    catch (KeyNotFoundException knfe)
                    {
                        // This is ok and shouldn't bother the user at this level.
                    }
                    
                    try
                    {
                        rowPersister.deleteById(rowId, con);
                    }
                    catch (KeyNotFoundException knfe)
                    {
                        // This is ok and shouldn't bother the user at this level.
                    }
                }
                changedGrid = true;
            }

            // Update the changed rows.
            if (updateList != null && updateList.size() > 0)
            {
                for (RubricRow row : updateList)
                {
                    rowPersister.persist(row, con);
                }
                changedGrid = true;
            }

            // Create the newly created rows.
            if (createList != null && createList.size() > 0)
            {
                for (RubricRow row : createList)
                {
                    rowPersister.persist(row, con);
                    // getPosition was set from the loop index above, so each new row's id lands at
                    // the same index that the row's cells use.
                    rowIndexToIdMap.put(row.getPosition(), row.getId());
                }
                changedGrid = true;
            }
        }
        return changedGrid;
    }
    
    private boolean updateColumns(List<RubricColumn> oldColumnList, List<RubricColumn> newColumnList, Id rubricId, boolean canChangeGrid,
            Map<Integer, Id> columnIndexToIdMap, Connection con) throws ValidationException, PersistenceException
    {
        boolean changedGrid = false;
        columnIndexToIdMap.clear();

        if (canChangeGrid && oldColumnList != null && newColumnList != null && newColumnList.size() > 0 &&
                rubricId != null && rubricId.isSet())
        {
            // Create the lists to hold create and update column objects.
            List<RubricColumn> createList = new ArrayList<RubricColumn>();
            List<RubricColumn> updateList = new ArrayList<RubricColumn>();
            List<Id> deleteList = new ArrayList<Id>();

            // Flatten the column list in to a map using the column id as the key and the column as the value.
            Map<Id, RubricColumn> oldColumnIdToColumnMap = new HashMap<Id, RubricColumn>();
            for (RubricColumn oldColumn : oldColumnList)
            {
                if (oldColumn != null)
                {
                    oldColumnIdToColumnMap.put(oldColumn.getId(), oldColumn);
                }
            }

            // If the new column can be found in the map, then it is an update.  If the
            // there was no location in the map for the new column then it is a creation.
            // The position of the new columns will override any original positions.
            // After the map has been fully pealed of entries then it is only left
            // with deletes, since anything left in it was not referenced by a
            // new column.
            RubricColumnDbPersister columnPersister = RubricColumnDbPersister.Default.getInstance();
            RubricCellDbPersister cellPersister = RubricCellDbPersister.Default.getInstance();
            int i = 0;
            for (RubricColumn newColumn : newColumnList)
            {
                if (newColumn != null)
                {
                    newColumn.setRubricId(rubricId);
                    newColumn.setPosition(i);
                    Id newColumnId = newColumn.getId();
                    if (newColumnId != null && newColumnId.isSet())
                    {
                        RubricColumn oldColumn = oldColumnIdToColumnMap.get(newColumnId);
                        if (oldColumn != null)
                        {
                            // If there are changes between the columns add it the the update list.
                            if (!oldColumn.hasSameContent(newColumn))
                            {
                                updateList.add(newColumn);
                            }
                            oldColumnIdToColumnMap.remove(newColumnId);
                            columnIndexToIdMap.put(i, newColumnId);
                        }
                        else
                        {
                            newColumn.setId(Id.UNSET_ID);
                            createList.add(newColumn);
                        }
                    }
                    else
                    {
                        createList.add(newColumn);
                    }
                }
                i++;
            }

            // We know if the map is empty then we didn't make any deletes.
            if (oldColumnIdToColumnMap.size() > 0 || deleteList.size() > 0)
            {
                deleteList.addAll(oldColumnIdToColumnMap.keySet());

                // Delete the old columns and cells.
                for (Id columnId : deleteList)
                {
                    try
                    {
                        cellPersister.deleteAllByColumnId(columnId, con);
                    }
                    catch (KeyNotFoundException knfe)
                    {
                        // This is ok and shouldn't bother the user at this level.
                    }

                    try
                    {
                        columnPersister.deleteById(columnId, con);
                    }
                    catch (KeyNotFoundException knfe)
                    {
                        // This is ok and shouldn't bother the user at this level.
                    }                    
                }
                changedGrid = true;
            }

            // Update the changed columns.
            if (updateList != null && updateList.size() > 0)
            {
                for (RubricColumn column : updateList)
                {
                    columnPersister.persist(column, con);
                }
                changedGrid = true;
            }

            // Create the newly created columns.
            if (createList != null && createList.size() > 0)
            {
                for (RubricColumn column : createList)
                {
                    columnPersister.persist(column, con);
                    // As with rows, newly created columns enter the index map only after persist
                    // has assigned their id.
                    columnIndexToIdMap.put(column.getPosition(), column.getId());
                }
                changedGrid = true;
            }
        }
        return changedGrid;
    }
    
    /**
     * This diffs the new cell grid against the current cells by id and persists only what changed
     * or is new. cellIdToCellMap is cleared and refilled with every cell that stays in the rubric,
     * changed or not. It returns true when any cell was written. Old cells that are missing from
     * the new grid are not deleted here. Those belonging to removed rows or columns were already
     * deleted by updateRows and updateColumns.
     */
    private boolean updateCells(RubricDefinition oldRubricDefinition, RubricDefinition newRubricDefinition, 
            Map<Integer, Id> rowIndexToIdMap, Map<Integer, Id> columnIndexToIdMap, Rubric rubric, boolean canChangeGrid,
            Map<Id, RubricCell> cellIdToCellMap, Connection con) throws UpdateRubricDefinitionException,
            CreateRubricDefinitionException, ValidationException, PersistenceException
    {
        boolean changedGrid = false;
        cellIdToCellMap.clear();

        if (canChangeGrid && oldRubricDefinition != null && newRubricDefinition != null && rubric != null)
        {
            // Create the lists to hold create and update cell objects.
            List<RubricCell> updateList = new ArrayList<RubricCell>();
            List<RubricCell> createList = new ArrayList<RubricCell>();

            // Get the data to update the cells.
            Map<Integer, Map<Integer, RubricCell>> newRowIndexToColumnIndexToCellMap = newRubricDefinition.getRowIndexToColumnIndexToCellMap();
            Map<Id, RubricCell> oldCellIdToCellMap = oldRubricDefinition.getCellIdToCellMap();

            // Get the type of rubric which determines weighting.
            boolean isNonNumeric = rubric.getType().equals(Rubric.Type.NONNUMERIC);

            RubricCellDbPersister cellPersister = RubricCellDbPersister.Default.getInstance();
            if (newRowIndexToColumnIndexToCellMap != null && newRowIndexToColumnIndexToCellMap.size() > 0 && oldCellIdToCellMap != null)
            {
                // If the id for the new cell can be found in the map, then it is an update.  If the
                // there was no location in the map for the new cell then it is a creation.  
                for (Integer rowIndex : newRowIndexToColumnIndexToCellMap.keySet())
                {
                    // Get the row index's columnIndex to cell map using the row index.
                    Map<Integer, RubricCell> columnIndexToCellMap = newRowIndexToColumnIndexToCellMap.get(rowIndex);

                    // Iterate over the columns of the row and get the column id and the cell by the column indexes.
                    for (Integer columnIndex : columnIndexToCellMap.keySet())
                    {
                        RubricCell cell = columnIndexToCellMap.get(columnIndex);
                        if (cell != null)
                        {                           
                            // Get the rows and columns id
                            Id cellId = cell.getId();
                            Id rowId = rowIndexToIdMap.get(rowIndex);
                            Id columnId = columnIndexToIdMap.get(columnIndex);

                            // Make sure the row and column id of the cell are valid.
                            if (rowId == null || !rowId.isSet())
                            {
                                throw new UpdateRubricDefinitionException("Cell data has invalid row reference.", "CellHasInvalidRowReference");
                            }
                            else
                            {
                                // Set the row id reference of the cell.
                                cell.setRubricRowId(rowId);
                            }
                            if (columnId == null || !columnId.isSet())
                            {
                                throw new UpdateRubricDefinitionException("Cell data has invalid column reference.", "CellHasInvalidColumnReference");
                            }
                            else
                            {
                                // Set the column id reference of the cell.
                                cell.setRubricColumnId(columnId);
                            }
                            
                            // None numeric data has always zero for the ranges and 
                            // (index + 1) * value of numeric points. 
                            if(isNonNumeric)
                            {
                                updateCellWeighting(cell, columnIndex, isNonNumeric);
                            }
                           
                            if (cellId != null && cellId.isSet())
                            {
                                RubricCell oldCell = oldCellIdToCellMap.get(cellId);
                                if (oldCell != null)
                                {
                                    // If there are changes between the cells add it the the update list.
                                    if (!cell.hasSameContent(oldCell))
                                    {
                                        updateList.add(cell);
                                    }
                                    else
                                    {
                                        // Also update the map of new persisted cells.
                                        cellIdToCellMap.put(cell.getId(), cell);
                                    }
                                }
                                else
                                {
                                    // If you cannot find the cell in old cell map then make it new.
                                    cell.setId(Id.UNSET_ID);
                                    createList.add(cell);
                                }
                            }
                            else
                            {
                                // Cell id not set make it new.
                                createList.add(cell);
                            }
                        }
                    }
                }                
            }
            else
            {
                // An empty or missing new grid is rejected here, after rows and columns have
                // already been written. Throwing rolls those writes back with the transaction.
                throw new CreateRubricDefinitionException("Failed to create rubric with no valid cells.", "InvalidRubricCellNumber");
            }

            // Update the changed cells.
            if (updateList != null && updateList.size() > 0)
            {
                for (RubricCell cell : updateList)
                {
                    cellPersister.persist(cell, con);
                    cellIdToCellMap.put(cell.getId(), cell);
                }
                changedGrid = true;
            }

            // Create the newly created cells.
            if (createList != null && createList.size() > 0)
            {
                for (RubricCell cell : createList)
                {                
                    cellPersister.persist(cell, con);
                    cellIdToCellMap.put(cell.getId(), cell);
                }
                changedGrid = true;
            }
            
            // Update the map of new persisted cells.
            newRubricDefinition.setCellIdToCellMap(cellIdToCellMap);
        }
        
        return changedGrid;
    }
    
    /**
     * Saves the rubric level metadata if it has changed. If the grid has changed,
     * the max value and type of the rubric are saved too.
     * 
     * @param currentRubricDefinition - the current rubric definition as in the database or null
     * @param newRubricDefinition - the rubric definition object entered by the user
     * @param allowGridChanges
     * @param gridHasChanged - indicates whether changes to the grid will be saved
     * @param resetVersion - indicates whether the rubric version was reset and must be saved
     * @param con
     * @throws UpdateRubricDefinitionException
     * @throws RubricNoLongerExistsException
     * @throws ValidationException
     * @throws PersistenceException
     */
    private void updateRubricLevelData(RubricDefinition currentRubricDefinition, RubricDefinition newRubricDefinition,
        boolean allowGridChanges, boolean gridHasChanged, boolean resetVersion, Connection con)
        throws UpdateRubricDefinitionException, RubricNoLongerExistsException, 
            ValidationException, PersistenceException        
    {
        if (newRubricDefinition != null && newRubricDefinition.getRubric() != null)
        {
            // If there is a grid change but the grid may not be changed then do an exception.
            if (!allowGridChanges && gridHasChanged)
            {
                throw new UpdateRubricDefinitionException("Failed to modify rubric grid and/or type because rubric is in use", "RubricHasLinks");
            }

            Rubric newRubric = newRubricDefinition.getRubric();
            Rubric currentRubric = null;
            
            if (currentRubricDefinition != null && currentRubricDefinition.getRubric() != null)
            {
                // Use the current rubric from the current rubric definition.
                currentRubric = currentRubricDefinition.getRubric();
            }
            else
            {
                // The new rubric definition was used more or less as is --
                // simply load the current rubric from the database
                try
                {
                    // With no current definition, the stored rubric is loaded so metadata is
                    // compared against the database, not against the user's copy.
                    currentRubric = RubricDbLoader.Default.getInstance().loadById(newRubricDefinition.getRubric().getId(), con);
                }
                catch (KeyNotFoundException knfe)
                {
                    throw new UpdateRubricDefinitionException(" Rubric not found for id = "
                            + newRubricDefinition.getRubric().getId().toExternalString(), "RubricNoLongerExists", knfe);
                }
            }

            // Make sure the rubric is still accessible.
            RubricDefinitionManager.checkRubricStatus(currentRubric);

            // The title is required.  Only update if it is a change.
            boolean modifiedRubricMetadata = newRubric.getTitle().length() > 0 && !newRubric.getTitle().equals(currentRubric.getTitle()) ||
                    !newRubric.getKeywords().equals(currentRubric.getKeywords())|| !newRubric.getDescription().equals(currentRubric.getDescription()) || 
                    !newRubric.getContactName().equals(currentRubric.getContactName())||
                    newRubric.getPublic() != currentRubric.getPublic() || !newRubric.getStatus().equals(currentRubric.getStatus());

            // At this point only update the rubric level metadata if there are updates.
            // If a metadata change is to be made, then we use the current rubric and
            // copy over the new metadata values.
            // If at this point we have modified a grid then we explicitly update
            // the maximum value and type of the rubric such that they are placed in the db.
            // Even if only the version is going to be updated, one needs to reset all
            // meta data as it could have been changed.
            if(modifiedRubricMetadata || gridHasChanged || resetVersion)
            {
                if (modifiedRubricMetadata)
                {
                    currentRubric.setTitle(newRubric.getTitle());
                    currentRubric.setDescription(newRubric.getDescription());
                    currentRubric.setContactName(newRubric.getContactName());
                    currentRubric.setKeywords(newRubric.getKeywords());
                    currentRubric.setPublic(newRubric.getPublic());
                    currentRubric.setStatus(newRubric.getStatus());
                }

                if (gridHasChanged)
                {
                    // Explicitly set the max value of the rubric so it compliments the max value of the rows.
                    currentRubric.setMaxValue(newRubricDefinition.getMaxValue());
                    currentRubric.setType(newRubric.getType());
                }

                // A save caused only by the version reset leaves the modified date alone.
                if (modifiedRubricMetadata || gridHasChanged)
                {
                    // time stamp the rubric modification
                    currentRubric.setModifiedDate(Calendar.getInstance());
                }
                
                // Persist the rubric.
                RubricDbPersister.Default.getInstance().persist(currentRubric, con);
            }
        }
        else
        {
            throw new UpdateRubricDefinitionException("Failed to save rubric level metadata", "InvalidRubric");
        }
    }    

    /**
     * 
     * When a grid update is to be made, the caller can provide a 
     * RubricDefinition instance of the current rubric or let this 
     * method do the loading. In the second case, this method will 
     * load the latest rubric version up to date for this rubric
     * 
     * @param oldRubricDefinition
     * @param newRubricDefinition
     * @param con
     * @throws PersistenceException
     * @throws UpdateRubricDefinitionException
     */
    private RubricDefinition getCurrentDefinition(RubricDefinition oldRubricDefinition,
            RubricDefinition newRubricDefinition, Connection con)
        throws PersistenceException, UpdateRubricDefinitionException
    {
        RubricDefinition currentDefinition = oldRubricDefinition;
        if (newRubricDefinition != null)
        {
            // This throws a NullPointerException if the new definition holds no rubric.
            // updateRubric checks this before calling.
            Id rubricId = newRubricDefinition.getRubric().getId();
            try
            {
                RubricDefinitionFactory rubricDefinitionFactory = RubricDefinitionFactory.getInstance();
                if(oldRubricDefinition == null)
                {
                    // Old rubric definition was not provided. Simply load
                    // a fresh rubric definition from the database
                    currentDefinition = rubricDefinitionFactory.getRubricDefinitionByRubricId(newRubricDefinition.getRubric().getId(), con);
                }
                else
                {
                    int oldVersion = oldRubricDefinition.getRubric().getVersion();
                    
                    // Provided oldRubricDefinition could be reused; check whether
                    // the current version in the database equals the one returned by
                    // the old definition
                    Rubric currentRubric = RubricDbLoader.Default.getInstance().loadById(rubricId, con);
                    int currentVersion = currentRubric.getVersion();
                    
                    // A version mismatch means the rubric was saved elsewhere after the caller
                    // loaded it, so the caller's rows, columns and cells can't be used as the
                    // baseline for the diff.
                    if(oldVersion != currentVersion)
                    {
                        // Not the same, so a complete reload of new rubric definition is
                        // required
                        currentDefinition = rubricDefinitionFactory.getRubricDefinitionByRubricId(newRubricDefinition.getRubric().getId(), con);
                    }
                    else
                    {
                        // The rubric has not been update since we loaded it initially
                        // but we still want to load the existing connections to links
                        // in the database
                        currentDefinition.setRubric(currentRubric);
                        currentDefinition.setRubricAssociationCount(rubricDefinitionFactory.getNumberOfRubricAssociations(rubricId, con));
                        currentDefinition.setRubricLinkCount(rubricDefinitionFactory.getNumberOfRubricLinks(rubricId, con));
                    }
                    
                }
                
                if (currentDefinition == null)
                {
                    throw new UpdateRubricDefinitionException(" Rubric not found for id = " + rubricId.toExternalString(), "RubricNoLongerExists");
                }
            }
            catch (KeyNotFoundException knfe)
            {
                throw new UpdateRubricDefinitionException(" Rubric not found for id = " + rubricId.toExternalString(), "RubricNoLongerExists", knfe);
            }
        }// if (newRubricDefinition != null)
        return currentDefinition;
    }


    /**
     * Updates the rubric entity's version field to prevent rubic-change-related state changes
     * from occurring.
     * 
     * @param currentRubric
     * @param con
     * @throws ValidationException
     * @throws PersistenceException
     */
    private void lockRubricUpdates(Rubric currentRubric, Connection con) throws ValidationException, PersistenceException
    {
        if (currentRubric != null)
        {
            // Raising the version before any grid write means a second editor holding the old
            // version fails the version check in getCurrentDefinition and reloads instead of
            // writing over this grid, and it also marks the rubric as busy while rows, columns and
            // cells are rewritten. If the grid ends up unchanged, updateRubricVersion takes the
            // increment back.
            currentRubric.setVersion(currentRubric.getVersion() + 1);
            RubricDbPersister.Default.getInstance().persist(currentRubric, con);
        }
    }

    
    /**
     * This returns true when the version was lowered, which tells updateRubricLevelData it must
     * persist the rubric even if no metadata changed. When the grid changed, the raised version is
     * kept.
     */
    private boolean updateRubricVersion(Rubric currentRubric, boolean gridHasChanged)
    {
        boolean modified = false;
        
        if (currentRubric != null && !gridHasChanged)
        {
            // This only lowers the in-memory version taken in lockRubricUpdates, for example from
            // 8 back to 7. The drop reaches the database only because updateRubricLevelData
            // persists currentRubric when resetVersion is true, so that call must stay after this
            // one.
            currentRubric.setVersion(currentRubric.getVersion() - 1);
            modified = true;
        }
        return modified;
    }
    
    /**
     * Gets the txn for copying a rubric.
     * 
     * @param originalRubricId
     * @param newWorkContextId
     * @param newCreatorId
     * @return DatabaseTransaction
     */
    public DatabaseTransaction getCopyRubricTxn(Id originalRubricId, Id newWorkContextId, Id newCreatorId)
    {
        return new CopyRubricTxn(originalRubricId, newWorkContextId, newCreatorId);
    }

    /**
     * The transaction for copying a rubric definition.
     * 
     */
    protected class CopyRubricTxn extends DatabaseTransaction
    {
        private final Id _originalRubricId;
        private final Id _newWorkContextId;
        private final Id _newCreatorId;
        private RubricDefinition _newRubricDefinition;
        
        public CopyRubricTxn(Id originalRubricId, Id newWorkContextId, Id newCreatorId)
        {
            super("copy.rubric.single.step");
            _originalRubricId = originalRubricId;
            _newWorkContextId = newWorkContextId;
            _newCreatorId = newCreatorId;
        }

        /**
         * Checked rubric exceptions are wrapped in PersistenceException so the transaction
         * framework rolls back the partial copy.
         */
        public void run(Connection con) throws PersistenceException
        {
            try
            {
                // The result is available from getNewRubricDefinition only after run has completed
                // successfully.
                _newRubricDefinition = RubricDefinitionHelper.this.copyRubric(_originalRubricId, _newWorkContextId, _newCreatorId, con);                
            }
            catch (CreateRubricDefinitionException crde)
            {
                throw new PersistenceException("Failed to copy rubric definition for rubric id = " + _originalRubricId, crde);
            }
            catch (ValidationException ve)
            {
                throw new PersistenceException("Validation error when copying rubric id = " + _originalRubricId, ve);
            }
            catch (RubricNoLongerExistsException rnlee)
            {
                throw new PersistenceException("Rubric no longer exists for rubric id = " + _originalRubricId, rnlee);
            }            
        }
        
        public RubricDefinition getNewRubricDefinition()
        {
            return _newRubricDefinition;
        }
    }
    
    /**
     * Gets the txn for creating a rubric.
     * 
     * @param definition
     * @return DatabaseTransaction
     */
    public DatabaseTransaction getCreateRubricTxn(RubricDefinition definition)
    {
        return new CreateRubricTxn(definition);
    }

    /**
     * The transaction for creating a rubric.
     */
    protected class CreateRubricTxn extends DatabaseTransaction
    {
        private final RubricDefinition _newRubricDefinition;
        
        public CreateRubricTxn(RubricDefinition definition)
        {
            super("create.rubric");
            _newRubricDefinition = definition;
        }

        public void run(Connection con) throws PersistenceException
        {
            try
            {
                RubricDefinitionHelper.this.createRubric(_newRubricDefinition, con);               
            }
            catch (CreateRubricDefinitionException crde)
            {
                throw new PersistenceException("Failed to create rubric definition.", crde);
            }
            catch (ValidationException ve)
            {
                throw new PersistenceException("Validation error when creating rubric.", ve);
            }
        }
    }

    /**
     * Gets the txn for updating a rubric.
     * 
     * @param oldDefinition - the rubric definition of the original rubric object.
     * @param newDefinition - the new rubric definition that was modified by the user. The rubricId must be set.
     * @return DatabaseTransaction
     */
    public DatabaseTransaction getUpdateRubricTxn(RubricDefinition oldDefinition, RubricDefinition newDefinition)
    {
        return new UpdateRubricTxn(oldDefinition, newDefinition);
    }

    /**
     * The transaction for updating a rubric.
     */
    protected class UpdateRubricTxn extends DatabaseTransaction
    {
        private final RubricDefinition _oldRubricDefinition;
        private final RubricDefinition _newRubricDefinition;
        
        public UpdateRubricTxn(RubricDefinition oldDefinition, RubricDefinition newDefinition)
        {
            super("update.rubric");
            _oldRubricDefinition = oldDefinition;
            _newRubricDefinition = newDefinition;
        }

        public void run(Connection con) throws PersistenceException
        {
            try
            {
                // Only FailedToCreateException and ValidationException are wrapped here. Any other
                // exception is passed through unchanged.
                RubricDefinitionHelper.this.updateRubric(_oldRubricDefinition, _newRubricDefinition, con);
            }
            catch (FailedToCreateException ftce)
            {
                throw new PersistenceException("Failed to create rubric definition during update.", ftce);
            }
            catch (ValidationException ve)
            {
                throw new PersistenceException("Validation error when updating rubric.", ve);
            }            
        }
    }
}
