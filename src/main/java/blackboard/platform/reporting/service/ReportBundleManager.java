package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.ReportingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager used to work with report bundles in the system.
 * 
 * @see ReportBundle
 * 
 */
public interface ReportBundleManager {

    /**
     * Load the report bundle with the specified id
     * 
     * @param bundleId
     * @return
     * @throws ReportingException
     */
    public ReportBundle loadById(Id bundleId) throws ReportingException;

    /**
     * Load all the report bundles of the specified type and work context id.
     * 
     * @param reportType
     *            type to load
     * @param workCtxId
     *            work context id for which you are loading.
     * @return
     * @throws ReportingException
     */
    public List<ReportBundle> loadByTypeAndWorkCtxId(ReportType reportType, Id workCtxId)
            throws ReportingException;

    /**
     * Load and return all the report bundles that match the search object (except ones that are already attached already).
     * For example when searching for report bundles to import into a deployment, this would be called passing in the
     * report type and work context of the deployment.
     * 
     * @param search
     * @return
     * @throws ReportingException
     */
    public List<ReportBundle> loadAvailableForAssociation(AssociationSearch search) 
            throws ReportingException;
    
    /**
     * Persist the ReportBundle to the database
     * 
     * @param b
     * @throws ReportingException
     */
    public void save(ReportBundle b) throws ReportingException;

    /**
     * Delete a ReportBundle from the database.
     * 
     * @param bundleId
     * @throws ReportingException
     */
    public void deleteById(Id bundleId) throws ReportingException;
    
    /**
     * Object used to describe a search for a report bundle that can be associated with
     * an reporting object.
     * <p>
     * Search parameters are described below:
     * <ol>
     *  <li>
     *      Report Type - The report type of those reports you want to list potential report bundles for.
     *  </li>
     *  <li>
     *      Work Context ID - The work context ID of those report bundles you want to return.
     *  </li>
     * </ol>
     * 
     * 
     *
     */
    public static class AssociationSearch
    {
        /**
         * Type of the report bundle you want to return
         */
        private ReportType _type = null;
        
        /**
         * Work context ID of the report bundle you want to return
         */
        private Id _workCtxId = null;
        
        /**
         * Constructs the object with the provided parameters
         * 
         * @param type
         * @param workCtxId
         */
        public AssociationSearch(ReportType type, Id workCtxId)
        {
            _type = type;
            _workCtxId = workCtxId;
        }

        
        /**
         * @return the type
         */
        public ReportType getType()
        {
            return _type;
        }
        
        /**
         * @param type the type to set
         */
        public void setType(ReportType type)
        {
            _type = type;
        }
        
        /**
         * @return the workCtxId
         */
        public Id getWorkCtxId()
        {
            return _workCtxId;
        }
        
        /**
         * @param workCtxId the workCtxId to set
         */
        public void setWorkCtxId(Id workCtxId)
        {
            _workCtxId = workCtxId;
        }
        
        /**
         * Gets a list of relevant types that needs to be possibly searched for. The
         * given type comes first; for a deployment report type (name ends with .deployment)
         * the base type without that suffix follows, if it exists.
         *   
         * @return
         */
        public List<ReportType> getRelevantTypes()
        {
            // The requested type is always first, so callers can rely on ordering by priority.
            List<ReportType> _list = new ArrayList<ReportType>();
            _list.add(_type);
            // Throws a NullPointerException if the search was built with a null type.
            String name = _type.getName();
            if(name.endsWith(".deployment")) {
                // Example: "course.deployment" yields the base name "course", which is then looked
                // up.
                String baseName = name.substring(0, name.length()-".deployment".length());
                ReportType derivedType = ReportTypeManagerFactory.getInstance().getReportType(baseName);
                // The base type is added only if it is registered; otherwise the list holds just
                // the requested type.
                if(derivedType != null)
                    _list.add(derivedType);
            }
            
            return _list;
        }
    }
}
