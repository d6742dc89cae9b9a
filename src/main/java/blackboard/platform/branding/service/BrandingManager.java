/*
 * Declares the branding operations: list every Branding, find brandings by theme id, get one by
 * id, create, update and delete, and pick a branding for a host name paired with either a user id
 * or a portal role. Each method carries @Transaction and reports failures as BrandingException.
 * Callers get an instance from BrandingManagerFactory.
 */
package blackboard.platform.branding.service;

import blackboard.data.role.PortalRole;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.common.Branding;

import java.util.List;

public interface BrandingManager
{
  @Transaction
  List<Branding> getAllBrandings()
      throws BrandingException;

  @Transaction
  List<Branding> getBrandingsByThemeId(Id themeId)
      throws BrandingException;

  @Transaction
  Branding getBrandingById(Id brandingId)
      throws BrandingException;

  @Transaction
  void createBranding(Branding branding)
      throws BrandingException;

  @Transaction
  void updateBranding(Branding branding)
      throws BrandingException;

  @Transaction
  void deleteBrandingById(Id brandingId)
      throws BrandingException;

  @Transaction
  Branding getBrandingByHostNameAndUser(String hostName, Id user)
      throws BrandingException;
  
  @Transaction
  Branding getBrandingByHostNameAndRole(String hostName, PortalRole blackboardRole)
      throws BrandingException;
}
