/*
 * Bridges the service-level Branding object and two stored records, a PortalBranding row and the
 * BrandAssociation that carries its host name, role and availability. Reads load both records and
 * merge them through convertBranding; create and update both go through persist, which splits a
 * Branding back into the two records with the convertTo methods and saves them.
 * getBrandingByHostNameAndRole picks one branding for a request by matching host name and role
 * across all stored brandings, falling back to the default branding. The class has no fields, so
 * every call loads fresh data through the loaders' Default instances.
 */
package blackboard.platform.branding.impl;

import blackboard.data.role.PortalRole;
import blackboard.db.ConnectionManager;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.BrandAssociationDbLoader;
import blackboard.portal.persist.BrandAssociationDbPersister;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.portal.persist.PortalBrandingDbPersister;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
* The BrandingManagerImpl is an implementation of the BrandingManager service interface,
* and is used for the interaction between the service and the data access object layer (DAO).
 */
public class BrandingManagerImpl 
    implements BrandingManager
{
    /**
     * @see blackboard.platform.branding.service.BrandingManager#getAllBrandings()
     */
    @Override
    public List<Branding> getAllBrandings()
    throws BrandingException
    {
        // The list starts empty, so with no stored brandings an empty list is returned rather than
        // null.
        List<Branding> brands = new ArrayList<Branding>();
        try
        {
            PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
            BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default.getInstance();
            
            List<PortalBranding> portalBrandings = pbl.loadAll();
            
            for(PortalBranding brandingDo : portalBrandings) {
                // The association is fetched with the branding's own id, which costs one extra
                // query per branding, and the two records are merged into one Branding.
                BrandAssociation brandAssociation = bal.loadByVirtualHost(brandingDo.getId());
                brands.add(convertBranding(brandingDo, brandAssociation));
            }
            
            return brands;
        }
        catch (PersistenceException e)
        {
            // A persistence failure anywhere in the loop drops the partly built list and is
            // rethrown as a BrandingException with a localized message, keeping the cause.
            throw new BrandingException(BrandingUtil.getLocalizedMessage("error.branding.retrieve.all"), e);
        }
    }
    
    /**
     * @see blackboard.platform.branding.service.BrandingManager#getBrandingsByThemeId(blackboard.persist.Id)
     */
    @Override
    public List<Branding> getBrandingsByThemeId( final Id themeId )
    throws BrandingException
    {
        List<Branding> brands = new ArrayList<Branding>();
        try
        {
            PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
            BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default.getInstance();
            // Works like getAllBrandings, but only brandings whose theme id matches themeId are
            // loaded and merged.
            List<PortalBranding> portalBrandings = pbl.loadByThemeId(themeId);

            for (PortalBranding brandingDo : portalBrandings) {
                BrandAssociation brandAccociation = bal.loadByVirtualHost(brandingDo.getId());
                brands.add(convertBranding(brandingDo, brandAccociation));
            }
            return brands;
        }
        catch (PersistenceException e)
        {
            throw new BrandingException(BrandingUtil.getLocalizedMessage("error.branding.retrieve.bythemeid"), e);
        }
    }
    
    /**
     * @see blackboard.platform.branding.service.BrandingManager#getBrandingById(blackboard.persist.Id)
     */    
    @Override
    public Branding getBrandingById( final Id brandingId )
    throws BrandingException
    {
        try
        {
            PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
            BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default.getInstance();

            PortalBranding brandingDo = pbl.loadById(brandingId);

            BrandAssociation brandAssociation = bal.loadByVirtualHost(brandingDo.getId());
            return convertBranding(brandingDo, brandAssociation);
        }
        catch (PersistenceException e)
        {
            throw new BrandingException(BrandingUtil.getLocalizedMessage("error.branding.retrieve.bybrandingid"), e);
        }
    }
    
    /**
     * The name, default flag, theme, palette and course-name usage come from the branding row. The
     * host name, availability, role and association id come from the association. The role name
     * needs an extra PortalRole load, done only when the association carries a role id; otherwise
     * both role fields stay null.
     */
    private Branding convertBranding( final PortalBranding brandingDo, final BrandAssociation brandAssociation )
    throws PersistenceException
    {
        Branding branding;
        Id roleId = brandAssociation.getPortalRoleId();
        String roleName = null;
        if (null != roleId)
        {
            PortalRoleDbLoader prl = PortalRoleDbLoader.Default.getInstance();
            PortalRole portalRole = prl.loadById(roleId);
            roleName = portalRole.getRoleName();
        }

        branding = new Branding();
        branding.setId(brandingDo.getId());
        branding.setName(brandingDo.getName());
        branding.setAvailableInd(brandAssociation.getIsAvailable());
        branding.setDefault(brandingDo.isDefault());
        branding.setHostName(brandAssociation.getHostName());
        branding.setRoleId(roleId);
        branding.setRoleName(roleName);
        branding.setThemeId(brandingDo.getThemeId());
        branding.setColorPaletteId(brandingDo.getColorPaletteId());
        branding.setCourseNameUsage(brandingDo.getCourseNameUsage());
        // Without a modification date the epoch is used as last update
        if (brandingDo.getModifiedDate() != null)
            branding.setLastUpdated(brandingDo.getModifiedDate());
        else
        {
            // new Date(0) is the epoch instant, so a branding with no modified date still gets a
            // non-null last-updated value that is older than any real edit.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(0));
            branding.setLastUpdated(c);
        }
        branding.setBrandAssociationId(brandAssociation.getId());
        return branding;
    }
    
    /**
     * When the Branding already has a set id, the stored row is loaded and only theme, palette,
     * name and course-name usage are overwritten. The default flag is copied only onto a new row,
     * so updating a branding never changes which branding is the default.
     */
    private PortalBranding convertToPortalBranding( final Branding branding )
    throws PersistenceException
    {
        PortalBranding pb  = null;

        if ((branding.getId() != null) && (branding.getId().isSet()))
        {
            pb = PortalBrandingDbLoader.Default.getInstance().loadById(branding.getId());
        }
        else
        {
            pb = new PortalBranding();
            pb.setIsDefault(branding.isDefault());
        }
        pb.setThemeId(branding.getThemeId());
        pb.setColorPaletteId(branding.getColorPaletteId());
        pb.setName(branding.getName());
        pb.setCourseNameUsage(branding.getCourseNameUsage());
        return pb;
    }
    
    /**
     * Same load-or-create approach, keyed on the association id. For a new branding,
     * branding.getId() is still null when it is copied here; persist replaces it with the saved
     * row's id.
     */
    private BrandAssociation convertToBrandAssociation( final Branding branding )
    throws PersistenceException
    {
        BrandAssociation ba  = null;

        if ((branding.getBrandAssociationId() != null) && (branding.getBrandAssociationId().isSet()))
        {
            ba = BrandAssociationDbLoader.Default.getInstance().loadById(branding.getBrandAssociationId());
        }
        else
        {
            ba = new BrandAssociation();
        }

        ba.setHostName(branding.getHostName());
        ba.setIsAvailable(branding.isAvailableInd());
        ba.setPortalRoleId(branding.getRoleId());
        ba.setPortalBrandingId(branding.getId());

        return ba;
    }
    
    /**
     * @see blackboard.platform.branding.service.BrandingManager#createBranding(blackboard.platform.branding.common.Branding)
     */
    @Override
    public void createBranding( final Branding branding )
    throws BrandingException
    {
        persist(branding);
    }
    
    private void persist( final Branding branding ) throws BrandingException
    {
        Connection con = null;
        BbPersistenceManager bbPm = null;
        // The connection manager is looked up outside the try block, so a failure here reaches the
        // caller unwrapped instead of as a BrandingException.
        bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        ConnectionManager connMgr = (((DatabaseContainer)bbPm.getContainer()).getBbDatabase()).getConnectionManager();
        try
        {
            // Both records are built before a connection is taken, so any loading of existing rows
            // happens before auto-commit is switched off.
            BrandAssociation ba = convertToBrandAssociation(branding);
            PortalBranding pb = convertToPortalBranding(branding);

            con = connMgr.getConnection();
            con.setAutoCommit(false);

            // The branding row must be saved first: for a new branding its id exists only after
            // this call, and the association needs that id as its branding reference.
            PortalBrandingDbPersister.Default.getInstance().persist(pb);
            ba.setPortalBrandingId(pb.getId());
            BrandAssociationDbPersister.Default.getInstance().persist(ba);
            // The ids are written back into the caller's object. After createBranding, a second
            // persist of the same object finds set ids, loads the existing rows and updates them
            // instead of inserting duplicates.
            branding.setId(pb.getId());
            branding.setBrandAssociationId(ba.getId());

            con.commit();
            con.setAutoCommit(true);
        }
        catch (Exception e)
        {
            // con is still null if the failure happened during conversion or getConnection, and
            // then there is nothing to roll back. A failed rollback is ignored so that the
            // original exception is the one reported.
            if (null != con)
            {
                try
                {
                    con.rollback();
                }
                catch (Exception ex)
                {
                }
            }
            throw new BrandingException(BrandingUtil.getLocalizedMessage("error.branding.persist"), e);
        }
        finally
        {
            // This runs on success and on failure alike; con may be null here when the failure
            // came before a connection was obtained.
            if (connMgr != null)
                connMgr.releaseConnection(con);
        }
    }
    
    /**
     * @see blackboard.platform.branding.service.BrandingManager#updateBranding(blackboard.platform.branding.common.Branding)
     */
    @Override
    public void updateBranding( Branding branding )
    throws BrandingException
    {
        persist(branding);
    }
    
    /**
     * Loads the row flagged as default and merges it with its association. Host and role matching
     * uses it as the final fallback.
     */
    private Branding getDefaultBranding()
    throws BrandingException
    {
        PortalBranding brandingDo;
        try
        {
            PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
            BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default.getInstance();
            
            brandingDo = pbl.loadDefault();
            BrandAssociation brandAssociation = bal.loadByVirtualHost(brandingDo.getId());

            return convertBranding(brandingDo, brandAssociation);
        }
        catch (PersistenceException e)
        {
            throw new BrandingException(BrandingUtil.getLocalizedMessage("error.branding.retrieve.default"), e);
        }
    }
    
    /**
     * @see blackboard.platform.branding.service.BrandingManager#deleteBrandingById(blackboard.persist.Id)
     */
    @Override
    public void deleteBrandingById( final Id brandingId )
    throws BrandingException
    {
        try
        {
            // Only the branding row is deleted here; its associations go with it by brand_association's
            // foreign key (ON DELETE CASCADE).
            PortalBrandingDbPersister.Default.getInstance().deleteById(brandingId);
        }
        catch (KeyNotFoundException e)
        {
            throw new BrandingException(BrandingUtil.getLocalizedMessage("error.branding.delete.byid"), e);
        }
        catch (PersistenceException e)
        {
            throw new BrandingException(BrandingUtil.getLocalizedMessage("error.branding.delete.byid"), e);
        }
    }
    
    /**
     * @see blackboard.platform.branding.service.BrandingManager#getBrandingByHostNameAndUser(String, blackboard.persist.Id)
     */    
    @Override
    public Branding getBrandingByHostNameAndUser( final String hostName,
                                                  final Id userId)
        throws BrandingException
    {
        PortalRole userRole = null;
        try
        {
            // The role is looked up only for a set user id. With a null or unset id, userRole
            // stays null, so only the host-only rule or the default can match.
            if(userId != null && userId.isSet())
            {
                PortalRoleDbLoader pr = PortalRoleDbLoader.Default.getInstance();
                userRole = pr.loadPrimaryRoleByUserId(userId);
            }
            
            return getBrandingByHostNameAndRole(hostName, userRole);
            
        }
        catch (Exception exc)
        {
            // Any exception is wrapped here, including a BrandingException thrown by the role
            // matching, which therefore reaches the caller wrapped twice.
            throw new BrandingException(BrandingUtil.getLocalizedMessage("Can't get branding by host name and user"), exc);
        }
    }
    
    /**
     * Scans every branding once. The first branding whose host and role both match is returned at
     * once. Otherwise the method remembers the last branding with no role and a matching host, and
     * the last branding with a matching role and host "DEFAULT". Example: for host "a.edu" and
     * role R, given brandings [host "a.edu" with no role, host "DEFAULT" with role R], the loop
     * finds no exact match and the host-only branding is returned.
     */
    @Override
    public Branding getBrandingByHostNameAndRole( final String hostName,
                                                  final PortalRole userRole)
        throws BrandingException
    {
        Branding bdHostAndRole = null;
        Branding bdHost = null;
        Branding bdRole = null;
        Branding bdDefault = null;
            
            // The default is loaded before the scan even when a match is found later, so a failure
            // to load it aborts the whole selection.
            bdDefault = getDefaultBranding();

            List<Branding> brandDefs = getAllBrandings();

            for(Branding currentBrandDef: brandDefs)
            {
                Id currentRoleId = currentBrandDef.getRoleId();
                String currentHostName = currentBrandDef.getHostName();

                boolean isRoles = false;
                boolean isRolesEqual = false;
                boolean isHostNamesEqual = false;
                
                // isRoles is true only when both the stored branding and the user have a role id;
                // without a user role, the rules that need a role never apply.
                if(currentRoleId != null && userRole != null && userRole.getId() !=null)
                {
                    isRoles = true;
                    if(currentRoleId.equals(userRole.getId()))
                        isRolesEqual = true;
                }
                
                // Host names must match exactly, and the comparison is case-sensitive.
                if(currentHostName.equals(hostName))
                    isHostNamesEqual = true;
                
                //Rule 1
                if(isRoles == true &&
                   isHostNamesEqual == true &&
                   isRolesEqual == true)
                {
                    bdHostAndRole  = currentBrandDef;
                    return bdHostAndRole;
                }
                //Rule 3
                else if(currentRoleId == null &&
                        isHostNamesEqual == true)
                    bdHost = currentBrandDef;               
                //Rule 2
                else if(isRoles == true &&
                        isRolesEqual == true && 
                        currentHostName.equals("DEFAULT"))
                {
                    bdRole = currentBrandDef;
                }
                
            }
            
            // A host-only match takes precedence over a role-only match, and the default branding
            // is used only when neither was found.
            if(bdHost != null)
                return bdHost;
            else if(bdRole != null)
                return bdRole;
            else
                return bdDefault;

    }
  
}
