package blackboard.platform.deployment.service.internal;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.deployment.Deployment;

import java.sql.Connection;

/**
 *
 * The <code>DeploymentDbPersister</code> persists and deletes <code>Deployment</code> instances.
 *
 */
public interface DeploymentDbPersister extends Persister
{
	/**
	 * Implementations are looked up by this name through the Default factory.
	 */
	public static final String TYPE = "DeploymentDbPersister";
	public static final DbPersisterFactory<DeploymentDbPersister> Default = DbPersisterFactory.newInstance(DeploymentDbPersister.class,
			"DeploymentDbPersister");

	/**
	 * Persist deployment - update if exists or insert as a new row
	 *
	 * @param deployment
	 * @throws ValidationException
	 * @throws PersistenceException
	 */
	public void persist(Deployment deployment) throws ValidationException, PersistenceException;

	/**
	 * Persist deployment - update if exists or insert as a new row
	 *
	 * @param deployment
	 * @param con - an open database connection
	 * @throws ValidationException
	 * @throws PersistenceException
	 */
	public void persist(Deployment deployment, Connection con) throws ValidationException, PersistenceException;

	/**
	 * Delete deployment by deployment Id
	 *
	 * @param deploymentId
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public void deleteById(Id deploymentId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Delete deployment by deployment Id
	 *
	 * @param deploymentId
	 * @param con - an open database connection
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public void deleteById(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException;

	/**
	 * Delete all <code>Deployment</code> instances of the given collectionkey, ownerId
	 *
	 * @param collectionKey - the SDK collection key
	 * @param ownerId - the ownerId
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public void deleteByDeploymentCollectionKey(String collectionKey, Id ownerId) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Delete all <code>Deployment</code> instances of the given collectionkey, ownerId
	 *
	 * @param collectionKey - the SDK collection key
	 * @param ownerId - the ownerId
	 * @param con - an open database connection
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public void deleteByDeploymentCollectionKey(String collectionKey, Id ownerId, Connection con)
			throws KeyNotFoundException, PersistenceException;

}
