package blackboard.platform.deployment.service.internal;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.impl.DeploymentDefSearch;

import java.sql.Connection;
import java.util.List;

/**
 *
 * The <code>DeploymentDbLoader</code> loads <code>Deployment</code> instances.
 *
 */
public interface DeploymentDbLoader extends Loader
{
	/**
	 * Implementations are looked up by this name through the Default factory.
	 */
	public static final String TYPE = "DeploymentDbLoader";
	public static final DbLoaderFactory<DeploymentDbLoader> Default = DbLoaderFactory.newInstance(DeploymentDbLoader.class, "DeploymentDbLoader");

	/**
	 * Find the <code>Deployment</code> instance by the given deployment Id.
	 *
	 * @param deploymentId
	 * @return <code>Deployment</code>
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Deployment loadById(Id deploymentId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Find the <code>Deployment</code> instance by the given deployment Id.
	 *
	 * @param deploymentId - deployment Id
	 * @param con - an open database connection
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public Deployment loadById(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException;

	/**
	 * Find all <code>Deployment</code> instances of the given collectionkey, ownerId
	 *
	 * @param collectionKey - the SDK collection key
	 * @param ownerId - the ownerId
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Deployment> loadByDeploymentCollectionKey(String collectionKey, Id ownerId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Find all child <code>Deployment</code> instances of the given parent deployment id
	 *
	 * @param PId - the parent Id
	 * @param con - an open database connection
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Deployment> loadChildDeployments(Id PId, Connection con) throws KeyNotFoundException, PersistenceException;

	/**
	 * Find all <code>Deployment</code> instances of the given collectionkey, ownerId
	 *
	 * @param collectionKey - the SDK collection key
	 * @param ownerId - the ownerId
	 * @param con - an open database connection
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Deployment> loadByDeploymentCollectionKey(String collectionKey, Id ownerId, Connection con)
			throws KeyNotFoundException, PersistenceException;

	/**
	 * Find the <code>Deployment</code> instances by the given Deployment Search
	 *
	 * @param collectionKey - the SDK collection key
	 * @param ownerId - the ownerId
	 * @param search - Deployment Search
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Deployment> loadBySearch(String collectionKey, Id ownerId, DeploymentDefSearch search)
			throws KeyNotFoundException, PersistenceException;

	/**
	 * Find the <code>Deployment</code> instances by the given Deployment Search
	 *
	 * @param collectionKey - the SDK collection key
	 * @param ownerId - the ownerId
	 * @param search - Deployment Search
	 * @param con - an open database connection
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Deployment> loadBySearch(String collectionKey, Id ownerId, DeploymentDefSearch search, Connection con)
			throws KeyNotFoundException, PersistenceException;

	/**
	 * Find all <code>Deployment</code> instances of the given ContextId
	 *
	 * @param contextId - the ContextId
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Deployment> loadByContextId(Id contextId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Find all <code>Deployment</code> instances of the given ContextId
	 *
	 * @param contextId - the ContextId
	 * @param con - an open database connection
	 * @return
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<Deployment> loadByContextId(Id contextId, Connection con) throws KeyNotFoundException,
			PersistenceException;

	/**
	 * Load any deployment that has already been sent
	 * @param dummy
	 * @param collectionKey
	 * @param ownerId
	 * @param con
	 */
	public Deployment load(String dummy, String collectionKey, Id ownerId, Connection con)
			throws PersistenceException;

	/**
	 * Finds deployments that are scheduled to begin
	 * 
	 * @return
	 */
	public List<Deployment> loadScheduledToStart() throws PersistenceException;

	/**
	 * Counterpart to loadScheduledToStart for deployments whose scheduled end has come.
	 */
	public List<Deployment> loadScheduledToStop() throws PersistenceException;

}
