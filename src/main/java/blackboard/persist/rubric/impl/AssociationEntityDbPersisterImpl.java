/*
 * Deletes and saves association entity rows through the mapping in
 * AssociationEntityMappingFactory. deleteById removes a row by its primary key.
 * deleteByEntityObjectId chooses the foreign-key property from the id's data type, using the same
 * four-way dispatch as the loader, and then deletes every row that references that object. persist
 * passes the entity and the shared map to the base class's doPersist. Single-argument overloads
 * pass a null connection.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.AssociationEntity;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.AssociationEntityDbPersister;

import java.sql.Connection;

public class AssociationEntityDbPersisterImpl extends NewBaseDbPersister<AssociationEntity> implements AssociationEntityDbPersister
{

    public AssociationEntityDbPersisterImpl()
    {
        super(false);
    }

    @Override
    public void deleteById(Id associationEntityId) throws KeyNotFoundException, PersistenceException {
        deleteById(associationEntityId, null) ;
    }

    @Override
    public void deleteById(Id associationEntityId, Connection connection) throws KeyNotFoundException,
                                                                                 PersistenceException {
        // "id" is the mapped property for pk1, so at most the one row with that key is targeted.
        DeleteByIdQuery query = new DeleteByIdQuery(AssociationEntityMappingFactory.getMap(), "id", associationEntityId);
        super.runQuery(query, connection);
    }

    @Override
    public void deleteByEntityObjectId(Id entityObjectId)
            throws KeyNotFoundException, PersistenceException {
        deleteByEntityObjectId(entityObjectId, null) ;
    }

	@Override
	public void deleteByEntityObjectId(Id entityObjectId, Connection connection)
			throws KeyNotFoundException, PersistenceException {

		// A null id throws a NullPointerException here, before any query is built.
		DataType dataType = entityObjectId.getDataType();
		DeleteByIdQuery query = null;
		
        // Selects the column whose mapped data type equals the id's data type; for example, an
        // EPORTFOLIO_TEMPLATE id deletes rows by prtfl_tmplt_pk1.
        if (dataType.equals(AssociationEntity.Type.SOG.getDataType())) {
        	query = new DeleteByIdQuery(AssociationEntityMappingFactory.getMap(), "sogId", entityObjectId);
        }
        else if (dataType.equals(AssociationEntity.Type.SOG_ACTIVITY.getDataType()))
        {
        	query = new DeleteByIdQuery(AssociationEntityMappingFactory.getMap(), "sogActivityId", entityObjectId);
        }
        else if (dataType.equals(AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType()))
        {
        	query = new DeleteByIdQuery(AssociationEntityMappingFactory.getMap(), "portfolioTemplateId", entityObjectId);
        }
        else if (dataType.equals(AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType()))
        {
        	query = new DeleteByIdQuery(AssociationEntityMappingFactory.getMap(), "evidenceAreaTemplateId", entityObjectId);
        }
        else
        {
            // An unsupported data type throws before runQuery, so nothing is deleted.
            throw new IllegalArgumentException("Data type of the input, entity object id, is not supported ");
        }
        super.runQuery(query, connection);
	}

    @Override
    public void persist(AssociationEntity obj) throws ValidationException, PersistenceException
    {
        persist(obj, null);
    }
    
    @Override
    public void persist(AssociationEntity associationEntity, Connection connection) 
        throws ValidationException, PersistenceException
    {
        // Insert or update behaviour follows the id mapping's use flags in
        // AssociationEntityMappingFactory.
        super.doPersist(AssociationEntityMappingFactory.getMap(), associationEntity, connection);
    }

}
