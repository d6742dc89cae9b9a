package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.DeploymentBundleAssociation;

/**
 * Helper class that is designed to help provide information associated with a BundleAssociation.
 * 
 * @see BundleAssociation
 * 
 */
public final class BundleAssociationHelper {

    /**
     * The bundle association
     */
    private BundleAssociation _bundleAssoc = null;

    /**
     * The type associated with the <code>_bundleAssoc</code>.
     */
    private Type _type = null;
    
    /**
     * Private constructor
     * 
     * @param bundleAssoc
     */
    private BundleAssociationHelper(BundleAssociation bundleAssoc) {
        this._bundleAssoc = bundleAssoc;
        // The type is resolved eagerly, so an unsupported association fails here at construction
        // rather than on later use.
        this._type = Type.getInstance(bundleAssoc);
    }
    
    /**
     * Factory method.
     * 
     * @param bundleAssoc
     * @return
     */
    public static BundleAssociationHelper getInstance(BundleAssociation bundleAssoc) {
        return new BundleAssociationHelper(bundleAssoc);
    }
    
    /**
     * Get the work context id for the associated element.
     * 
     * @return null if the work context is not supported (yet) or the work context id
     * associated with the associated element.
     */
    public Id getWorkCtxIdForAssociatedElement() {
        switch(_type) {
            case Deployment:
                // Assumes the deployment exists; a null lookup result throws a
                // NullPointerException at getContextId().
                Deployment dep = DeploymentManagerFactory.getInstance()
                        .getDeployment(_bundleAssoc.getAssociatedElementId());
                return dep.getContextId();
            // Unreachable with the current single constant, but keeps the documented null return
            // for types added later.
            default:
                return null;
        }
    }
    
    /**
     * Enum used to classify the type of associated object.
     */
    private enum Type {
        Deployment;

        /**
         * Adding a new association subclass requires a branch here, or construction throws.
         */
        protected static Type getInstance(BundleAssociation bundleAssoc) {
            if(bundleAssoc instanceof DeploymentBundleAssociation)
                return Deployment;
            else {
                throw new RuntimeException("Unrecognized bundle association provided.");
            }
        }
    }
}
