package blackboard.platform.branding;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.MessageArgList;
import blackboard.platform.intl.MessageArgument;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.BrandAssociationDbLoader;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BrandController controls the business logic related to Branding (not just Virtual Hosts). <br>
 * BrandDefinitions are the building blocks for the controller.
 */

public final class BrandController
{
    /**
     * Set only when a brand association points at the branding flagged as default; stays null if
     * no association does, and createBrandDefinition then cannot run.
     */
    private BrandDefinition _defaultBrand = null;
    /**
     * Keyed by brand association id, so a branding shared by several associations appears once per
     * association.
     */
    private Map<Id, BrandDefinition> _allBrandDefs = null;
    private Map<Id, PortalBranding> _mPortalBrandings = null;
    private Map<Id, PortalRole> _mRoles = null;

    /**
     * private constructor
     *
     * @throws PersistenceException
     * @throws ConnectionNotAvailableException
     */
    private BrandController() throws PersistenceException, ConnectionNotAvailableException {
        // Everything is loaded once here; later database changes are not seen by this instance, so
        // callers get a fresh snapshot through getInstance.
        _allBrandDefs = new HashMap<Id, BrandDefinition>();

        BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();

        ConnectionManager connMgr = null;
        Connection con = null;

        try
        {
            // All three loads share one connection, which the finally block hands back even if a
            // load throws.
            connMgr = ((DatabaseContainer) bbPm.getContainer()).getBbDatabase().getConnectionManager();
            con = connMgr.getConnection();

            PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
            List<PortalBranding> portalBrands = pbl.loadAll(con);

            PortalBranding defaultBrand = null;
            _mPortalBrandings = new HashMap<Id, PortalBranding>();
            // If several brandings are flagged default, the last one iterated wins.
            for (PortalBranding pb : portalBrands)
            {
                _mPortalBrandings.put(pb.getId(), pb);
                if (pb.isDefault())
                {
                    defaultBrand = pb;
                }
            }

            PortalRoleDbLoader prl = PortalRoleDbLoader.Default.getInstance();
            List<PortalRole> roles = prl.loadAll(con);
            _mRoles = new HashMap<Id, PortalRole>();
            for (PortalRole r : roles)
            {
                _mRoles.put(r.getId(), r);
            }

            BrandAssociationDbLoader bal = BrandAssociationDbLoader.Default.getInstance();
            List<BrandAssociation> brandAssociations = bal.loadAll(con);

            for (BrandAssociation ba : brandAssociations)
            {
                // A missing role is allowed: the definition is built with a null PortalRole and
                // only the role id on the association.
                PortalBranding myPb = _mPortalBrandings.get(ba.getPortalBrandingId());
                PortalRole myPr = _mRoles.get(ba.getPortalRoleId());
                if (myPb != null) // there shouldn't be a situation where myPb is null, as that's a broken lookup. If
                {                 // this ever happens, we ignore the broken brand association.
                    BrandDefinition bd = new BrandDefinition(ba, myPb, myPr);
                    _allBrandDefs.put(ba.getId(), bd);
                    // Any association pointing at the default branding can become _defaultBrand;
                    // with several, the last one iterated wins.
                    if (myPb.equals(defaultBrand))
                    {
                        _defaultBrand = bd;
                    }
                }
            }
        }
        finally
        {
            // con may still be null here if getConnection threw; releaseConnection is then called
            // with null.
            if (connMgr != null)
            {
                connMgr.releaseConnection(con);
            }
        }
    }

    /**
     * Get a new instance of BrandController
     *
     * @return A new instance of BrandController
     * @throws PersistenceException
     * @throws ConnectionNotAvailableException
     */
    public static final BrandController getInstance() throws PersistenceException, ConnectionNotAvailableException
    {
        // Every call reloads all brandings, roles and associations from the database; there is no
        // shared instance.
        return new BrandController();
    }

    /**
     * Get the correct BrandDefinition based on the input of 1.) a hostname and b.) a user. <br>
     * <br>
     * 1.) Find the PortalRole (if any) for the provided user. <br>
     * 2.) Call into getBrandDefinition(String hostName, PortalRole userRole) based on what we find.
     *
     * @param hostName
     * @param userId
     * @return A BrandDefinition
     * @throws Exception
     */
    public BrandDefinition getBrandDefinition(String hostName, Id userId) throws Exception
    {
        PortalRole userRole = null;
        // An unset or null id means an anonymous lookup, which matches only brands with no role or
        // falls back to the default.
        if (userId != null && userId.isSet())
        {
            userRole = PortalRoleDbLoader.Default.getInstance().loadPrimaryRoleByUserId(userId);
        }
        BrandDefinition bd = null;

        try
        {
            bd = getBrandDefinition(hostName, userRole);
        }
        catch (Exception exc)
        {
            // The stack trace is printed and the same exception is rethrown unchanged.
            exc.printStackTrace();
            throw exc;
        }
        return bd;
    }

    /**
     * @return _defaultBrand
     */
    public BrandDefinition getDefaultBrand()
    {
        return _defaultBrand;
    }

    /**
     * Get the correct BrandDefinition based on the input of 1.) a hostname and b.) a PortalRole. <br>
     * <b>Business Logic</b> <br>
     * 1.) Iterate over what we have. <br>
     * a.) Same hostname and same role is returned immediately. <br>
     * b.) Otherwise same hostname with no role. <br>
     * c.) Otherwise same role with hostname "DEFAULT". <br>
     * d.) Otherwise the default brand. <br>
     *
     * @param hostName
     * @param userRole
     * @return A BrandDefinition
     * @throws Exception
     */

    public BrandDefinition getBrandDefinition(String hostName, PortalRole userRole) throws Exception
    {
        BrandDefinition bdHostAndRole = null;
        BrandDefinition bdHost = null;
        BrandDefinition bdRole = null;
        // Returned when nothing else matches; null if the constructor found no default brand.
        BrandDefinition bdDefault = _defaultBrand;

        // HashMap order is unspecified, so when several brands tie on the same tier, which one is
        // returned can vary.
        for (BrandDefinition currentBrandDef : _allBrandDefs.values())
        {
            Id currentRoleId = currentBrandDef.getRoleId();
            String currentHostName = currentBrandDef.getHostName();

            // isRoles implies nothing null
            boolean isRoles = false;
            boolean isRolesEqual = false;
            boolean isHostNamesEqual = false;

            // With no user role, isRoles stays false and only hostname-only brands can match
            // before falling back to the default.
            if (currentRoleId != null && userRole != null && userRole.getId() != null)
            {
                isRoles = true;
                if (currentRoleId.equals(userRole.getId()))
                {
                    isRolesEqual = true;
                }
            }

            // Throws NullPointerException if any association has a null hostname; comparison is
            // case-sensitive, unlike the name check in assertIsUnique.
            if (currentHostName.equals(hostName))
            {
                isHostNamesEqual = true;
            }

            // We hit the most particular case.
            if (isRoles && isHostNamesEqual && isRolesEqual)
            {
                bdHostAndRole = currentBrandDef;
                return bdHostAndRole;

            }
            // We have some lesser case. Either the RoleIds are blank or the hostNames are "DEFAULT".
            // If we have at least one of these cases, we keep looking, since we are looking for any better case we can
            // get.
            else
            {

                // Hostname-only match is kept but the loop continues in case an exact host and
                // role match appears later.
                if (currentRoleId == null && isHostNamesEqual)
                {
                    bdHost = currentBrandDef;
                }
                else if (isRoles && isRolesEqual && currentHostName.equals("DEFAULT"))
                {
                    bdRole = currentBrandDef;
                }
            }
        } // END ITERATE OVER EVERY BRAND DEF

        // A hostname-only match outranks a role match on the "DEFAULT" host.
        if (bdHost != null)
        {
            return bdHost;
        }
        if (bdRole != null)
        {
            return bdRole;
        }
        return bdDefault;
    }

    /**
     * Return the PortalBranding that is asserted by the current hostname and user. <br>
     * This is a shortcut and is the same as calling <br>
     * getBrandDefinition(hostname, user.getId()).getPortalBranding();
     *
     * @param hostname
     * @param user
     * @return A PortalBranding
     * @throws Exception
     */
    public PortalBranding getPortalBranding(String hostname, User user) throws Exception
    {
        // user must be non-null; a null role id in it falls through to the anonymous lookup.
        return getBrandDefinition(hostname, user.getId()).getPortalBranding();
    }

    /**
     * @return allBrandDefs
     */
    public ArrayList<BrandDefinition> getAllBrandDefinitions()
    {
        // Returns a copy, so callers cannot add or remove entries in the controller's map, though
        // the definitions themselves are shared.
        return new ArrayList<BrandDefinition>(_allBrandDefs.values());

    }

    /**
     * Create a new BrandDefinition, based on Default.
     *
     * @param hostName
     * @param strPortalRoleId
     * @return A BrandDefinition
     * @throws PersistenceException
     */
    public BrandDefinition createBrandDefinition(String hostName, String strPortalRoleId) throws PersistenceException
    {

        BrandAssociation ba = new BrandAssociation();
        // An empty hostname leaves the association's hostname and availability unset.
        if (StringUtil.notEmpty(hostName))
        {
            ba.setHostName(hostName);
            ba.setIsAvailable(Boolean.TRUE);
        }
        PortalRole pr = null;
        // An empty string or NULL_ROLE yields a null role id, meaning the brand applies to every
        // role.
        Id portalRoleId = BrandingUtil.returnSafeRoleId(strPortalRoleId);
        ba.setPortalRoleId(portalRoleId);

        // pr is always null here, so getRoleLabel on the result returns "".
        return createBrandDefinition(ba, pr);

    }

    /**
     * Create a new BrandDefinition, based on Default.
     *
     * @param ba
     * @param pr
     * @return A BrandDefinition
     */
    public BrandDefinition createBrandDefinition(BrandAssociation ba, PortalRole pr)
    {
        // The new branding starts as a copy of the default's settings; clearing the id and default
        // flag makes persist insert a new row rather than update the default.
        PortalBranding pb = (PortalBranding) _defaultBrand.getPortalBranding().clone();
        pb.setId(Id.UNSET_ID);
        pb.setIsDefault(false);
        BrandDefinition bd = new BrandDefinition(ba, pb, pr);
        return bd;
    }

    /**
     * @param strBrandAssociationId
     * @return A BrandDefinition
     * @throws PersistenceException
     */
    public BrandDefinition loadBrandDefinition(String strBrandAssociationId) throws PersistenceException
    {
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        Id baId = pm.generateId(BrandAssociation.DATA_TYPE, strBrandAssociationId);
        return loadBrandDefinition(baId);
    }

    /**
     * Load a BrandDefinition by the Id of a BrandAssociation that is contained in it.
     *
     * @param brandAssociationId
     * @return A BrandDefinition
     * @throws PersistenceException
     */
    public BrandDefinition loadBrandDefinition(Id brandAssociationId) throws PersistenceException
    {
        // Cached definitions are returned as the same shared object, so edits to it are visible
        // through this controller.
        BrandDefinition bd = _allBrandDefs.get(brandAssociationId);
        if (bd != null)
        {
            return bd;
        }

        BrandAssociationDbLoader baLoader = BrandAssociationDbLoader.Default.getInstance();
        PortalBrandingDbLoader pbLoader = PortalBrandingDbLoader.Default.getInstance();
        // Only on a cache miss; ba is assumed non-null, otherwise getPortalBrandingId throws.
        BrandAssociation ba = baLoader.loadById(brandAssociationId);
        PortalBranding pb = pbLoader.loadById(ba.getPortalBrandingId());
        bd = new BrandDefinition(ba, pb, null); // null represents the fact that we don't have a PortalRole item, only
                                                // a role id.
        return bd;
    }

    /**
     * Throws if another brand has the same name, or the same hostname and the same (or no) role.
     *
     * @param bd
     * @throws Exception
     */
    public void assertIsUnique(BrandDefinition bd) throws Exception
    {
        String myName = bd.getName();
        String myHostName = bd.getHostName();
        Id myRoleId = bd.getRoleId();
        BundleManager bundleMgr = BundleManagerFactory.getInstance();
        BbResourceBundle _bundle = bundleMgr.getBundle("branding");
        MessageArgList msgList = new MessageArgList();

        for (BrandDefinition tmpBd : _allBrandDefs.values())
        {
            // Skips the definition being checked so editing an existing brand does not collide
            // with itself.
            if (tmpBd.splenda(bd))
            {
                continue;
            }
            // Names compare case-insensitively, so "Main" and "main" clash.
            if (myName.equalsIgnoreCase(tmpBd.getName()))
            {
                msgList.put("brandName", new MessageArgument(tmpBd.getName(),
                        MessageArgument.Type.STRING));
                String receiptMsg = _bundle.getString("controller.error.hostname", msgList);
                throw new Exception(receiptMsg);
            }
            else
            {
                Id tmpRoleId;
                String tmpHostName = tmpBd.getHostName();
                tmpRoleId = tmpBd.getRoleId();

                // Hostnames compare case-sensitively; a null myHostName throws
                // NullPointerException.
                if (myHostName.equals(tmpHostName))
                {
                    String receiptMsg = _bundle.getString("controller.error.duplicate");
                    // Two brands on the same host both without a role would tie in
                    // getBrandDefinition, so this is rejected.
                    if (myRoleId == null && tmpRoleId == null)
                    {
                        throw new Exception(receiptMsg);
                    }
                    else
                    if (myRoleId != null && myRoleId.equals(tmpRoleId))
                    {
                        throw new Exception(receiptMsg);
                    }
                }
            }
        }

    }
}
