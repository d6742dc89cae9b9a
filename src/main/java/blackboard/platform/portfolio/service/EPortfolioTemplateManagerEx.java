package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;
import java.util.List;

/**
 * An interface for the EPortfolioTemplateManager with extra operations on EPortfolio templates
 */
public interface EPortfolioTemplateManagerEx extends EPortfolioTemplateManager
{
  public enum Entitlement
  {
    VIEW("@X@workContextEntitlement.context@X@.prtfl_template.VIEW", true),
    CREATE("@X@workContextEntitlement.context@X@.prtfl_template.CREATE", true),
    MODIFY("@X@workContextEntitlement.context@X@.prtfl_template.MODIFY", true),
    DELETE("@X@workContextEntitlement.context@X@.prtfl_template.DELETE", true),
    MOVE("@X@workContextEntitlement.context@X@.prtfl_template.move.EXECUTE", true),
    COPY("@X@workContextEntitlement.context@X@.prtfl_template.copy.EXECUTE", true),
    GENERIC_VIEW("system.generic.VIEW", false),
    SUBMISSION_VIEW("@X@workContextEntitlement.context@X@.prtfl_template.submission.VIEW", true),
    SYSTEM_VIEW("caliper.prtfl_template.admin.VIEW", false),
    VIEW_360_REPORT("@X@workContextEntitlement.context@X@.portfolio.360.VIEW", true),
    DEPLOYMENT_CREATE("@X@workContextEntitlement.context@X@.portfolio.deployment.CREATE", true),
    DEPLOYMENT_VIEW("@X@workContextEntitlement.context@X@.portfolio.deployment.VIEW", true);

    private final String _uid;
    private final boolean _isContextEntitlement;

    private Entitlement(String uid, boolean contextEntitlement)
    {
      this._uid = uid;
      _isContextEntitlement = contextEntitlement;
    }

    /**
     * Resolves the placeholder against the current calling context; system-level UIDs come back
     * unchanged.
     */
    public String getUid()
    {
      if (_isContextEntitlement)
      {
        return EntitlementResolverFactory.createResolver().resolve(_uid);
      }
      else
      {
        return _uid;
      }
    }

    /**
     * Same as getUid() but resolves against the given work context rather than the calling one.
     */
    public String getUid(Id workContextId)
    {
      if (_isContextEntitlement)
      {
        return EntitlementResolverFactory.createResolver(workContextId).resolve(_uid);
      }
      else
      {
        return _uid;
      }
    }

    /*
     * Convert an Entitlement UID string to the enum, based on the calling context.
     */
    public static final Entitlement toEntitlement(String uid)
    {
      for (Entitlement entitlement : values())
      {
        if (entitlement.getUid().equals(uid)) { return entitlement; }
      }

      throw new IllegalArgumentException();
    }

    public boolean isEntitled()
    {
      // Checks against the UID resolved for the current context.
      return SecurityUtil.userHasEntitlement(getUid());
    }

    public boolean isEntitled(Id workContextId)
    {
      // Resolves against and checks in the same work context, so the UID and the scope of the
      // check always agree.
      return SecurityUtil.userHasEntitlementInContext(getUid(workContextId), workContextId);
    }

    public void checkEntitlement()
    {
      // Unlike isEntitled(), this does not return a result; the outcome of a failed check is left
      // to SecurityUtil.
      SecurityUtil.checkEntitlement(getUid());
    }
  }

  /**
   * Checks if the given e-portfolio template has associated portfolios
   *
   * @param template the e-portfolio
   * @return boolean
   */
  boolean hasDeployments(EPortfolioTemplate template);

  /*
   * Checks if the given e-portfolio template has associated portfolio proxies
   */
  boolean hasProxyDeployments(EPortfolioTemplate ePortfolioTemplate) throws PersistenceException;

  /*
   * Checks if the given e-portfolio template has associated portfolio proxies
   */
  boolean hasProxyDeployments(Id createdWorkContextId, Connection con) throws PersistenceException;

  /*
   * Adds e-portfolio template deployment.
   */
  public void addPortfolioDeployment(Id portfolioTemplateId, Id deploymentId, Connection connection);

  /**
   * Search for portfolio view objects.
   *
   * @param ePortfolioTemplateSearch The search POJO.
   * @return a list of portfolio objects matching the search
   * @throws AccessException
   */
  List<EPortfolioTemplateView> search(EPortfolioTemplateSearch ePortfolioTemplateSearch) throws AccessException;

  /**
   * Get the e-portfolio template view entitlement.
   * @return String
   */
  public String getViewEntitlement();

  /**
   * Get the 360 performances report view entitlement.
   * @return String
   */
  public String getView360ReportEntitlement();

  /**
   * Check if the user has the e-portfolio view entitlement.
   *
   * @return true if the user has the e-portfolio view entitlement, false otherwise
   */
  public boolean isViewEntitled();

  /**
   * Check if the user has the system e-portfolio view entitlement (can check e-portfolios in all contexts).
   *
   * @return true if the user has the system e-portfolio view entitlement, false otherwise
   */
  public boolean isSystemViewEntitled();

  /**
   * Check if the user has the e-portfolio create entitlement.
   *
   * @return true if the user has the e-portfolio create entitlement, false otherwise
   */
  public boolean isCreateEntitled();

  /**
   * Check if the user has the e-portfolio view entitlement in the user context
   *
   * @return true if the user has the e-portfolio view entitlement, false otherwise
   */
  public boolean isDeploymentViewEntitled();

  /**
   * Check if the user has the e-portfolio create entitlement in the user context
   *
   * @return true if the user has the e-portfolio create entitlement, false otherwise
   */
  public boolean isDeploymentCreateEntitled();

  /**
   * Check if the user has the e-portfolio modify entitlement in the user context
   *
   * @return true if the user has the e-portfolio modify entitlement, false otherwise
   */
  public boolean isModifyEntitled();
  /**
   * Check if the user has the e-portfolio modify entitlement in the passed context
   *
   * @param context the context in which the user needs the e-portfolio modify entitlement
   * @return true if the user has the e-portfolio modify entitlement, false otherwise
   */
  public boolean isModifyEntitled(Id context);
  /**
   * Check if the user has the e-portfolio delete entitlement.
   *
   * @return true if the user has the e-portfolio delete entitlement, false otherwise
   */
  public boolean isDeleteEntitled();

  /**
   * check if the user has the e-portfolio move entitlement
   *
   * @return true if the user has the e-portfolio move entitlement, false otherwise
   */
  public boolean isMoveEntitled();

  /**
   * check if the user has the e-portfolio copy entitlement
   *
   * @return true if the user has the e-portfolio copy entitlement, false otherwise
   */
  public boolean isCopyEntitled();

  /**
   * Check if the user has the view e-portfolio in portfolio deployment entitlement.
   *
   * @return true if the user has the view e-portfolio in portfolio deployment entitlement, false otherwise
   */
  public boolean isViewDeploymentEntitled();

  /**
   * Check if the user has the 360 performances report view entitlement.
   *
   * @return true if the user has the 360 performances report view entitlement, false otherwise
   */
  public boolean isView360ReportEntitled();
}
