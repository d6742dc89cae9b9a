/*
 * Extends the template manager with search over templates, checks of the current user's template
 * entitlements, questions about deployments and proxy deployments, and loads of templates attached
 * to portfolio and portfolio page templates. The nested Entitlement enum holds each permission uid
 * and whether it is scoped to a work context; context-scoped uids are resolved through
 * EntitlementResolverFactory before SecurityUtil checks them, either for the default context or
 * for an explicit context id.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;
import java.util.List;

/**
 * EvidenceAreaTemplateManagerEx Manager Interface
 * 
 * this is a layer above EvidenceAreaTemplateManager which adds permissions 
 * 
 * for search across the system there are enough permissions of its own 
 */
public interface EvidenceAreaTemplateManagerEx extends EvidenceAreaTemplateManager
{
   
  /**
   * The calling code needs to be aware who can see something. Because these are 
   * properties of the Portfolio it can help in aggregating the results 
   * 
   * @param searchCriteria
   * @return List<EvidenceAreaTemplateView>
   * @throws AccessException
   */
  List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch searchCriteria)
  throws AccessException ;
  
  public String getViewEntitlement();
  public String getView360ReportEntitlement();
   public boolean isViewEntitled();
   public boolean isSystemViewEntitled();
   public boolean isCreateEntitled();
   public boolean isDeploymentCreateEntitled();
   public boolean isDeploymentViewEntitled();
   public boolean isModifyEntitled();
   public boolean isModifyEntitled(Id contextId);
   public boolean isDeleteEntitled();
   public boolean isMoveEntitled();
   public boolean isCopyEntitled();
   public boolean isView360ReportEntitled();
   
   boolean hasProxyDeployments(EvidenceAreaTemplate evidenceAreaTemplate) throws PersistenceException;
   boolean hasProxyDeployments(Id deploymentId, Connection connection) throws PersistenceException;
   
   boolean hasDeployments(EvidenceAreaTemplate template);
   
   void addEvidenceAreaDeployment(Id evidenceAreaTemplateId, Id deploymentId,
      Connection connection);

   /**
     * This only loads the temlates added to a portfolio page template as either 
     * quick links or segments 
     */
   List<EvidenceAreaTemplate> loadByParentPortfolioTemplateId(Id parentPortfolioTemplateId, Connection c)
   throws KeyNotFoundException, PersistenceException;

   List<EvidenceAreaTemplate> loadByParentPortfolioPageTemplateId(Id parentPortfolioPageTemplateId, Connection c)
       throws PersistenceException;

   /**
    * Each constant pairs a uid with a flag saying whether it must be resolved against a work
    * context; SYSTEM_VIEW and GENERIC_VIEW are used exactly as written.
    */
   public enum Entitlement
   {
     /**
      * Uids flagged true are passed through the resolver before use, so the text stored here is
      * never checked directly.
      */
     VIEW("@X@workContextEntitlement.context@X@.evidencearea_template.VIEW", true),
     SYSTEM_VIEW("caliper.evidencearea_template.admin.VIEW", false),
     CREATE("@X@workContextEntitlement.context@X@.evidencearea_template.CREATE", true),
     MODIFY("@X@workContextEntitlement.context@X@.evidencearea_template.MODIFY", true),
     DELETE("@X@workContextEntitlement.context@X@.evidencearea_template.DELETE", true),
     MOVE("@X@workContextEntitlement.context@X@.evidencearea_template.move.EXECUTE", true),
     COPY("@X@workContextEntitlement.context@X@.evidencearea_template.copy.EXECUTE", true),
     DEPLOYMENT_CREATE("@X@workContextEntitlement.context@X@.evidence_area.deployment.CREATE", true),
     DEPLOYMENT_VIEW("@X@workContextEntitlement.context@X@.evidence_area.deployment.VIEW", true),
     GENERIC_VIEW("system.generic.VIEW", false),
     VIEW_360_REPORT("@X@workContextEntitlement.context@X@.evidence_area.360.VIEW", true);

     private final String _uid;
     private final boolean _isContextEntitlement;

     Entitlement(String uid, boolean isContextEntitlement)
     {
       _uid = uid;
       _isContextEntitlement = isContextEntitlement;
     }

     /**
      * A new resolver is created on every call; with no id it resolves against the context the
      * factory picks by default.
      */
     public String getUid()
     {
       if(_isContextEntitlement)
         return EntitlementResolverFactory.createResolver().resolve(_uid);
       return _uid;
     }
     
     /**
      * Same as getUid but resolves against the given context id.
      */
     public String getUid(Id contextId)
     {
       if(_isContextEntitlement)
         return EntitlementResolverFactory.createResolver(contextId).resolve(_uid);
       return _uid;
     }
     
     /**
      * Compares against each constant's resolved uid in declaration order and returns the first
      * match, so callers must pass the resolved form rather than the stored text; an unmatched uid
      * throws IllegalArgumentException, and every call resolves each context-scoped constant
      * again.
      */
     public final static Entitlement toEntitlement(String uid)
     {
       for(Entitlement entitlement : values())
       {
         if(entitlement.getUid().equals(uid))
         {
           return entitlement;
         }
       }
       throw new IllegalArgumentException();
     }

     public boolean isEntitled()
     {
       return SecurityUtil.userHasEntitlement(getUid());
     }

     /**
      * Resolves the uid for contextId and checks it in that same context, so both use one context.
      */
     public boolean isEntitled(Id contextId)
     {
       return SecurityUtil.userHasEntitlementInContext(getUid(contextId), contextId);
     }
     
     /**
      * Leaves the outcome of a failed check to SecurityUtil.checkEntitlement instead of returning
      * a boolean.
      */
     public void checkEntitlement()
     {
       SecurityUtil.checkEntitlement(getUid());
     }
   }

}
