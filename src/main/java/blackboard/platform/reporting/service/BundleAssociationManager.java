package blackboard.platform.reporting.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.ReportingException;

import java.util.List;

/**
 * Manager used to work with report bundle associations in the system.
 * 
 */
public interface BundleAssociationManager {
	/**
	 * Load the bundle association for the associated id provided.
	 * 
	 * @param associationId
	 * @return the bundle associated with the association id
	 * @throws ReportingException
	 */
	public BundleAssociation loadById(Id associationId)
			throws ReportingException;

	/**
	 * Load the bundle association for the associated id provided. Depending on
	 * the flags passed the associated <code>Bundle</code> and deleted assets
	 * can be loaded. <em>Use sparingly.</em>
	 * 
	 * @param associationId
	 * @param loadAssociated
	 * @param loadDeleted
	 * @return
	 * @throws ReportingException
	 */
	public BundleAssociation loadById(Id associationId,
			boolean loadAssociated, boolean loadDeleted)
			throws ReportingException;

	/**
	 * Load all bundle associations for the id provided.
	 * 
	 * @param elementId
	 * @return
	 * @throws ReportingException
	 */
	public List<BundleAssociation> loadAllByAssociatedElementId( Id elementId )
		throws ReportingException;
	
	/**
     * Load all the {@code BundleAssociation}s for a given Element Id. 
     * Optionally load the associated {@code Bundle} (i.e. {@code ReportBundle})
     * and optionally load deleted reports.
     * 
     * @param elementId
     * @param loadAssociated
     *            indicates whether or not to load the {@code BundleAssociation}'s 
     *            associated {@code ReportBundle}
     * @param loadDeleted
     * @return
     * @throws ReportingException
     */
	public List<BundleAssociation> loadAllByAssociatedElementId( Id elementId, boolean loadAssociated, boolean loadDeleted )
		throws ReportingException;
	
	/**
	 * Save a bundle association
	 * 
	 * @param bundleAssociation
	 * @throws ReportingException
	 */
	public void save(BundleAssociation bundleAssociation)
			throws ReportingException;

	/**
	 * Save a bundle association.
	 * 
	 * @param bundleAssociation
	 * @param saveAssociatedBundle
	 * @param saveAssociatedAssets
	 * @throws ReportingException
	 */
	@Transaction
	public void save(BundleAssociation bundleAssociation,
			boolean saveAssociatedBundle, boolean saveAssociatedAssets)
			throws ReportingException;

	/**
	 * Delete a bundle association.
	 * 
	 * @param associationId
	 * @throws ReportingException
	 */
	public void deleteById(Id associationId) throws ReportingException;
}
