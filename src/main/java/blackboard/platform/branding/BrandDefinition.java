package blackboard.platform.branding;

import blackboard.data.role.PortalRole;
import blackboard.db.ConnectionManager;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.BrandAssociationDbPersister;
import blackboard.portal.persist.PortalBrandingDbPersister;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Represents the 'brand' between a virtual host name, a PortalRole and a PortalBranding.
 *
 */
public class BrandDefinition
{
    /**
     * The three parts are final references, but their contents are changed through the setters and
     * by persist.
     */
    private final BrandAssociation _ba;
    private final PortalBranding _pb;
    private final PortalRole _pr;

    public BrandDefinition(BrandAssociation ba, PortalBranding pb, PortalRole pr)
    {
        _ba = ba;
        _pb = pb;
        _pr = pr;
    }

    /**
     * @return _pb
     */
    public PortalBranding getPortalBranding()
    {
        return _pb;
    }

    /**
     * @return _ba
     */
    public BrandAssociation getBrandAssociation()
    {
        return _ba;
    }

    /**
     * @return _pb.isDefault()
     */
    public boolean isDefault()
    {
        return _pb.isDefault();
    }

    /**
     * @return _ba.getHostName()
     */
    public String getHostName()
    {
        return _ba.getHostName();
    }

    /**
     * @param str
     */
    public void setHostName(String str)
    {
        _ba.setHostName(str);
    }

    /**
     * @return _pb.getThemeId().toExternalString()
     */
    public String getTheme()
    {
        return _pb.getThemeId().toExternalString();
    }

    /**
     * @param str
     * @throws PersistenceException
     */
    public void setTheme(String str) throws PersistenceException
    {
        _pb.setThemeId(Id.generateId(Theme.DATA_TYPE, str));
    }

    /**
     * @return _pb.getColorPaletteId().toExternalString()
     */
    public String getColorPalette()
    {
        return _pb.getColorPaletteId().toExternalString();
    }

    /**
     * @param str
     * @throws PersistenceException
     */
    public void setColorPalette(String str) throws PersistenceException
    {
        _pb.setColorPaletteId(Id.generateId(ColorPalette.DATA_TYPE, str));
    }

    /**
     * @return _pb.getName()
     */
    public String getName()
    {
        return _pb.getName();
    }

    /**
     * @param name
     */
    public void setName(String name)
    {
        _pb.setName(name);
    }

    /**
     * @return _ba.getId()
     */
    public Id getBrandAssocId()
    {
        return _ba.getId();
    }

    /**
     * @return _pb.getId()
     */
    public Id getPortalBrandId()
    {
        return _pb.getId();
    }

    /**
     * @return _ba.getPortalRoleId()
     */
    public Id getRoleId()
    {
        return _ba.getPortalRoleId();
    }

    /**
     * @param strId
     * @throws PersistenceException
     */
    public void setRoleId(String strId) throws PersistenceException
    {
        Id id = BrandingUtil.returnSafeRoleId(strId);
        _ba.setPortalRoleId(id);
    }

    /*
     * For display.
     */
    public String getRoleLabel() throws Exception
    {
        if (_pr != null)
        {
            return _pr.getRoleName();

        }
        return "";
    }

    /**
     * Persists all objects related to the BrandDefinition. <br>
     * Rolls back all objects related to the BrandDefinition, if there is an Exception.
     *
     * @throws PersistenceException
     */
    public void persist() throws PersistenceException
    {
        Connection con = null;
        BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        ConnectionManager connMgr = ((DatabaseContainer) bbPm.getContainer()).getBbDatabase().getConnectionManager();
        try
        {
            con = connMgr.getConnection();
            // Autocommit is turned back on only on success; after a rollback the connection is
            // released with autocommit still off.
            con.setAutoCommit(false);
            PortalBrandingDbPersister.Default.getInstance().persist(_pb);
            // The branding must be persisted first so its newly assigned id can be stored on the
            // association.
            _ba.setPortalBrandingId(_pb.getId());
            BrandAssociationDbPersister.Default.getInstance().persist(_ba);
            con.commit();
            con.setAutoCommit(true);
        }
        catch (Exception e)
        {
            if (null != con)
            {
                try
                {
                    con.rollback();
                }
                catch (Exception ex)
                {
                    // We did our best.
                }
            }
            throw new PersistenceException("Could not persist this Brand.", e);
        }
        finally
        {
            if (connMgr != null)
            {
                connMgr.releaseConnection(con);
            }
        }
    }

    /**
     * True if both the brand association id and the portal branding id match.
     *
     * @param obj
     * @return true if obj is a BrandDefinition with the same ids
     */
    public boolean splenda(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof BrandDefinition))
        {
            return false;
        }

        BrandDefinition bd = (BrandDefinition) obj;
        // Throws NullPointerException if either side has a null association id or branding id.
        if (getBrandAssocId().equals(bd.getBrandAssocId()) && getPortalBrandId().equals(bd.getPortalBrandId()))
        {
            return true;
        }
        return false;
    }

    public static boolean isValidHostName(String hostName) throws Exception
    {
        if (StringUtil.notEmpty(hostName))
        {
            try
            {
                // Letters, digits, dots and hyphens only; "my-host.edu" passes, "my host" or
                // "host_1" fail.
                Pattern pattern = Pattern.compile("^[A-Za-z0-9\\.\\-]+$");
                Matcher matcher = pattern.matcher(hostName);
                if (matcher.find())
                {
                    return true;
                }
                return false;
            }
            catch (PatternSyntaxException pse)
            {
                // The pattern is a constant, so this branch only guards a compile failure and then
                // accepts the name.
                return true;
            }
        }
        // Null or empty counts as valid, letting a brand be selected by role alone.
        return true; // No hostname is always valid. You could always just use roles, if you liked.
    }

    /**
     * Provides the markup for the gateway, replacing any bb-code. If not present, returns a default image markup
     * fragment with alt tags.
     * 
     * @return String html markup fragment, possibly null.
     */
    public String getGatewayMarkup()
    {
        String customMarkup = getCustomMarkup();
        if (StringUtil.isEmpty(customMarkup))
        {
            return getDefaultMarkup();
        }
        return customMarkup;
    }

    /**
     * Provides the markup for the gateway, if set. If not set, any bb code will remain unaltered.
     * 
     * @return String the custom markup, or null if not available.
     */
    public String getCustomMarkup()
    {
        try
        {
            String path = _pb.getGatewaySrc();

            // Check for legacy PortalBranding and create a template as necessary.
            if (StringUtil.isEmpty(path) || isLegacyTemplate(path))
            {
                convertToStandardTemplate();
                path = _pb.getGatewaySrc();
            }

            File customFile = getCustomFile(path);

            if (null == customFile)
            {
                return null;
            }

            // Read failures are logged and yield null, so getGatewayMarkup falls back to the
            // default image.
            return FileUtil.readStringFromFile(customFile);
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logError("Unexpected exception", e);
            return null;
        }
    }

    /**
     * Returns the custom markup as a file, or null if not available.
     * 
     * @param path
     * @return File the custom markup file, or null if non-existent.
     */
    private File getCustomFile(String path)
    {
        File sharedContentDir = ConfigurationServiceFactory.getInstance().getSharedContentDir();

        // Paths stored with a leading "content/" are resolved relative to the shared content
        // directory.
        if (path.startsWith("content/"))
        {
            path = path.substring("content/".length());
        }
        File customFile = new File(sharedContentDir, path);
        if (customFile.exists())
        {
            return customFile;
        }

        // a custom gateway.bb is not present. Check for a legacy gateway.ci.
        File blackboardDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
        // Falls back to the Blackboard install directory when the file is not under shared
        // content.
        customFile = new File(blackboardDir, path);
        if (customFile.exists())
        {
            return customFile;
        }

        return null;
    }

    /**
     * Returns a hard-coded file representing a bb-code markup template.
     * 
     * @return File
     */
    private File getDefaultGatewayTemplate()
    {
        File blackboardDir = ConfigurationServiceFactory.getInstance().getBlackboardDir();
        return new File(blackboardDir, "docs/login/gateway.bb.tmplt");
    }

    /**
     * Determines if the supplied path represents a legacy gateway template file.
     * 
     * @param path
     * @return boolean true if legacy, false otherwise
     */
    private boolean isLegacyTemplate(String path)
    {
        return (path.equalsIgnoreCase("docs/login/login.ci") || path.equalsIgnoreCase("/docs/login/login.ci"));
    }

    /**
     * Populates the contents of the input file into the bb-code gateway template, replacing replacement tag values with
     * those specified by the PortalBranding instance associated with this object. Write the contents to the specified
     * location and update the PortalBranding record with the location.
     * 
     * @throws Exception
     */
    private void convertToStandardTemplate() throws Exception
    {
        // Write the location to install into the PortalBranding.
        StringBuilder gatewaySrc = new StringBuilder();
        String bbUid = ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getBbUid();
        // Path is vi/<bbUid>/branding/<branding id>/gateway.bb, unique per virtual installation
        // and branding.
        gatewaySrc.append("vi/").append(bbUid);
        gatewaySrc.append("/branding/").append(_pb.getId().toExternalString());
        gatewaySrc.append("/gateway.bb");
        _pb.setGatewaySrc(gatewaySrc.toString());
        // Saved before the file is written, so if writing fails the record already points at a
        // file that does not exist.
        _pb.persist();

        // Locate the location where the file will be installed.
        File sharedContentDir = ConfigurationServiceFactory.getInstance().getSharedContentDir();
        // The file is written under the same name that gatewaySrc stores, so getCustomFile finds it.
        File gatewayTemplate = new File(sharedContentDir, gatewaySrc.toString());

        // Make the directories.
        FileUtil.makeDirs(gatewayTemplate.getParentFile());

        // Lookup the default bb-code gateway template file, replacing the replacement tags with their corresponding
        // values from the PortalBranding.

        File defaultTemplate = getDefaultGatewayTemplate();
        StringBuilder defaultTemplateText = new StringBuilder(FileUtil.readStringFromFile(defaultTemplate));

        StringUtil.replace(defaultTemplateText, "@@virtual_hosts.name@@", _pb.getName());

        StringUtil.replace(defaultTemplateText, "@@virtual_hosts.gateway_src@@",
                _pb.getGatewaySrc());

        String brandHostname;
        // The default branding has no meaningful hostname, so the literal "Default" is
        // substituted.
        if (_pb.isDefault())
        {
            brandHostname = "Default";
        }
        else
        {
            brandHostname = getHostName();
        }

        StringUtil.replace(defaultTemplateText, "@@brands.hostname@@", brandHostname);

        // Write the default bb-code gateway contents.
        FileUtil.writeStringToFile(defaultTemplateText.toString(), gatewayTemplate);
    }

    /**
     * Returns an <img> tag that references the current product's default gateway image.
     *
     * @return String markup
     */
    private String getDefaultMarkup()
    {
        String fileName = getDefaultProductImage();
        String productName = LicenseManagerFactory.getInstance().getProductFamilyName();

        StringBuilder markup = new StringBuilder();
        // Values are inserted without escaping.
        markup.append("<img src=").append("\"").append(fileName).append("\"");
        markup.append(" ").append("alt=").append("\"").append(productName).append("\"");
        markup.append(" ").append("border=").append("\"0\">");

        return markup.toString();
    }

    /**
     * Get the default product image path.
     *
     * @return String file path
     */
    public String getDefaultProductImage()
    {
        LicenseManager lm = LicenseManagerFactory.getInstance();
        boolean isEntOrBasic = lm.isLicensed(LicenseComponent.ENTERPRISE_LEARNING)
                || lm.isLicensed(LicenseComponent.BASIC_LEARNING);

        // Tried first: an image named after the licensed product.
        String fileName = "Gateway_" + lm.getProductNameKey()
                + ".jpg";

        File img = getImageFile(fileName);

        if (null == img)
        {
            // Every branch here lands on Gateway_Learn.jpg if the chosen image is missing.
            if (lm.isLicensed(LicenseComponent.STANDALONE_PORTAL))
            {
                fileName = "Gateway_Learn.jpg";
            }
            else if (isEntOrBasic && !lm.isLicensed(LicenseComponent.ENTERPRISE_PORTAL)
                    && !lm.isLicensed(LicenseComponent.ENTERPRISE_CONTENT_SYSTEM))
            {
                fileName = "Gateway_Learn.jpg";
            }

            img = getImageFile(fileName);

            // If no matching image exists, use the default one.
            if (null == img)
            {
                fileName = "Gateway_Learn.jpg";
            }
        }

        // A web path, not a file path; it is returned even when no matching file exists.
        return "/images/ci/logos/" + fileName;
    }

    /**
     * Returns a single image file or null. The file name must match a filename located in the
     * images/ci/logos directory of the shared content directory, otherwise null is returned.
     *
     * @param fileName filename of a gateway image
     * @return File image
     */
    private File getImageFile(String fileName)
    {
        if (StringUtil.notEmpty(fileName))
        {
            File sharedContentDir = ConfigurationServiceFactory.getInstance().getSharedContentDir();
            // Only checks existence; a null or empty fileName returns null.
            File img = new File(sharedContentDir, "images" + File.separator + "ci" + File.separator
                    + "logos" + File.separator + fileName);
            if (null != img && img.exists())
            {
                return img;
            }
        }
        return null;
    }
}
