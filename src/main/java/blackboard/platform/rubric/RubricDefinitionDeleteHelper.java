package blackboard.platform.rubric;

import blackboard.data.rubric.Rubric;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.rubric.BaseRubricModificationQuery;
import blackboard.persist.rubric.RubricColumnDbPersister;
import blackboard.persist.rubric.RubricDbPersister;
import blackboard.persist.rubric.RubricEvaluationEditableUpdateQuery;
import blackboard.persist.rubric.RubricRowDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.workctx.WorkContext;

import java.sql.Connection;
import java.util.List;

/**
 * This is a common class that provides function of deleting RubricDefinition objects in the form of a database transaction.
 * <p>
 *  The RubricDefinition object is basically a DataObject that defines the structure of a rubric. It includes the following 
 *  information:
 *      <ul>
 *          <li>Rubric DataObject</li>
 *          <li>Rubric List of RubricColumn DataObjects</li>
 *          <li>Rubric List of RubricRow DataObjects</li>
 *          <li>Rubric List of RubricCell DataObjects</li>
 *      </ul> 
 * </p>
 */
public class RubricDefinitionDeleteHelper {
	private BbPersistenceManager _bbPm = null;

	protected RubricDefinitionDeleteHelper() {
		_bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
	}
	
	/**
	 * Delete rubric definition by RubricId.
	 * @param rubricId
	 * @param connection
	 * @throws PersistenceException
	 */
    protected void deleteRubricDefinitionByRubricId(final Id rubricId, final Connection connection) throws PersistenceException {
		try {
			// Children go before parents: cells are located through rubric_row, so deleting rows
			// first would orphan cells the query could no longer reach; rows and columns go before
			// the rubric that owns them.
			deleteRubricCellsByRubricId(rubricId, connection);
			deleteRubricRowsByRubricId(rubricId, connection);
			deleteRubricColumnsByRubricId(rubricId, connection);
			// Any KeyNotFoundException from these steps ends the sequence and is swallowed, so
			// later steps are skipped while earlier deletes stay in the transaction.
			deleteRubricByRubricId(rubricId, connection);
		} catch (KeyNotFoundException knfe) {
			// Ignore KeyNotFound exception in the delete function.
		}
	}

    /**
     * Soft delete only flags the rubric as deleted and locks its evaluations; cells, rows and
     * columns are kept.
     */
    protected void softDeleteRubricDefinitionByRubricId(final Id rubricId, final Connection con) throws PersistenceException {
        try {
            // The flag is set before evaluations are locked; a KeyNotFoundException here skips the
            // evaluation update entirely.
            RubricDbPersister.Default.getInstance().updateDeletedInd(rubricId, true, con);
            // update the evaluationEditable flag in rubric_evaluation
            updateRubricEvaluationEditable(rubricId, false, con);
        } catch (KeyNotFoundException knfe) {
            // Ignore KeyNotFound exception in the soft delete function
        }
    }


    /**
     * Update the field evaluation_editable of rubric_evaluation
     * @param rubricId
     * @param editable
     * @param connection
     * @throws PersistenceException
     */
    private void updateRubricEvaluationEditable(final Id rubricId, boolean editable, final Connection connection) throws PersistenceException {
        try {
            List<BaseRubricModificationQuery.ParameterObject>  parameterObjectList = RubricEvaluationEditableUpdateQuery.prepareParamObjectList(editable, rubricId);
            RubricEvaluationEditableUpdateQuery query = new RubricEvaluationEditableUpdateQuery(parameterObjectList);
            _bbPm.runDbQuery(query, connection);
        } catch (PersistenceException pe) {
            // A PersistenceException wrapping a KeyNotFoundException means nothing matched and is
            // treated as success; every other failure, including one with no nested cause, is
            // rethrown.
            if (pe.getNestedException() == null || !(pe.getNestedException() instanceof KeyNotFoundException)) {
                throw pe;
            }
        }
    }

	/**
	 * Delete rubric definition by workContextId.
	 * @param workContextId
	 * @param connection
	 * @throws PersistenceException
	 */
	protected void deleteRubricDefinitionByWorkContextId(final Id workContextId, final Connection connection) throws PersistenceException {
		try {
			// Same child-to-parent order as the rubric-id path: every child query selects its rows
			// through the rubric table by work_ctx_pk1, so the rubric rows must still exist while
			// cells, rows and columns are removed.
			deleteRubricCellsByWorkContextId(workContextId, connection);
			deleteRubricRowsByWorkContextId(workContextId, connection);
			deleteRubricColumnsByWorkContextId(workContextId, connection);
			deleteRubricByWorkContextId(workContextId, connection);
		} catch (KeyNotFoundException knfe) {
			// Ignore KeyNotFound exception in the delete function.
		}
	}

	/**
	 * Delete all the rubric cells by rubric ID. Since rubric cell does not have a 
	 * direct field of rubric id, we need to refer to the rubric row to delete all rubric cells in 
	 * this case.
	 * @param rubricId
	 * @throws PersistenceException
	 */
    private void deleteRubricCellsByRubricId(final Id rubricId, final Connection connection) throws PersistenceException {
        runRubricCellDeleteQuery(rubricId, connection);
	}
	
    /**
     * The cell query type is chosen from the id's DataType, so the id is temporarily relabelled as
     * a WorkContext id to pick DELETE_BY_WORK_CONTEXT_ID. The caller's Id object is mutated in
     * place.
     */
    private void deleteRubricCellsByWorkContextId(final Id workContextId, final Connection connection) throws PersistenceException {
    	// Remember the original DataType
    	DataType originalDataType = workContextId.getDataType();
    	// Set a context related DataType
    	workContextId.setDataType(WorkContext.DATA_TYPE);
    	try {
            runRubricCellDeleteQuery(workContextId, connection);
		} finally {
			// Restored in finally so the caller's id keeps its DataType even when the query
			// throws.
			workContextId.setDataType(originalDataType);
		}
    }

    /**
     * The parameter id must carry Rubric.DATA_TYPE or WorkContext.DATA_TYPE; any other DataType
     * raises IllegalArgumentException, which is not caught by the PersistenceException handler.
     */
    private void runRubricCellDeleteQuery(final Id parameterId, final Connection connection) throws PersistenceException {
	    try {
	        RubricCellDeleteQuery.QueryType queryType = getRubricCellDeleteQueryType(parameterId);
	        if (queryType == null) {
	            throw new IllegalArgumentException("Data type of the input parameter id is not supported ");
	        }
	        RubricCellDeleteQuery query = new RubricCellDeleteQuery(queryType, parameterId);
	        _bbPm.runDbQuery(query, connection);
	    } catch (PersistenceException pe) {
	        // Only a nested KeyNotFoundException is ignored, so an empty match does not abort the
	        // surrounding transaction; other persistence failures propagate.
	        if (pe.getNestedException() == null || !(pe.getNestedException() instanceof KeyNotFoundException)) {
	            throw pe;
	        }
	    }
	}

	/**
	 * Returns null when the id's DataType matches no QueryType, for example an id typed for an
	 * unrelated object.
	 */
	private RubricCellDeleteQuery.QueryType getRubricCellDeleteQueryType(final Id parameterId) {
		return RubricCellDeleteQuery.QueryType.fromDataType(parameterId.getDataType());
	}

	/**
	 * Delete all the rubric rows by rubric ID.
	 * @param rubricId
	 * @param connection
	 * @throws PersistenceException
	 */
	private void deleteRubricRowsByRubricId(final Id rubricId, final Connection connection) throws KeyNotFoundException, PersistenceException {
		RubricRowDbPersister.Default.getInstance().deleteAllByRubricId(rubricId, connection);
	}

	/**
	 * Delete all the rubric rows by work context ID. 
	 * @param workContextId
	 * @param connection
	 * @throws PersistenceException
	 */
	private void deleteRubricRowsByWorkContextId(final Id workContextId, final Connection connection) throws PersistenceException {
	    try {
	        RubricRowDeleteQuery query = 
	            new RubricRowDeleteQuery(RubricRowDeleteQuery.QueryType.DELETE_BY_WORK_CONTEXT_ID, workContextId);
	        _bbPm.runDbQuery(query, connection);
	    } catch (PersistenceException pe) {
	        // No matching rows is not an error here; other failures propagate and roll back the
	        // transaction.
	        if (pe.getNestedException() == null || !(pe.getNestedException() instanceof KeyNotFoundException)) {
	            throw pe;
	        }
	    }
	}


	/**
	 * Delete all the rubric columns by rubric ID. 
	 * @param rubricId
	 * @param connection
	 * @throws PersistenceException
	 */
	private void deleteRubricColumnsByRubricId(final Id rubricId, final Connection connection) throws KeyNotFoundException, PersistenceException {
		RubricColumnDbPersister.Default.getInstance().deleteAllByRubricId(rubricId, connection);
	}

	/**
	 * delete all the rubric columns by work context ID. 
	 * @param workContextId
	 * @param connection
	 * @throws PersistenceException
	 */
	private void deleteRubricColumnsByWorkContextId(final Id workContextId, final Connection connection) throws PersistenceException {
	    try {
	        RubricColumnDeleteQuery query = 
	            new RubricColumnDeleteQuery(RubricColumnDeleteQuery.QueryType.DELETE_BY_WORK_CONTEXT_ID, workContextId);
	        _bbPm.runDbQuery(query, connection);
	    } catch (PersistenceException pe) {
	        // No matching columns is not an error here; other failures propagate and roll back the
	        // transaction.
	        if (pe.getNestedException() == null || !(pe.getNestedException() instanceof KeyNotFoundException)) {
	            throw pe;
	        }
	    }
	}

	/**
	 * Delete the rubric by rubric ID.
	 * @param rubricId 
	 * @param connection
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	private void deleteRubricByRubricId(final Id rubricId, final Connection connection) throws KeyNotFoundException, PersistenceException {
		RubricDbPersister.Default.getInstance().deleteById(rubricId, connection);
	}
	
	/**
	 * Delete all the rubrics by work context ID. 
	 *  
	 * @param workContextId
	 * @param connection
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	private void deleteRubricByWorkContextId(final Id workContextId, final Connection connection) throws KeyNotFoundException, PersistenceException {
		RubricDbPersister.Default.getInstance().deleteAllByWorkContextId(workContextId, connection);
	}

	/**
	 * This is a utility class to delete records in the rubric cell table.
	 */
	private static class RubricCellDeleteQuery extends BaseRubricModificationQuery {
		private static final String SQL_DELETE_CELLS_BY_RUBRIC_ID = "DELETE FROM rubric_cell "
			+ " WHERE rubric_row_pk1 IN "
			+ " (SELECT pk1 FROM rubric_row WHERE rubric_pk1 = ?)";
		/**
		 * Cells reach their work context only through two levels of subquery: cell to row by
		 * rubric_row_pk1, row to rubric by rubric_pk1, rubric to work context by work_ctx_pk1.
		 */
		private static final String SQL_DELETE_CELLS_BY_WORK_CONTEXT_ID = 
			"DELETE FROM rubric_cell "
			+ " WHERE rubric_row_pk1 IN "
			+ " (SELECT pk1 FROM rubric_row" 
			+ " WHERE rubric_pk1 IN "
			+ " (SELECT pk1 FROM rubric WHERE work_ctx_pk1 = ?))";

        /**
         * One mapping value per constant, in declaration order.
         */
        @EnumValueMapping(values = { "R", "W" })
		private static enum QueryType {
			/**
			 * Delete by rubric id. 
			 */
			DELETE_BY_RUBRIC_ID(SQL_DELETE_CELLS_BY_RUBRIC_ID, ParameterDataType.ID, Rubric.DATA_TYPE),
			/**
			 * Delete by work context id. 
			 */
			DELETE_BY_WORK_CONTEXT_ID(SQL_DELETE_CELLS_BY_WORK_CONTEXT_ID, ParameterDataType.ID, WorkContext.DATA_TYPE);
			
			String _sqlString;

			ParameterDataType _paramType;
			
			DataType _dataType;

			QueryType(String sqlString, ParameterDataType paramType, DataType dataType) {
				_sqlString = sqlString;
				_paramType = paramType;
				_dataType = dataType;
			}
			
			public String getSqlString() {
				return _sqlString;
			}

			public ParameterDataType getParamType() {
				return _paramType;
			}
			
			public DataType getDataType() {
				return _dataType;
			}

			// Linear scan over the constants; the first constant whose DataType equals the
			// argument wins, and null is returned when none match.
			public static QueryType fromDataType(DataType dataType) {
				for(QueryType type : QueryType.values()) {
					if (type.getDataType().equals(dataType)) {
						return type;
					}
				}
				
				return null;
			}
		}

		public RubricCellDeleteQuery(QueryType queryType, Object parameter) {
			super(queryType.getSqlString(),	queryType.getParamType(), parameter);
		}
	}

	/**
	 * This is a utility class to delete records in the rubric column table.
	 */
	private static class RubricColumnDeleteQuery extends BaseRubricModificationQuery {
		private static final String SQL_DELETE_COLUMNS_BY_WORK_CONTEXT_ID = "DELETE FROM rubric_column "
			+ " WHERE rubric_pk1 IN "
			+ " (SELECT pk1 FROM rubric WHERE work_ctx_pk1 = ?)";	
		
        /**
         * One mapping value per constant, in declaration order.
         */
        @EnumValueMapping(values = { "W" })
		private static enum QueryType {
			/**
			 * Delete by work context Ids
			 */
			DELETE_BY_WORK_CONTEXT_ID(SQL_DELETE_COLUMNS_BY_WORK_CONTEXT_ID, ParameterDataType.ID);

			String _sqlString;

			ParameterDataType _dataType;

			QueryType(String sqlString, ParameterDataType dataType) {
				_sqlString = sqlString;
				_dataType = dataType;
			}
			
			public String getSqlString() {
				return _sqlString;
			}
			
			public ParameterDataType getDataType() {
				return _dataType;
			}
		}
		
		public RubricColumnDeleteQuery(QueryType queryType, Object parameter) {
			super(queryType.getSqlString(),	queryType.getDataType(), parameter);
		}
	}

	/**
	 * This is a utility class to delete records in the rubric row table.
	 */
	private static class RubricRowDeleteQuery extends BaseRubricModificationQuery {
		private static final String SQL_DELETE_ROWS_BY_WORK_CONTEXT_ID = "DELETE FROM rubric_row "
			+ " WHERE rubric_pk1 IN "
			+ " (SELECT pk1 FROM rubric WHERE work_ctx_pk1 = ?)";	

		/**
		 * One mapping value per constant, in declaration order.
		 */
		@EnumValueMapping(values = { "W" })
		private static enum QueryType {
			/**
			 * Delete by work context Ids
			 */
			DELETE_BY_WORK_CONTEXT_ID(SQL_DELETE_ROWS_BY_WORK_CONTEXT_ID, ParameterDataType.ID);

			String _sqlString;

			ParameterDataType _dataType;

			QueryType(String sqlString, ParameterDataType dataType) {
				_sqlString = sqlString;
				_dataType = dataType;
			}
			
			public String getSqlString() {
				return _sqlString;
			}
			
			public ParameterDataType getDataType() {
				return _dataType;
			}
		}
		
		public RubricRowDeleteQuery(QueryType queryType, Object parameter) {
			super(queryType.getSqlString(),	queryType.getDataType(), parameter);
		}
	}



	/**
	 * Returns a transaction that hard-deletes the rubric and all its cells, rows and columns;
	 * nothing runs until the transaction is executed.
	 */
	public DatabaseTransaction getDeleteRubricDefinitionByRubricIdTxn(final Id rubricId) {
		return new DeleteRubricDefinitionByRubricIdTxn(rubricId);
	}

	/**
	 * Inner class so run can call the helper's delete methods on the connection the transaction
	 * supplies.
	 */
	private class DeleteRubricDefinitionByRubricIdTxn extends DatabaseTransaction {
		private final Id _rubricId;
		public DeleteRubricDefinitionByRubricIdTxn(final Id rubricId) {
			super("delete.rubric.by.id");
			_rubricId = rubricId;
		}

		@Override
		public void run(Connection con) throws PersistenceException {
			deleteRubricDefinitionByRubricId(_rubricId, con);
		}
	}


    /**
     * Returns a transaction that marks the rubric deleted and sets evaluation_editable to false
     * for its evaluations, without removing any rows.
     */
    public DatabaseTransaction getSoftDeleteRubricDefinitionByRubricIdTxn(final Id rubricId) {
        return new SoftDeleteRubricDefinitionByRubricIdTxn(rubricId);
    }

    private class SoftDeleteRubricDefinitionByRubricIdTxn extends DatabaseTransaction {
        Id _rubricId;
        public SoftDeleteRubricDefinitionByRubricIdTxn(final Id rubricId) {
            // Uses the same transaction name as the hard delete.
            super("delete.rubric.by.id");
            _rubricId = rubricId;
        }

        @Override
        public void run(Connection con) throws PersistenceException {
            softDeleteRubricDefinitionByRubricId(_rubricId, con);
        }
    }

	/**
	 * Returns a transaction that hard-deletes every rubric in the work context together with their
	 * cells, rows and columns.
	 */
	public DatabaseTransaction getDeleteRubricDefinitionByWorkContextIdTxn(final Id workContextId) {
		return new DeleteRubricDefinitionByWorkContextIdTxn(workContextId);
	}

	private class DeleteRubricDefinitionByWorkContextIdTxn extends DatabaseTransaction {
			private final Id _workContextId;
	
			public DeleteRubricDefinitionByWorkContextIdTxn(final Id workContextId) {
			super("delete.rubric.by.work.context.id");
			
			_workContextId = workContextId;
		}

		@Override
		public void run(Connection con) throws PersistenceException {
			deleteRubricDefinitionByWorkContextId(_workContextId, con);
		}
	}
	

}
