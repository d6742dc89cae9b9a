/*
 * Guards four manager operations with entitlements: listing needs view, adding needs create,
 * removing needs delete and editing needs modify. Each check runs before the inherited method. On
 * failure it throws AccessException with the "common" bundle's access-denied text and the uid of
 * the missing entitlement. Since getIntegrationsByConnectorType calls getAllIntegrations, it needs
 * view too. Lookups by id, glcId or tab id have no check here.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationEntitlements;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.SecurityUtil;

import java.util.List;

/**
 * Extends the LmsIntegrationManagerImpl to wrap listing, adding, removing and editing integrations with entitlement checks.
 */
public class LmsIntegrationManagerWithEntitlements extends LmsIntegrationManagerImpl
{
  @Override
  public List<LmsIntegration> getAllIntegrations()
  {
    // Without the view entitlement, every caller of getAllIntegrations, including the
    // connector-type filter, gets an AccessException.
    if (SecurityUtil.userHasEntitlement(LmsIntegrationEntitlements.ENTITLEMENT_VIEW))
      return super.getAllIntegrations();
    else
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new AccessException(bundle.getString("common.accessdenied.text"), LmsIntegrationEntitlements.ENTITLEMENT_VIEW.getEntitlementUid());
    }
  }
  
  @Override
  public void addIntegration(LmsIntegration integration)
    throws ValidationException
  {
    // The check comes first, so no data source, role, domain or tab is created for a user without
    // the create entitlement.
    if (!SecurityUtil.userHasEntitlement(LmsIntegrationEntitlements.ENTITLEMENT_CREATE))
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new AccessException(bundle.getString("common.accessdenied.text"), LmsIntegrationEntitlements.ENTITLEMENT_CREATE.getEntitlementUid());
    }
    
    super.addIntegration(integration);
  }
  
  @Override
  public void removeIntegration(Id integrationId, LmsIntegrationManagerEx.RemoveIntegrationUsers usersOption, 
                                LmsIntegrationManagerEx.RemoveIntegrationCourses coursesOption)
  {
    // The delete check comes before any users or courses are removed.
    if (!SecurityUtil.userHasEntitlement(LmsIntegrationEntitlements.ENTITLEMENT_DELETE))
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new AccessException(bundle.getString("common.accessdenied.text"), LmsIntegrationEntitlements.ENTITLEMENT_DELETE.getEntitlementUid());
    }
    
    super.removeIntegration(integrationId, usersOption, coursesOption);
  }
  
  @Override
  public void editIntegration(LmsIntegration integration)
    throws ValidationException
  {
    // The modify check comes before the priority comparison, so an unauthorized edit neither
    // persists anything nor flushes caches.
    if (!SecurityUtil.userHasEntitlement(LmsIntegrationEntitlements.ENTITLEMENT_MODIFY))
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new AccessException(bundle.getString("common.accessdenied.text"), LmsIntegrationEntitlements.ENTITLEMENT_MODIFY.getEntitlementUid());
    }
    
    super.editIntegration(integration);
  }
}
