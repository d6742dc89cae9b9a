/*
 * Parses a plug-in package archive's manifest into a PackageDef and then installs that package
 * into the running platform. The File constructor checks the archive's jar signature, opens it,
 * and passes the manifest entry to readPackageDef. readPackageDef calls one reader per manifest
 * section; each reader either adds a parsed object to _package or appends warnings to the shared
 * _manifestWarnings list. install() checks the install permission, the license for unsigned
 * packages, the platform and content-system versions and for a downgrade, then runs InstallAction
 * with doPrivileged. InstallAction marks the plug-in CORRUPT, unpacks the web app and web
 * services, updates the schema, persists every parsed component in one database transaction,
 * imports reports and only then restores the final status. readPackageDef must have run before
 * install(), isNETPlugin() or getPackageDef() give useful results.
 */
package blackboard.platform.plugin;

import blackboard.base.FormattedText;
import blackboard.base.InitializationException;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.schema.DbSchemaUpdater;
import blackboard.db.schema.DbSchemaUpdaterFactory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.NavigationItemDbPersister;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.impl.ExtensionDefinition;
import blackboard.platform.extension.impl.ExtensionImpl;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.gradebook2.impl.ScoreProviderDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.impl.PlugInLoggerImpl;
import blackboard.platform.reporting.service.ImportValidationException;
import blackboard.platform.reporting.service.impl.ReportDefinitionPackageImporter;
import blackboard.platform.security.BbPolicy;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.PermissionParser;
import blackboard.platform.security.RoleEntitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.persist.CourseRoleEntitlementDbLoader;
import blackboard.platform.security.persist.CourseRoleEntitlementDbPersister;
import blackboard.platform.security.persist.EntitlementDbLoader;
import blackboard.platform.security.persist.EntitlementDbPersister;
import blackboard.platform.security.persist.SystemRoleEntitlementDbLoader;
import blackboard.platform.security.persist.SystemRoleEntitlementDbPersister;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.service.ValidatorFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.ws.WsServiceManager;
import blackboard.platform.ws.WsServiceManagerFactory;
import blackboard.portal.data.Channel;
import blackboard.portal.data.ExtraInfo;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.data.ModuleGroupMap;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.data.ModuleType;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.ChannelDbLoader;
import blackboard.portal.persist.ChannelDbPersister;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.ModuleGroupDbLoader;
import blackboard.portal.persist.ModuleModuleGroupDbLoader;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;
import blackboard.portal.persist.ModuleTypeDbLoader;
import blackboard.portal.persist.ModuleTypeDbPersister;
import blackboard.portal.servlet.PortalConfig;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;
import blackboard.util.WarUtil;
import blackboard.xml.NonValidatingDOMParser;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.Permission;
import java.security.Permissions;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds the state for one package: readPackageDef builds it and install consumes it.
 * readPackageDef replaces _package on every call, but _manifestWarnings and _modTypes are never
 * cleared, so repeated parses on one instance pile their warnings and module-type references on
 * top of each other.
 */
public class PackageInstaller
{
  /**
   * PackageInstaller InstallerMode Enum.
   * 
   */
  public enum InstallerMode
  {
    /**
     * Install Mode.
     */
    Install,
    /**
     * ReadOnly Mode.
     */
    ReadOnly
  }

  /**
   * Opened by the File constructor only long enough to read the manifest, then closed in its
   * finally block. InstallAction.run reopens it from _zipLocation around installWebservice, which
   * reads entries through this field, and closes it again afterwards.
   */
  private ZipFile _zip;
  /**
   * Set only by the File constructor; the other constructors leave it null. install() uses it for
   * the unsigned-package message, installWebApp unzips it, and InstallAction reopens it to copy
   * web service files.
   */
  private File _zipLocation;
  /**
   * Created fresh at the start of each readPackageDef call and null before the first one, so
   * getPackageDef, isNETPlugin and install all depend on a prior successful parse.
   */
  private PackageDef _package;
  /**
   * Filled from PlugInManagerFactory by the no-argument constructor. The PlugInManager constructor
   * overwrites it after this() returns, so install lookups, clearForUpdate and cache invalidation
   * then go through the manager the caller passed in.
   */
  private PlugInManager _pinMgr;
  /**
   * Shared sink for every reader method and for install-time notices: a same-version reinstall, a
   * missing content system under ifMissing="warn", and a package with no components.
   * readPackageDef throws when the list is non-empty and _failOnWarn is set; getWarnings hands out
   * this same list.
   */
  private final List<ValidationWarning> _manifestWarnings;
  /**
   * Built once in the constructor from every module group in the database. readModuleDefs resolves
   * each module-group id attribute through fromReference and silently drops ids that resolve to
   * null.
   */
  private ModuleGroupMap _moduleGroupMap;

  /**
   * Maps navigation link types to navigation families.
   */
  private final Map<String, String> _typeToNavFamilyMappings;

  /**
   * If true (default), the install will end on the first warning. If false, the installation will only end on a fatal
   * error.
   */
  private boolean _failOnWarn = true;

  /**
   * True if webservices are included in this installer
   */
  private boolean _webservicesIncluded = false;

  /**
   * Web service file names listed in the manifest, installed during install()
   */
  private String[] _wsFilenames = null;

  /**
   * Becomes true only when verifySingleJarFile returns without throwing. Any exception, including
   * a failure to open the file as a jar, leaves it false. Constructors other than the File one
   * never set it, so isUnsigned reports those installers as unsigned in Install mode.
   */
  private boolean _isSigned = false;

  /**
   * Whether the installer is installing or only reading.
   */
  private InstallerMode _mode = InstallerMode.Install;

  /**
   * Virtual installation taken from the current context. It selects the persistence manager, the
   * database connection manager and the web-app location used during parsing and install.
   */
  VirtualInstallation _vi;

  /**
   * Value that _typeToNavFamilyMappings stores for the tool, communication and course_tool link
   * types and for the empty type.
   */
  public static final String FAMILY_TOOLS = "tools_area";

  /**
   * Prefix that marks a mashup link type in readNavigationLinkDefs; the two constants below are
   * tested as a suffix and as a substring of the same type. For example, "vtbe_mashup_sys" gives a
   * SYSTEM item with mask 1 and the generic entitlement, and "vtbe_mashup_priv" gives a COURSE
   * item with mask 3 and the trusted content entitlement.
   */
  private static final String STR_VTBE_MASHUP = "vtbe_mashup";
  private static final String STR_VTBE_MASHUP_SYS = "sys";
  private static final String STR_VTBE_MASHUP_PRIVILEGED = "priv";

  // Default Entitlement to use when nothing else is specified.
  private static final String SYSTEM_GENERIC_ENTITLEMENT = "system.generic.VIEW";

  private static final String STR_CRS_LINK_PARAMS = "course_id=@X@course.pk_string@X@";
  /**
   * Query fragment that formatContentHref appends to every non-null content handler action URL. It
   * carries both the course and the content placeholder tokens.
   */
  private static final String STR_CONTENT_PARAMS = "course_id=@X@course.pk_string@X@&content_id=@X@content.pk_string@X@";
  /**
   * Query fragment that formatGroupHref appends to group_tool link URLs. It carries both the
   * course and the group placeholder tokens.
   */
  private static final String STR_GRP_LINK_PARAMS = "course_id=@X@course.pk_string@X@&group_id=@X@group.pk_string@X@";

  /**
   * the temporary filename for any webservice defined in plugins
   */
  public final static String WS_TEMP_FILENAME = "wsfile";

  /**
   * the permission required to install a plug in
   */
  private final Permission _installPerm = new RuntimePermission("plugin.install");

  /**
   * the set of module types associated with this package. Populated while reading the module type definitions, and
   * used for pre-persist validation.
   */
  private final HashSet<String> _modTypes = new HashSet<String>();

  /**
   * Used by readModuleDefs to check whether a module type referenced by a module is already
   * installed. A failed load means "not installed", whatever the exception was.
   */
  private ModuleTypeDbLoader _modTypeLoader;

  /**
   * Resource bundle named "plugin" that supplies the text of every warning and error message. It
   * is loaded first in the no-argument constructor, and every other constructor calls this()
   * before anything that might need a message.
   */
  private BbResourceBundle _bundle = null;

  /**
   * Create a Package from a File location. File must be a PinPackage archive.
   * 
   * @param f
   * @throws BadPackageDefException
   *           if the package definition is invalid
   */
  public PackageInstaller(File f) throws BadPackageDefException
  {
    // Must run first: it loads _bundle and creates _manifestWarnings, and the missing-manifest
    // branch below uses both.
    this();
    _zipLocation = f;
    
    // The signature check opens its own JarFile on the same path. Every exception it throws is
    // treated as "unsigned" rather than as a construction failure; an unsigned package is only
    // refused later, by install and by readPackageDef's schema and nav_handle_param checks.
    try
    {
      JarFileSignatureValidator.verifySingleJarFile(new JarFile(f));
      _isSigned = true;
    }
    catch(Exception e)
    {
      _isSigned = false;
    }
    try
    {
      // The manifest is always looked up at the fixed entry WEB-INF/bb-manifest.xml inside the
      // archive.
      _zip = new ZipFile(f);
      ZipEntry entry = _zip.getEntry("WEB-INF/bb-manifest.xml");
      // A missing manifest entry records a two-part warning; that warning travels in the
      // BadPackageDefException thrown from the catch below.
      if (entry == null)
      {
        String errMsg = _bundle.getString("plugin.warning.invalid.plugin");
        String errMsg2 = _bundle.getString("manifest.error.notfound");
        _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
      }
      if (null == _zip)
      {
        throw new NullPointerException("Invalid archive specified: " + f
            + " was not found");
      }
      InputStream is = _zip.getInputStream(entry);
      // Parses the manifest and fills _package. Any warnings it collects stay in _manifestWarnings
      // for the catch below.
      readPackageDef(is);
    }
    catch (Exception e)
    {
      // Every failure, including a BadPackageDefException from readPackageDef, is rewrapped using
      // e.toString() as the message and the accumulated warning list, so callers can still show
      // each warning.
      throw new BadPackageDefException(e.toString(), _manifestWarnings);
    }
    finally
    {
      try
      {
        // The archive is closed after the manifest is read; installWebservice reopens it during
        // install.
        _zip.close();
      }
      catch (Exception e)
      {
        //we're done dealing the ZipFile. If exceptions are thrown here, we dont care.
      }
    }
  }

  /**
   * Create an empty Package.
   */
  public PackageInstaller()
  {
    // Loaded before anything else because every later warning and error message is looked up in
    // this bundle.
    _bundle = BundleManagerFactory.getInstance().getBundle("plugin");
    _manifestWarnings = new ArrayList<ValidationWarning>();
    // Four link types, including the empty string, map to FAMILY_TOOLS. Hashtable rejects null
    // keys, so the untyped case can only be keyed by the empty string.
    _typeToNavFamilyMappings = new Hashtable<String, String>();
    _typeToNavFamilyMappings.put("tool", FAMILY_TOOLS);
    _typeToNavFamilyMappings.put("communication", FAMILY_TOOLS);
    _typeToNavFamilyMappings.put("course_tool", FAMILY_TOOLS);
    _typeToNavFamilyMappings.put("", FAMILY_TOOLS);

    // Resolves the context's virtual installation, the plug-in manager, all module groups and the
    // module type loader. Both checked exceptions become RuntimeException, so a database or
    // initialization failure here stops the installer from being built at all.
    try
    {
      _vi = ContextManagerFactory.getInstance()
          .getContext()
          .getVirtualInstallation();
      _pinMgr = PlugInManagerFactory.getInstance();
      ModuleGroupDbLoader mgDbLdr = (ModuleGroupDbLoader) BbPersistenceManager
          .getInstance(_vi).getLoader("ModuleGroupDbLoader");
      _moduleGroupMap = new ModuleGroupMap(mgDbLdr.loadAll());
      _modTypeLoader = ModuleTypeDbLoader.Default.getInstance();
    }
    catch (InitializationException e)
    {
      // Initialization error at this point is bad form.
      throw new RuntimeException(e);
    }
    catch (blackboard.persist.PersistenceException e)
    {
      // Error loading ModuleGroups.  Bad form - runtime exception.
      throw new RuntimeException(e);
    }
  }

  /**
   * Create a Package object with an existing PlugInManager, to support install or update of a plug-in.
   * 
   * @param plugInManager
   *          the manager to use for the install.
   */
  public PackageInstaller(PlugInManager plugInManager)
  {
    // this() first installs the factory's manager, and the line below replaces it. Every later
    // manager call therefore goes to the caller's instance.
    this();
    _pinMgr = plugInManager;
  }

  /**
   * Create a Package object using the specified install mode.
   * 
   * @param mode to use [install or readOnly]
   */
  public PackageInstaller(InstallerMode mode)
  {
    this();
    // ReadOnly makes isUnsigned return false whatever the signature state. The unsigned-only
    // restrictions on schema directories, nav_handle_param links and the license check then do not
    // apply while a package is only being read.
    _mode = mode;
  }
  /**
   * Get the <code>PackageDef</code> attached to this manifest. This is only valid once readPackageDef(InputStream is)
   * has been called on this object.
   * 
   * @return the current <code>PackageDef</code> instance.
   */
  public PackageDef getPackageDef()
  {
    // Returns null until readPackageDef has run on this instance.
    return _package;
  }

  /**
   * Determine whether the plug-in is a dot net plugin
   */
  public boolean isNETPlugin()
  {
    // Reads _package, so it needs a prior parse. readModuleTypeDefs calls it after readPackageDef
    // has stored the plug-in, so there it sees the current package's deploy type.
    if (_package.getPlugIn() == null)
    {
      return false;
    }

    if (_package.getPlugIn().getDeployType() == PlugIn.DeployType.NET_WEBAPP)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Installs a plug in package from the zip file set into this class.
   * 
   * @throws VersionException
   *           if for any reason, this package cannot be installed.
   * @throws PersistenceException
   *           if there's error when persisting the plug in.
   * @throws BadPackageDefException
   *           if the package definition is bad
   */
  public void install() throws VersionException, PersistenceException, BadPackageDefException
  {
    // The plugin.install runtime permission is checked before anything is compared, read or
    // written.
    SecurityUtil.checkPermission(_installPerm);

    // An unsigned package in Install mode is accepted only on a system licensed for the enterprise
    // platform. Otherwise a warning naming the archive is logged and BadPackageDefException is
    // thrown.
    if(isUnsigned())
    {
      LicenseManager lm = LicenseManagerFactory.getInstance();
      if(!lm.isLicensed(LicenseComponent.ENTERPRISE_PLATFORM))
      {
        String errorMsg = "Your system is basic license, and the file you want to install:" + 
            _zipLocation.getName() + " is not signed";
        LogServiceFactory.getInstance().getDefaultLog().logWarning(errorMsg);
        throw new BadPackageDefException(errorMsg);
      }
    }
    // check platform version
    Version currentVersion = _pinMgr.getPlatformVersion();
    Version requiredVersion = _package.getRequiredPlatformVersion();
    if (currentVersion.compare(requiredVersion) < 0)
    {
      Object[] args = {requiredVersion, currentVersion};

      throw new VersionException(_bundle.getString(
          "plugin.error.platform.version", args));
    }
    
    // A maximum is present only when the bbversion element carried a non-empty max attribute.
    // Without one there is no upper bound; with one, a running platform newer than it is refused.
    Version maxDesired = _package.getMaximumDesiredPlatformVersion();
    if (maxDesired != null)
    {
      if (currentVersion.compare(maxDesired) == 1)
      {
        Object []args = { requiredVersion, maxDesired, currentVersion };
        
        throw new VersionException(_bundle.getString(
        "plugin.error.platform.version.too.new", args));
      }
    }
    
    // check content system version
    checkContentSystemVersion();
    
    // The plug-in parsed from the manifest is matched against an installed one by vendor id and
    // handle; check stays null on a first install.
    PlugIn target = _package.getPlugIn();
    // check for existing plugin.
    PlugIn check = _pinMgr.getPlugIn(target.getVendorId(), target.getHandle());
    // Installing an older version over a newer one throws. An equal version adds only a warning
    // and continues. That warning is added after readPackageDef's fail-on-warn check, so it never
    // stops the install.
    if (check != null)
    {
      // Throw an exception for a downgrade.
      if (check.getVersion().compare(target.getVersion()) > 0)
      {
        throw new VersionException(_bundle.getString("plugin.error.plugin.version"));
      }
      // Warn for a re-install.
      else if (check.getVersion().compare(target.getVersion()) == 0)
      {
        Object[] args = {check.getName()};
        _manifestWarnings.add(new ValidationWarning(
            _bundle.getString("install.same-version.success", args),""));
      }
    }

    try
    {
      // The install runs with this class's own permissions. A checked exception thrown inside
      // arrives wrapped in PrivilegedActionException with the original as its cause.
      AccessController.doPrivileged(new InstallAction(target, check));
    }
    catch (Exception e)
    {
      // A BadPackageDefException cause keeps its own message so the caller sees the manifest
      // problem. Every other failure gets the generic registration message. In both cases the
      // caught exception is attached as the nested cause.
      if ((e.getCause() != null) && (e.getCause() instanceof BadPackageDefException))
      {
        throw new PersistenceException(e.getCause().getMessage(), e);
      }
      else
      {
        throw new PersistenceException(_bundle.getString(
            "plugin.error.register"), e);
      }
    }

  }

  /**
   * Applies only when the manifest declared a csversion. If the content system is present and
   * older than required, this throws. If it is absent, only ifMissing="warn" lets the install
   * continue with a warning. DEFAULT, FAIL and an unrecognized value, which readCSVersion stores
   * as null, all fall into the throwing branch.
   */
  private void checkContentSystemVersion() throws VersionException
  {
    Version requiredVersion;
    requiredVersion = _package.getRequiredContentSystemVersion();
    if (requiredVersion != null) {
      Version contentSystemVersion = _pinMgr.getContentSystemVersion();
      if (contentSystemVersion != null) {
        if (contentSystemVersion.compare(requiredVersion) < 0)
        {
          Object[] args = {requiredVersion, contentSystemVersion};
          throw new VersionException(_bundle.getString(
                  "plugin.error.contentsystem.badversion", args));
        }
      } else {
        if (_package.getContentSystemMissingAction() == PackageDef.MissingRequirementAction.WARN) {
        	String errMsg = _bundle.getString("plugin.warning.contentsystem.missing.error");
        	String errMsg2 = _bundle.getString("plugin.warning.contentsystem.missing.constraint");
        	_manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
        } else {
          throw new VersionException(_bundle.getString(
                  "plugin.error.contentsystem.missing"));
        }
      }
    }
  }

  /**
   * Gets if the class fails on a warn.
   * 
   * @see PackageInstaller#setFailOnWarn(boolean)
   * @return true if this object will end installation on warning, false if will only end on fatal exceptions.
   */
  public boolean getFailOnWarn()
  {
    return _failOnWarn;
  }

  /**
   * Sets whether the installation will fail if a warning is found, or not.
   * 
   * @param value
   *          if true, the installation will abort on any warning. If false, the installation will only abort on fatal
   *          errors.
   */
  public void setFailOnWarn(boolean value)
  {
    // Only readPackageDef reads this flag, so it must be set before parsing. install() never
    // consults it.
    _failOnWarn = value;
  }

  /**
   * Parses an InputStream with an XML package definition, and use it to create a PackageDef object.
   * 
   * @param is
   *          the InputStream with the package definition XML.
   * @throws BadPackageDefException
   *           if the package def is missing elements or has improperly configured ones.
   */
  public void readPackageDef(InputStream is) throws BadPackageDefException
  {
    // Stays null unless the bbversion element has a non-empty max attribute. A null maximum means
    // install() applies no upper platform bound.
    Version maximumBbVersion = null;
    try
    {
      InputSource inputSource = new InputSource(is);
      NonValidatingDOMParser parser = new NonValidatingDOMParser();
      // The parser does not validate, so the manifest is never checked against a schema. A missing
      // element shows up later as a null value or a failed lookup, and the generic catch at the
      // end of this method turns that into a BadPackageDefException.
      Document doc = parser.parse(inputSource);
      // A new PackageDef on every call, so the content of an earlier parse is discarded.
      // _manifestWarnings and _modTypes are not reset.
      _package = new PackageDef();
      Element rootElem = doc.getDocumentElement();
      Element pinElem = XmlUtil.getFirstNamedElement(rootElem, "plugin");

      // Load the plugin guts
      String pinName = XmlUtil.getValueElementValue(pinElem, "name");
      String pinHandle = XmlUtil.getValueElementValue(pinElem, "handle");
      String pinDesc = XmlUtil.getValueElementValue(pinElem, "description");
      String pinDefLocale = XmlUtil.getValueElementValue(pinElem, "default-locale");
      // The raw webapp-type text. Below, "net" and "javaext" are matched case-insensitively and
      // every other value falls back to JAVA_WEBAPP.
      String pinDeployType = XmlUtil.getValueElementValue(pinElem, "webapp-type");
      // This is a major, minor, patch, build string.
      String versionStr = XmlUtil.getValueElementValue(pinElem, "version");
      Version v = Version.parse(versionStr);
      String legacyUiStr = XmlUtil.getValueElementValue(pinElem, "legacy-ui" );

      // Check for a version requirement
      Element requiresElem = XmlUtil.getFirstNamedElement(pinElem, "requires");

      String bbVersionStr = XmlUtil.getValueElementValue(requiresElem, "bbversion");
      Element bbversion = XmlUtil.getFirstNamedElement(requiresElem, "bbversion");

      if (bbversion != null)
      {
        String min = bbversion.getAttribute("min");
        if (StringUtil.notEmpty(min)) bbVersionStr = min;
        
        String max = bbversion.getAttribute("max");
        if( StringUtil.notEmpty( max ) ) {
          maximumBbVersion = Version.parse(max);
        }
      }

      Version minimumBbVersion = Version.parse(bbVersionStr);
      _package.setRequiredPlatformVersion(minimumBbVersion);
      
      _package.setMaximumDesiredPlatformVersion( maximumBbVersion );
      
      // Stores the content-system requirement and the ifMissing action that install() later
      // applies in checkContentSystemVersion.
      readCSVersion(requiresElem);

      // Set the vendor
      Element vendElem = XmlUtil.getFirstNamedElement(pinElem, "vendor");
      String vendId = XmlUtil.getValueElementValue(vendElem, "id");
      String vendName = XmlUtil.getValueElementValue(vendElem, "name");
      String vendUrl = XmlUtil.getValueElementValue(vendElem, "url");
      String vendDesc = XmlUtil.getValueElementValue(vendElem, "description");

      // get webservice file name if any
      Element wsElem = XmlUtil.getFirstNamedElement(pinElem, "webservice");
      // Web service file names are recorded here and installed by install() after its checks.
      if (null != wsElem)
      {
        // Collects every filename child. Both fields are set only when at least one name is
        // present, so isWebservicesIncluded stays false for an empty webservice element.
        String wsFilename[] = XmlUtil.getValueElementValues(wsElem, "filename");
        if (wsFilename != null && wsFilename.length > 0)
        {
          _wsFilenames = wsFilename;
          _webservicesIncluded = true;
        }
      }

      // The plug-in-level http-actions element is optional; config and remove stay null when it is
      // absent.
      Element httpActionsElem = XmlUtil.getFirstNamedElement(pinElem, "http-actions");
      String httpActionConfig = null;
      String httpActionRemove = null;
      if (httpActionsElem != null)
      {
        httpActionConfig = XmlUtil.getValueElementValue(httpActionsElem,"config");
        httpActionRemove = XmlUtil.getValueElementValue(httpActionsElem,"remove");
      }

      // An explicit permissions element is parsed; otherwise the policy's default permissions are
      // used. Either set is serialized into the PermissionsString attribute further down.
      Element pluginPermissions = XmlUtil.getFirstNamedElement(pinElem, "permissions");
      Permissions perms;
      if (pluginPermissions != null)
      {
        perms = PermissionParser.parsePermissions(pluginPermissions);
      }
      else
      {
        perms = BbPolicy.getDefaultPermissions();
      }
      
      PlugIn plugIn = new PlugIn();
      // Display text is URL-UTF8 decoded. The vendor id and handle are stored as written because
      // they are combined into identifiers: application keys of the form vendorId-handle and
      // module ext-refs of the form vendorId/suffix.
      plugIn.setName(URLUTF8Encoder.decode(pinName));
      plugIn.setDescription(URLUTF8Encoder.decode(pinDesc));
      plugIn.setDefaultLocale(URLUTF8Encoder.decode(pinDefLocale));
      plugIn.setVendorName(URLUTF8Encoder.decode(vendName));
      plugIn.setVendorId(vendId);
      plugIn.setVendorURL(URLUTF8Encoder.decode(vendUrl));
      plugIn.setVendorDescription(URLUTF8Encoder.decode(vendDesc));
      plugIn.setVersion(v);
      plugIn.setHandle(pinHandle);
      plugIn.setHttpActionConfig(httpActionConfig);
      plugIn.setHttpActionRemove(httpActionRemove);
      // Every newly parsed plug-in starts unavailable and with default-on set to UNAVAILABLE.
      // InstallAction only carries over the installed plug-in's default-on when the same version
      // is reinstalled.
      plugIn.isAvailable(false);
      plugIn.setDefaultOn(PlugIn.DefaultOn.UNAVAILABLE);

      // if the min supported version is below 9.0, it should be legacy ui
      if ( minimumBbVersion.compare( new Version( 9, 0, 0, 0 ) ) == -1 )
      {
        plugIn.setLegacyUi( true );
      }
      else {
        plugIn.setLegacyUi( Boolean.parseBoolean( legacyUiStr ) );
      }

      plugIn.getBbAttributes().setString("PermissionsString",
          PermissionParser.serializePermissions(perms));

      PlugIn.DeployType wType = PlugIn.DeployType.JAVA_WEBAPP;
      if (pinDeployType.equalsIgnoreCase("net"))
      {
        wType = PlugIn.DeployType.NET_WEBAPP;
      }
      else if ( pinDeployType.equalsIgnoreCase( "javaext" ) )
      {
        wType = PlugIn.DeployType.JAVA_EXT_WEBAPP;
      }  
      plugIn.setDeployType(wType);
      // Validation stores its findings on the plug-in instead of throwing; they are copied into
      // the shared list so the fail-on-warn check at the end sees them.
      plugIn.validate();
      _manifestWarnings.addAll(plugIn.getValidationWarnings());
      // The plug-in must be stored before the section readers run, because readModuleTypeDefs
      // calls isNETPlugin, which reads it from _package.
      _package.setPlugIn(plugIn);

      // Retrieve any defined entitlements
      Element entitlementsElement = XmlUtil.getFirstNamedElement(pinElem, "entitlements");
      // The section readers run in a fixed order. readModuleTypeDefs must come before
      // readModuleDefs, because a module may name a type declared in this same package, and that
      // is only known through _modTypes.
      readEntitlementDefs(entitlementsElement);
      
      // Create and store any defined ContentHandlers including their types, etc.
      Element handlersElement = XmlUtil.getFirstNamedElement(pinElem, "content-handlers");
      readContentHandlerDefs(handlersElement, plugIn);
      
      // Create and store any defined ScoreProviders.
      Element scoreProvidersElement = XmlUtil.getFirstNamedElement(pinElem, "score-providers");
      readScoreProviderDefs(scoreProvidersElement, plugIn);

      // Check for any defined application-defs.
      Element appElement = XmlUtil.getFirstNamedElement(pinElem, "application-defs");
      readApplicationDefs(appElement, plugIn);

      // Check for any defined navigation-links outside of application-defs
      Element linksElement = XmlUtil.getFirstNamedElement(pinElem, "links", false);
      // Links placed outside application-defs get an application of their own, named after the
      // plug-in, with the key vendorId-handle. For example, vendor "abc" and handle "tool1" give
      // "abc-tool1". The application is added before its links are read.
      if (linksElement != null)
      {
        NavigationApplication app = new NavigationApplication();
        app.setName(plugIn.getName());
        app.setLabel(plugIn.getName());
        app.setApplication(plugIn.getVendorId() + '-' + plugIn.getHandle());
        _package.addApplication(app);
        readNavigationLinkDefs(linksElement, plugIn, app);
      }

      // Retrieve any defined module-types or channels.
      Element moduleDefs = XmlUtil.getFirstNamedElement(pinElem, "module-defs");
      // The same module-defs element feeds three readers. A ValidationException from
      // readModuleDefs for an unknown module type escapes to the generic catch below.
      readModuleTypeDefs(moduleDefs, plugIn);
      readModuleDefs(moduleDefs, plugIn);
      readChannelDefs(moduleDefs);

      //read if reports are included in this package
      Element reports = XmlUtil.getFirstNamedElement(pinElem, "reports");
      readReports(reports);

      //read schema directories.
      Element schemaDirs = XmlUtil.getFirstNamedElement(pinElem, "schema-dirs");
      // Schema directory names are only recorded here. updateSchema resolves them against the
      // unpacked web app during install.
      readSchemaDirs(schemaDirs);
      
      //Unsigned plugins may not carry schema
      if(!_package.getSchemaDirNames().isEmpty() && isUnsigned())
      {
        _manifestWarnings.add(new ValidationWarning(_bundle.getString("install.not.signed.schema", "")));
        throw new BadPackageDefException(_bundle.getString("install.bad.manifest"), _manifestWarnings);
      }
      
      //read the extensions provided by this plug-in.
      Element extDefs = XmlUtil.getFirstNamedElement(pinElem,
          "extension-defs");
      readExtensionDefs(extDefs);
      
      // Extension definitions are allowed without a warning only for the JAVA_EXT_WEBAPP deploy
      // type. For any other deploy type they are still kept, but they produce a warning.
      if (!_package.getExtensionDefinitions().isEmpty() && 
          _package.getPlugIn().getDeployType() != PlugIn.DeployType.JAVA_EXT_WEBAPP )
      {
        _manifestWarnings.add( new ValidationWarning(
          _bundle.getString("plugin.warning.extension"),
          _bundle.getString("plugin.warning.extension.constraint") ) );
      }

      //check for non-unique content handler handles.
      PlugInManager pluginMgr = PlugInManagerFactory.getInstance();

      // For each parsed content handler, a handle already registered on the system is reported
      // only when this plug-in (by vendor id and handle) is not installed yet. An update may
      // therefore reuse its own handles, and updateContentHandlers later maps them to the existing
      // ids.
      for (ContentHandler prospectiveHandler : _package.getContentHandlers())
      {
        String handle = prospectiveHandler.getHandle();
        //check existing
        ContentHandler existingHandler = pluginMgr.getContentHandler(handle);
        //check to see if Plug in calling it's self.
        if(existingHandler != null)
        {
          PlugIn check = _pinMgr.getPlugIn(plugIn.getVendorId(),
              plugIn.getHandle());
          if (check == null)
          {
            String errMsg = _bundle.getString("plugin.warning.invalid.plugin");
            String errMsg2 = _bundle.getString("plugin.ch.handle.taken", handle);
            _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
          }
        }
        existingHandler =  null;
      }

      //fail now if warnings exist.
      if (!_manifestWarnings.isEmpty()
          && _failOnWarn)
      {
        throw new BadPackageDefException(_bundle.getString(
            "install.bad.manifest"), _manifestWarnings);
      }
    }
    catch (BadPackageDefException bpde)
    {
      //nothing interesting happened here, so just rethrow.
      throw bpde;
    }
    catch (Exception ignore)
    {
      ignore.printStackTrace();
      throw new BadPackageDefException(ignore.getMessage());
    }
  }

  /**
   * Copies each named archive entry, one byte at a time, into a temporary file in the file system
   * service's temp directory. It hands that file to the web service manager under the entry's own
   * name and deletes the temporary file afterwards. _zip must be open; InstallAction.run reopens
   * it just for this call.
   */
  private void installWebservice(String[] wsFilename)
      throws FileSystemException
  {
    WsServiceManager wsManager = WsServiceManagerFactory.getInstance();
    FileSystemService fss = FileSystemServiceFactory.getInstance();
    File tempDir = fss.getTempDirectory();

    for (String filename : wsFilename)
    {
      File tempFile = null;
      FileOutputStream fos = null;
      try
      {
        // The temporary name is WS_TEMP_FILENAME followed by the current time in milliseconds.
        String tempFilename = WS_TEMP_FILENAME + Calendar.getInstance().getTimeInMillis();
        tempFile = new File(tempDir,tempFilename);
        try
        {
          fos = new FileOutputStream(tempFile);
          ZipEntry wsEntry = _zip.getEntry(filename);
          InputStream fis = _zip.getInputStream(wsEntry);
          int c;
          while ((c = fis.read()) != -1)
          {
            fos.write(c);
          }
          fos.close();
        }
        catch (java.io.IOException ioe)
        {
          // A read or write failure while copying becomes a FileSystemException, which stops the
          // loop and the install.
          throw new FileSystemException(ioe);
        }

        // The manager receives the copied file together with the entry path from the manifest.
        wsManager.installWebserviceFile(tempFile, filename);
      }
      finally
      {
        try
        {
          fos.close();
        }
        catch (java.io.IOException e)
        {  
          // Ignore if just can't be closed
        }
        tempFile.delete();
      }

    }
  }

  /**
   * Does nothing without a csversion element. With one, non-empty text sets the required version,
   * and the ifMissing attribute is matched case-sensitively: empty gives DEFAULT, "fail" gives
   * FAIL, "warn" gives WARN. Any other value stores null and adds a warning. The action is stored
   * whenever the element exists.
   */
  private void readCSVersion(Element requiresElem) throws VersionException
  {
    Element csVersionElement = XmlUtil.getFirstNamedElement(requiresElem, "csversion");
    if (csVersionElement != null)
    {
      String csVersionStr = XmlUtil.getValueElementValue(csVersionElement);
      if (StringUtil.notEmpty(csVersionStr))
      {
        Version csVersion = Version.parse(csVersionStr);
        _package.setRequiredContentSystemVersion(csVersion);
      }

      String ifMissingStr = csVersionElement.getAttribute("ifMissing");
      PackageDef.MissingRequirementAction csMissingAction;
      if (StringUtil.isEmpty(ifMissingStr))
      {
        // default
        csMissingAction = PackageDef.MissingRequirementAction.DEFAULT;
      }
      else if (ifMissingStr.equals("fail"))
      {
        csMissingAction = PackageDef.MissingRequirementAction.FAIL;
      }
      else if (ifMissingStr.equals("warn"))
      {
        csMissingAction = PackageDef.MissingRequirementAction.WARN;
      }
      else
      {
        csMissingAction = null;
        String errMsg =  _bundle.getString("plugin.warning.ifMissing.error", ifMissingStr);
        String errMsg2 =  _bundle.getString("plugin.warning.ifMissing.constraint");
        _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
      }
      _package.setContentSystemMissingAction(csMissingAction);
    }
  }

  /**
   * Entitlements are searched among all descendants of the element. Each one is checked for a uid
   * with an action suffix, a label, a known type and a template. An entitlement with any problem
   * is dropped and its warnings are reported; a valid one is added together with its
   * uid-to-template mapping, which updateEntitlements uses to copy role grants.
   */
  private void readEntitlementDefs(Element elem)
  {

    if (elem == null)
    {
      return;
    }

    Element element = null;
    final NodeList entitlementElements = elem.getElementsByTagName("entitlement");
    for(int i=0; i < entitlementElements.getLength(); i++)
    {
      element = (Element)entitlementElements.item(i);
      
      String uid   = element.getAttribute("uid");
      String label = element.getAttribute("label");
      String strType = element.getAttribute("type");
      String template = element.getAttribute("template");
      
      Entitlement.Type eType = null;
      if (StringUtil.notEmpty(strType))
      {
        try
        {
          // The type must match an Entitlement.Type constant name exactly, including case. A
          // mismatch leaves eType null, and the null check below turns that into a warning.
          eType = Enum.valueOf(Entitlement.Type.class, strType);
        }
        catch (IllegalArgumentException iae)
        {
          // handled below
        }
      }
      
      Entitlement entitlement = new Entitlement(uid); 
      entitlement.setLabel(label);
      entitlement.setType(eType);

      List<ValidationWarning> warnings = new ArrayList<ValidationWarning>();
      
      // Verify our naming guidelines as well as the existence of the entitlements we were 
      // given.
      if (StringUtil.isEmpty(uid))
      {
        warnings.add(new ValidationWarning(_bundle.getString("entitlement.warning.uid")));
      }
      else if (!(uid.endsWith(".VIEW") || uid.endsWith(".CREATE") || 
          uid.endsWith(".MODIFY") || uid.endsWith(".DELETE") || 
          uid.endsWith(".EXECUTE")))
      {
        warnings.add(new ValidationWarning(_bundle.getString("entitlement.warning.uid.suffix", uid)));
      } 
      
      if (StringUtil.isEmpty(label))
      {
        warnings.add(new ValidationWarning(_bundle.getString("entitlement.warning.label",uid)));
      }
      
      if (eType == null)
      {
        warnings.add(new ValidationWarning(_bundle.getString("entitlement.warning.type",uid)));
      }
      
      if (StringUtil.isEmpty(template))
      {
        warnings.add(new ValidationWarning(_bundle.getString("entitlement.warning.template",uid)));
      }
         
      // Entitlements are all-or-nothing: one warning keeps both the entitlement and its template
      // mapping out of the package.
      if (warnings.isEmpty())
      {
        _package.addEntitlement(entitlement);
        _package.addEntitlementTemplate(uid,template);
      }
      else
      {
        _manifestWarnings.addAll(warnings);
      }
    }
  }
  
  /**
   * Use this method to populate a ModuleType definition that is part of this plugin package. Simple validation will be
   * done, but persistence of the module type is the responsibility of the installation object.
   * 
   * @param elem
   * @param plugIn
   */
  private void readModuleTypeDefs(final Element elem, final PlugIn plugIn)
  {
    // Reads every module-type descendant. Java-based deploy types take jsp-dir and jsp
    // view/edit/admin; other types take web-dir and web. A .NET plug-in's types also get the
    // DotNetProxyModuleClass class name. A type that passes validation is recorded by ext-ref in
    // _modTypes for readModuleDefs and added to the package.
    if (elem == null)
    {
      return;
    }

    Element element = null;
    NodeList typeElements = elem.getElementsByTagName("module-type");
    for (int i = 0; i < typeElements.getLength(); i++)
    {
      element = (Element) typeElements.item(i);
      ModuleType type = new ModuleType();
      if (isNETPlugin())
      {
        type.setClassName("blackboard.portal.servlet.DotNetProxyModuleClass");
      }

      String title = element.getAttribute("title");
      String extRef = element.getAttribute("ext-ref");
      
      String jspDir;
      if(plugIn.getDeployType().getIsJavaBased())
        jspDir = XmlUtil.getElementValue(element, "jsp-dir");
      else
        jspDir = XmlUtil.getElementValue(element, "web-dir");
      
      Element jspElem;
      if(plugIn.getDeployType().getIsJavaBased())
        jspElem = XmlUtil.getFirstNamedElement(element, "jsp");
      else
        jspElem = XmlUtil.getFirstNamedElement(element, "web");
       
      String jspView  = XmlUtil.getElementValue(jspElem, "view");
      String jspEdit  = XmlUtil.getElementValue(jspElem, "edit");
      String jspAdmin = XmlUtil.getElementValue(jspElem, "admin");
      // Boolean.valueOf is true only for "true" in any case, so a missing uicreatable attribute
      // means false.
      boolean isUiCreatable = Boolean.valueOf(element.getAttribute("uicreatable")).booleanValue();

      type.setTitle(title);
      type.setExtRef(extRef);
      type.setJspDir(jspDir);
      type.setViewJsp(jspView);
      type.setEditJsp(jspEdit);
      type.setAdminJsp(jspAdmin);
      type.setUICreatableInd(isUiCreatable);
      try
      {
        type.validate();
        // The ext-ref is recorded only after validation succeeds, so a module that refers to an
        // invalid type in this package is reported as unknown by readModuleDefs.
        _modTypes.add( type.getExtRef() );
        _package.addModuleType(type);
      }
      catch (ValidationException ve)
      {
        _manifestWarnings.addAll(ve.getWarnings());
      }
    }
  }

  /**
   * Use this method to populate a NavigationApplication + NavigationLink definition that is part of this plugin
   * package. Simple validation will be done, but persistence of the application/link is the responsibility of the
   * installation object, and thus this method will not perform any persistence operations. Also, this application is
   * never returned to the caller - it is internal to the installer only.
   * 
   * @param elem
   * @param plugIn
   * @throws BadPackageDefException
   */
  private void readApplicationDefs(final Element elem, final PlugIn plugIn)
      throws BadPackageDefException
  {
    // Each application element becomes a NavigationApplication keyed vendorId-handle, and its
    // links are read into it. A missing links element throws at once. An application that fails
    // validation is left out of the package and its warnings are reported, but its links are still
    // read and point at its key.
    if (elem == null)
    {
      return;
    }

    NodeList appElements = elem.getElementsByTagName("application");

    for (int i = 0; i < appElements.getLength(); i++)
    {
      Element appElem = (Element) appElements.item(i);

      String appHandle = appElem.getAttribute("handle");
      String appTypeString = appElem.getAttribute("type");
      String appName = appElem.getAttribute("name");
      // The boolean attributes use Boolean.valueOf, so only "true" in any case counts and an
      // absent attribute means false.
      boolean useSsl = Boolean.valueOf(appElem.getAttribute("use-ssl")).booleanValue();
      boolean canAllowGuest = Boolean.valueOf(
          appElem.getAttribute("can-allow-guest")).booleanValue();
      boolean appIsSysTool = Boolean.valueOf(appElem.getAttribute("is-sys-tool")).booleanValue();
      boolean appIsCourseTool = Boolean.valueOf(appElem.getAttribute("is-course-tool")).booleanValue();
      boolean appIsOrgTool = Boolean.valueOf(appElem.getAttribute("is-org-tool")).booleanValue();
      boolean appIsGroupTool = Boolean.valueOf(appElem.getAttribute("is-group-tool")).booleanValue();


      NavigationApplication.Type appType = null;
      // The type attribute is matched case-insensitively: course, course_only and system map to
      // their types. Any other non-empty value becomes SHARED, and an empty value leaves the type
      // null.
      if (StringUtil.notEmpty(appTypeString))
      {
        if ("course".equalsIgnoreCase(appTypeString))
        {
          appType = NavigationApplication.Type.COURSE;
        }
        else if ("course_only".equalsIgnoreCase(appTypeString))
        {
          appType = NavigationApplication.Type.COURSE_ONLY;
        }
        else if ("system".equalsIgnoreCase(appTypeString))
        {
          appType = NavigationApplication.Type.SYSTEM;
        }
        else
        {
          appType = NavigationApplication.Type.SHARED;
        }
      }
      
      // Now we will create the Navigation Application
      NavigationApplication app = new NavigationApplication();
      app.setApplication(plugIn.getVendorId() + '-' + appHandle);
      app.setName(appName);
      app.setLabel(appName);
      
      // Prefer Type over individual flags
      if (appType != null)
      {
        app.setType(appType);
      }
      else
      {
        app.setIsSystemTool(appIsSysTool);
        app.setIsCourseTool(appIsCourseTool);
        app.setIsOrgTool(appIsOrgTool);
        app.setIsGroupTool(appIsGroupTool);
      }
      app.setCanAllowGuest(canAllowGuest);
      app.setUseSsl(useSsl);
      
      try
      {
        app.validate();
        _package.addApplication(app);
      }
      catch (ValidationException ve)
      {
        _manifestWarnings.addAll(ve.getWarnings());
      }

      Element linkElements = XmlUtil.getFirstNamedElement(appElem, "links");
      if (linkElements == null)
      {
        throw new BadPackageDefException(_bundle.getString(
            "manifest.error.app-def.links"));
      }
      readNavigationLinkDefs(linkElements, plugIn, app);
    }
  }
  /**
   * Method to parse Channel definition elements, and populate the PackageDef accordingly.
   * 
   * @param elem
   */
  private void readChannelDefs(final Element elem)
  {
    // Every rss-channel descendant becomes a Channel with decoded title and URLs and a raw
    // ext-ref. Channels that fail validation are dropped and their warnings reported.
    // updateChannels later persists only channels whose ext-ref is not stored yet.
    if (elem == null)
    {
      return;
    }

    NodeList channelElements = elem.getElementsByTagName("rss-channel");
    // The channel objects to store in the package
    Element element = null;
    Channel channel = null;

    // Parse any Channel XML here...
    for (int i = 0; i < channelElements.getLength(); ++i)
    {
      element = (Element) channelElements.item(i);
      channel = new Channel();

      String title = element.getAttribute("title");
      String extRef = element.getAttribute("ext-ref");
      String strUpdateFrequency = element.getAttribute("update-frequency");

      String dataUrl = XmlUtil.getElementValue(element, "data-url");
      String linkUrl = XmlUtil.getElementValue(element, "link-url");
      String imageUrl = XmlUtil.getElementValue(element, "image-url");

      channel.setTitle(URLUTF8Encoder.decode(title));
      channel.setExtRef(extRef);
      channel.setDataUrl(URLUTF8Encoder.decode(dataUrl));
      channel.setChannelUrl(URLUTF8Encoder.decode(linkUrl));
      channel.setImageUrl(URLUTF8Encoder.decode(imageUrl));

      // A non-numeric update-frequency throws NumberFormatException out of this method.
      // readPackageDef's generic catch turns it into a BadPackageDefException.
      if (strUpdateFrequency != null && !strUpdateFrequency.equals(""))
      {
        int updateFrequency = Integer.valueOf(strUpdateFrequency).intValue();
        channel.setUpdateFrequency(updateFrequency);
      }

      try
      {
        channel.validate();
        _package.addChannel(channel);
      }
      catch (ValidationException ve)
      {
        _manifestWarnings.addAll(ve.getWarnings());
      }

    }
  }
  
  /**
   * Each definition descendant is handed to readExtensions, which supplies the namespace for the
   * extensions inside it.
   */
  private void readExtensionDefs(final Element elem)
  {
    if (elem == null)
    {
      return;
    }
    
    NodeList extElements = elem.getElementsByTagName("definition");
    Element element = null;
    for(int i=0; i< extElements.getLength(); i++)
    {
      element = (Element)extElements.item(i);
      readExtensions(element);
    }
  }
    
  private void readExtensions(final Element elem)
  {
    // A definition without a namespace attribute is skipped entirely and adds no warning. DOM
    // getAttribute returns an empty string for an absent attribute, so the emptiness checks in
    // this method also cover missing attributes.
    if(elem==null)
    {
      return;
    }
    
    String namespace = elem.getAttribute("namespace");
    if(StringUtil.isEmpty(namespace))
    {
      return;
    }
    
    NodeList extElements = elem.getElementsByTagName("extension");
    Element element = null;
    for(int i=0; i< extElements.getLength(); i++)
    {
      element = (Element)extElements.item(i);
      
      String id = element.getAttribute("id");
      String point = element.getAttribute("point");
      String className = element.getAttribute("class");
      String singleton = element.getAttribute("singleton");
      
      // The four attributes are copied into Properties; because getAttribute never returns null,
      // setProperty always receives a value here.
      Properties config = new Properties();
      config.setProperty("id", id);
      config.setProperty("point", point);
      config.setProperty("class", className);
      config.setProperty("singleton", singleton);
      
      ExtensionDefinition ex = new ExtensionImpl(null, namespace, id, point, 
          null, config, true);
      
      try
      {
        // The ValidationException is only a local collector. It is thrown and caught inside this
        // loop, so an extension with any empty attribute adds its English-literal warnings and is
        // not added to the package.
        ValidationException ve = new ValidationException();
        if(StringUtil.isEmpty(id))
        {
          ve.addWarning(new ValidationWarning("Extension Id not provided."));
        }
        
        if(StringUtil.isEmpty(point))
        {
          ve.addWarning(new ValidationWarning("Extension point not provided."));
        }
        
        if(StringUtil.isEmpty(className))
        {
          ve.addWarning(new ValidationWarning("Extension class not provided."));
        }
        
        if(StringUtil.isEmpty(singleton))
        {
          ve.addWarning(new ValidationWarning("Extension singleton status not provided."));
        }
        
        if(!ve.getWarnings().isEmpty())
        {
          throw ve;
        }
        
        _package.addExtensionDefinition(ex);
      }
      catch(ValidationException ve)
      {
        _manifestWarnings.addAll(ve.getWarnings());
      }
    }
  }

  /**
   * Use this method to populate Module definitions that will be installed by this package. Basic validation will be
   * done, but no persistence, etc. will be done here - that is the responsibility of the installation routines.
   * 
   * @param elem
   * @param plugIn
   * @throws ValidationException 
   */
  private void readModuleDefs(final Element elem, final PlugIn plugIn) throws ValidationException
  {
    if (elem == null)
    {
      return;
    }
    // The portal mode is read once; a module counts as install-available in a dynamic portal, or
    // when it is available to courses.
    boolean isEnterprisePortal = PortalConfig.isDynamicPortal();
    NodeList nodes = elem.getElementsByTagName("module");
    for (int i = 0; i < nodes.getLength(); ++i)
    {
      Module module = new Module();
      
      Element moduleElement = (Element) nodes.item(i);
      
      String moduleType = moduleElement.getAttribute("type");
      String moduleTitle = moduleElement.getAttribute("title");
      
      boolean modTypeInstalled = false;
      try
      {
        // Any exception from loading the type by ext-ref is taken to mean "not installed"; the
        // package's own _modTypes is checked next.
        _modTypeLoader.loadByExtRef(moduleType);
        modTypeInstalled = true;
      }
      catch (Exception e)
      {
        // modTypeInstalled is already false, so do nothing.
      }
      
      // Check first for an installed module type, then one that is part of this package ...
      if ( !modTypeInstalled && !_modTypes.contains( moduleType ) )
      {
        Object[] args = {URLUTF8Encoder.decode( moduleTitle ), moduleType};
        String errMsg = _bundle.getString("manifest.error.unknown.module-type", args);
        _manifestWarnings.add(new ValidationWarning(errMsg));
        throw new ValidationException();
      }
      
      module.setTitle(URLUTF8Encoder.decode(moduleTitle));
      module.setModuleTypeExtRef(moduleType);

      // HTML is the default description format
      FormattedText.Type type = FormattedText.Type.HTML;

      Element elModuleDesc = XmlUtil.getFirstNamedElement(moduleElement, "description");
      String moduleDescFmt = elModuleDesc.getAttribute("format");
      if (StringUtil.notEmpty(moduleDescFmt))
      {
        type = DbFormattedTextMapping.stringToType(moduleDescFmt);
      }

      String moduleDesc = XmlUtil.getElementValue(moduleElement, "description");
      module.setDescription(new FormattedText(URLUTF8Encoder.decode(moduleDesc), type));
      
      boolean isAdmin = Boolean.valueOf(moduleElement.getAttribute("isadmin")).booleanValue();
      module.setAdminInd(isAdmin);
      boolean hideTitle = Boolean.valueOf(moduleElement.getAttribute("hidetitle")).booleanValue();
      module.setHideTitleInd(hideTitle);
      boolean isDeletable = Boolean.valueOf(moduleElement.getAttribute("isdeletable")).booleanValue();
      module.setDeletableInd(isDeletable);
      boolean userAddable = Boolean.valueOf(moduleElement.getAttribute("useraddable")).booleanValue();
      module.setUserAddableInd(userAddable);
      boolean availableCourse = Boolean.valueOf(
          moduleElement.getAttribute("isavailabletocourse")).booleanValue();
      module.setAvailableCourseInd(availableCourse);

      boolean availableOrg = Boolean.valueOf(
          moduleElement.getAttribute("isavailabletoorganization")).booleanValue();
      module.setAvailableOrgInd(availableOrg);
      module.setInstallAvailable(isEnterprisePortal || availableCourse);
      // The freshly built plug-in has had no id set at this point. updateModules sets the plug-in
      // id again from the persisted target before storing the module.
      module.setPlugInId(plugIn.getId());
      
      String extRefSuffix = moduleElement.getAttribute("ext-ref");
      // Without an ext-ref attribute the decoded title becomes the suffix. For example, vendor
      // "abc" and title "My Module" give the ext-ref "abc/My Module". updateModules matches old
      // and new modules on this value.
      if (StringUtil.isEmpty(extRefSuffix))
      {
        extRefSuffix = module.getTitle();
      }
      module.setExtRef(plugIn.getVendorId() + "/" + extRefSuffix);
      
      String strDetachable = moduleElement.getAttribute("isdetachable");
      //set detachable if specified
      if (strDetachable != null && !strDetachable.equals(""))
      {
        boolean isDetachable = Boolean.valueOf(strDetachable).booleanValue();
        module.setDetachableInd(isDetachable);
      }

      //set sort-priority if specified, otherwise use default value
      String strSortPriority = moduleElement.getAttribute("sort-priority");
      // A non-numeric sort-priority throws NumberFormatException out of this method; an absent one
      // keeps the Module default.
      if (strSortPriority != null && !strSortPriority.equals(""))
      {
        int sortPriority = Integer.valueOf(strSortPriority).intValue();
        module.setSortPriority(sortPriority);
      }
      
      // handle ExtraInfo field
      Element extraInfoElement = XmlUtil.getFirstNamedElement(moduleElement, "ExtraInfo");
      PortalExtraInfo extraInfo = new PortalExtraInfo();
      extraInfo.setExtraInfo(ExtraInfo.fromElement(extraInfoElement));
      module.setPortalExtraInfo(extraInfo);
      
      //add Module Group association if specified 
      Element moduleGroupsElem = XmlUtil.getFirstNamedElement(moduleElement, "module-groups");
      List<ModuleGroup> modGroups = new ArrayList<ModuleGroup>();
      
      if (moduleGroupsElem != null)
      {
        NodeList moduleGroupNodeList = moduleGroupsElem.getElementsByTagName("module-group");
        
        for(int j = 0; j < moduleGroupNodeList.getLength(); ++j)
        {
          Element moduleGroupElem = (Element)moduleGroupNodeList.item(j);
          String moduleGroupKey = moduleGroupElem.getAttribute("id");
          
          // Empty ids and references that the module group map cannot resolve are skipped without
          // a warning.
          if(moduleGroupKey != null && !moduleGroupKey.equals(""))
          {
            ModuleGroup modGrp = _moduleGroupMap.fromReference(moduleGroupKey);
            
            if (modGrp != null)
            {
              modGroups.add(modGrp);
            }
          }
        }
      }
      
      _package.addModule(module);
      _package.addModuleGroupsToModule(module, modGroups);
    }
  }

  /**
   * Reads a definition for a report bundled into the current package. There can be 0 or more report packages.
   * 
   * @param elem
   *          the DOM element with report definitions
   */
  private void readReports(final Element elem)
  {
    // Only the file-name attribute of each report-package descendant is recorded, and a missing
    // attribute records an empty name. processReports resolves the names against the unpacked web
    // app after the component transaction.
    if (elem == null)
    {
      return;
    }

    NodeList nodes = elem.getElementsByTagName("report-package");
    Element element = null;

    for (int i = 0; i < nodes.getLength(); ++i)
    {
      element = (Element) nodes.item(i);
      String reportName = element.getAttribute("file-name");
      _package.addReportPackageFileName(reportName);
    }
  }

  /**
   * Reads in the schema directories for this plugin (if there are any, which is optional).
   * 
   * @param elem
   *          the DOM element with schema directory definitions
   */
  private void readSchemaDirs(final Element elem)
  {
    // Records the dir-name of each schema-dir descendant. A non-empty list makes readPackageDef
    // refuse an unsigned package and makes updateSchema run the schema updater at install time.
    if (elem == null)
    {
      return;
    }

    NodeList nodes = elem.getElementsByTagName("schema-dir");
    Element element = null;

    for (int i = 0; i < nodes.getLength(); ++i)
    {
      element = (Element) nodes.item(i);
      String schemaDirName = element.getAttribute("dir-name");
      _package.addSchemaDirName(schemaDirName);
    }
  }

  /**
   * Use this method to populate ContentHandler Info definitions that will be installed by this package.
   * 
   * @param handlersElement
   * @param plugIn
   */
  private void readContentHandlerDefs(Element handlersElement, PlugIn plugIn)
  {
    // These locals are declared once for the whole loop; the cooked values are reset for every
    // handler further down.
    String iconList = null, iconToolbar = null, cookedIconList = null, cookedIconToolbar = null;
    String handlerName, handlerHandle, cookedCreate, cookedModify, cookedRemove,
      cookedView, cookedCPView = null;
    String actionCreate, actionModify, actionRemove, actionView, actionCPView, actionCanCopy;
    boolean canCopy = true;

    if (handlersElement == null)
    {
      return;
    }

    NodeList handlerList = handlersElement.getElementsByTagName("content-handler");

    for (int i = 0; i < handlerList.getLength(); i++)
    {
      // Warnings are collected per handler, so a handler with a bad type or a failed validation is
      // dropped on its own while the other handlers are still added.
      List<ValidationWarning> chWarnings = new ArrayList<ValidationWarning>();
      Element handlerElem = (Element) handlerList.item(i);
      handlerName = XmlUtil.getValueElementValue(handlerElem, "name");
      handlerHandle = XmlUtil.getValueElementValue(handlerElem, "handle");
      
      Element actionsElem = XmlUtil.getFirstNamedElement(handlerElem, "http-actions");
      actionCreate = XmlUtil.getValueElementValue(actionsElem, "create");
      actionModify = XmlUtil.getValueElementValue(actionsElem, "modify");
      actionRemove = XmlUtil.getValueElementValue(actionsElem, "remove");
      actionView = XmlUtil.getValueElementValue(actionsElem, "view");
      actionCPView = XmlUtil.getValueElementValue(actionsElem, "cpview");
      actionCanCopy = XmlUtil.getValueElementValue(actionsElem, "can-copy");
      // Copying is allowed unless can-copy is literally "false" in some case; an absent element
      // gives true.
      canCopy = !"false".equalsIgnoreCase( actionCanCopy );

      Element typesElem = XmlUtil.getFirstNamedElement(handlerElem, "types");
      List<ContentHandlerType> handlerTypes = readContentHandlerTypes(typesElem, chWarnings);

      Element iconsElem = XmlUtil.getFirstNamedElement(handlerElem, "icons");
      if (iconsElem != null)
      {
        iconList = XmlUtil.getValueElementValue(iconsElem, "listitem");
        iconToolbar = XmlUtil.getValueElementValue(iconsElem, "toolbar");
      }

      // Target constructed ContentHandler
      ContentHandler contentHandler = new ContentHandler();
      contentHandler.setName(handlerName);
      contentHandler.setHandle(handlerHandle);
      contentHandler.isAvailable(false);
      contentHandler.canCopy(canCopy);
          
      cookedIconList = null;
      cookedIconToolbar = null;
      cookedView = null;
      cookedCPView = null;
      // Create, modify and remove always go through PlugInUtil.getUri. View, cpview and the icons
      // are converted only when non-empty, so they may stay null.
      cookedCreate = PlugInUtil.getUri(plugIn, actionCreate);
      cookedModify = PlugInUtil.getUri(plugIn, actionModify);
      cookedRemove = PlugInUtil.getUri(plugIn, actionRemove);
      if(StringUtil.notEmpty(actionView))
          cookedView = PlugInUtil.getUri(plugIn, actionView);
      if(StringUtil.notEmpty(actionCPView))
        cookedCPView = PlugInUtil.getUri(plugIn, actionCPView);
      if (StringUtil.notEmpty(iconList))
        cookedIconList = PlugInUtil.getUri(plugIn, iconList);
      
      if (StringUtil.notEmpty(iconToolbar))
        cookedIconToolbar = PlugInUtil.getUri(plugIn, iconToolbar);
      
      // Each icon falls back to the other. For example, with only a toolbar icon both the list and
      // the toolbar fields get the toolbar URI. With neither, both stay null.
      if (cookedIconList == null)
      {
        cookedIconList = cookedIconToolbar;
      }
      else if (cookedIconToolbar == null)
      {
        cookedIconToolbar = cookedIconList;
      }
      
      // formatContentHref appends the course and content placeholders to each action URL and
      // passes a null URL through unchanged.
      contentHandler.setHttpActionCreate(formatContentHref(cookedCreate));
      contentHandler.setHttpActionModify(formatContentHref(cookedModify));
      contentHandler.setHttpActionRemove(formatContentHref(cookedRemove));
      contentHandler.setHttpActionView(formatContentHref(cookedView));
      contentHandler.setHttpActionCpView(formatContentHref(cookedCPView));

      // cooked paths to the icons
      contentHandler.setIconList(cookedIconList);
      contentHandler.setIconToolbar(cookedIconToolbar);
      
      contentHandler.setTypes(handlerTypes);
      
      contentHandler.validate();
      chWarnings.addAll(contentHandler.getValidationWarnings());
      
      // A handler is added only when neither type parsing nor validation reported anything;
      // otherwise its warnings join the shared list.
      if (chWarnings.isEmpty())
      {
        _package.addContentHandler(contentHandler);
      }
      else
      {
        _manifestWarnings.addAll(chWarnings);
      }
    }
  }

  /**
   * Use this method to populate score provider definitions that will be installed by this package.
   * @param handlersElement
   * @param plugIn
   */
  private void readScoreProviderDefs(final Element handlersElement, final PlugIn plugIn)
  {

    // Each score-provider descendant gets a name, a handle and optional grade and review actions,
    // converted to plug-in URIs when non-empty. Only providers with no constraint violations are
    // added, and each violation becomes one warning.
    if (handlersElement == null)
    {
      return;
    }
    
    final NodeList scoreProviderList = handlersElement.getElementsByTagName("score-provider");

    for (int i = 0; i < scoreProviderList.getLength(); i++)
    {
      final Element scoreProviderElem = (Element) scoreProviderList.item(i);
      final String scoreProviderName = XmlUtil.getValueElementValue(scoreProviderElem, "name");
      final String scoreProviderHandle = XmlUtil.getValueElementValue(scoreProviderElem, "handle");
      final String scoreProviderGradeAction = XmlUtil.getValueElementValue(scoreProviderElem, "grade-action");
      final String scoreProviderReviewAction = XmlUtil.getValueElementValue(scoreProviderElem, "review-action");
      
      final ScoreProvider scoreProvider = new ScoreProvider();
      scoreProvider.setName(scoreProviderName);
      scoreProvider.setHandle(scoreProviderHandle);
      if (StringUtil.notEmpty(scoreProviderGradeAction)) {
        scoreProvider.setGradeAction(PlugInUtil.getUri(plugIn, scoreProviderGradeAction));
      }
      if (StringUtil.notEmpty(scoreProviderReviewAction)) {
        scoreProvider.setReviewAction(PlugInUtil.getUri(plugIn, scoreProviderReviewAction));
      }
      //NOTE: We don't support the following optional attributes.
      scoreProvider.setAllowMultiple(false);
      scoreProvider.setAttemptBased(false);

      // A null result and an empty array both count as valid.
      final ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(scoreProvider);
      if (violations == null || violations.length == 0) {
        _package.addScoreProvider(scoreProvider);
      } else {
        for (ConstraintViolation violation : violations) {
          _manifestWarnings.add(new ValidationWarning(violation.getLocalizedMessage()));
        }
      }
    }
  }
  
  /**
   * Assists in parsing a list of ContentHandlerType objects.
   * 
   * @param typesElem
   * @param chWarnings
   * @return the parsed types, or a single default type if none were valid
   */
  private List<ContentHandlerType> readContentHandlerTypes(Element typesElem,List<ValidationWarning> chWarnings)
  {
    // Turns each type descendant into a ContentHandlerType and adds a warning for every unknown
    // action or create text. A type with an unknown value is skipped. When nothing valid remains,
    // a single collaborate/none type is returned. That default only reaches the package when there
    // were no type elements at all, because a bad value has already put a warning in chWarnings,
    // and that warning makes readContentHandlerDefs drop the handler.
    String handlerAction;
    String handlerCreateText;
    List<ContentHandlerType> result;
    NodeList typeList;
    Element typeElem;
    
    result = new ArrayList<ContentHandlerType>();
    
    if (typesElem != null)
    {
      typeList = typesElem.getElementsByTagName("type");
      
      for (int i=0;i<typeList.getLength();i++)
      {
        typeElem   = (Element)typeList.item(i);
        ContentHandlerType.ActionType actionType = null;
        ContentHandlerType.CreateText createText = null;
        
        handlerAction   = XmlUtil.getValueElementValue(typeElem, "action-type");
        handlerCreateText = XmlUtil.getValueElementValue(typeElem, "create-text");
        // A missing create-text means "none".
        if (StringUtil.isEmpty(handlerCreateText))
          handlerCreateText = ContentHandlerType.CreateText.none.name();
        
        try
        {
          // valueOf is case-sensitive and rejects null, so a missing action-type also lands in the
          // catch and produces a warning.
          actionType = ContentHandlerType.ActionType.valueOf(handlerAction);
        }
        catch (Exception e)
        {
          // means bad action type; leave the action null and record a warning
          chWarnings.add(new ValidationWarning(
              _bundle.getString("content.warning.handle"), 
              _bundle.getString("content.warning.type.action",
                  new String[] {handlerAction})
            ));
        }
        
        try
        {
          createText = ContentHandlerType.CreateText.valueOf(handlerCreateText);
        }
        catch (Exception e)
        {
          // means bad create text; leave it null and record a warning
          chWarnings.add(new ValidationWarning(
              _bundle.getString("content.warning.handle"), 
              _bundle.getString("content.warning.type.createText",
                  new String[] {handlerCreateText})
              ));
        }
        
        // Only add valid (i.e. previously known) content handler types.
        if (actionType != null && createText != null)
        {
          result.add(new ContentHandlerType(actionType,createText));
        }
      }
    }
    
    // No valid subelements included, so add a default type.
    if (result.isEmpty())
    {
      result.add(new ContentHandlerType(ContentHandlerType.ActionType.collaborate,ContentHandlerType.CreateText.none));
    }
    
    return result;
  }

  /**
   * readNavigationLinkDefs
   * 
   * @param linksElement
   * @throws BadPackageDefException 
   */
  private void readNavigationLinkDefs(Element linksElement, PlugIn plugIn, NavigationApplication app) throws BadPackageDefException
  {
    // Turns each link descendant into a NavigationItem for the given application. The link type
    // selects the family, sub-group, navigation type, component type, mask and default
    // entitlement. An optional entitlement-uid overrides the entitlement, and the url and icon
    // become plug-in URIs before validation. An unknown type, or a nav_handle_param link without a
    // navhandle, adds a warning and returns, so the links after it are not read.
    if (linksElement != null)
    {
      NodeList linksList = linksElement.getElementsByTagName("link");
      
      /*
       * linksList includes all of the link subelements nested deeper inside the doc as well as just the direct children
       * of linksElement. We're only interested on the direct children. Below, we scan the nodes of links element to
       * ensure we got all the link references and warn if we haven't.
       */
      NodeList children = linksElement.getChildNodes(); 
      // Counts every element child, not only link children; non-link elements also count.
      int realChildren = 0;
      
      for(int rc=0; rc<children.getLength(); rc++)
      {
        Node child = children.item(rc);
        if (child != null && child.getNodeType() == Node.ELEMENT_NODE)
        {
          realChildren++;
        }
      }
      
      int linksFound = linksList.getLength();
      // For example, three direct link children, one of which contains a nested link, give 4 found
      // against 3 children, and the warning reports both numbers.
      if (linksFound != realChildren)
      {
        String errMsg =  _bundle.getString("navigation.message.invalid.links", new Object[]{linksFound, realChildren});
        String errMsg2 =  _bundle.getString("navigation.warning.invalid.links");
        _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
      }

      // Keyed by the course-formatted href of every accepted course_tools_area item. A later tool
      // or communication link with the same href is skipped, because both types land in the same
      // family. For example, a tool and a communication link that both use "x.jsp" produce a
      // single item.
      Map<String,NavigationItem> communicationAndTools = new HashMap<String, NavigationItem>();
      
      for (int i = 0; i < linksList.getLength(); i++)
      {
        String linkType, name, href, description, iconList,forcedEntitlementUid;
        
        // Stays null except for admin_console and admin_console_child, which build their own
        // handle; the others get a generated one after the type dispatch.
        String handle = null;
        String family;
        String subGroup;
        NavigationItem.NavigationType navType;
        NavigationItem.ComponentType componentType;
        Mask mask;
        String entitlementUid;
        
        linkType = name = href = description = forcedEntitlementUid = iconList = null;

        Element linkElem = (Element) linksList.item(i);
        
        linkType = XmlUtil.getValueElementValue(linkElem, "type");
        name = XmlUtil.getValueElementValue(linkElem, "name");
        href = XmlUtil.getValueElementValue(linkElem, "url");
        description = XmlUtil.getValueElementValue(linkElem, "description");
        forcedEntitlementUid = XmlUtil.getValueElementValue(linkElem, "entitlement-uid");
        
        Element iconsElem = XmlUtil.getFirstNamedElement(linkElem, "icons");
        
        if (iconsElem != null)
        {
          iconList = XmlUtil.getValueElementValue(iconsElem, "listitem");
        }
        
        // Course tools live in the course control panel sub-group, need course.control_panel.VIEW,
        // and get the course placeholders appended to their URL.
        if ("course_tool".equals(linkType))
        {
          // course tool
          family = "0";
          subGroup = "course_tools";
          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.CP_ENTRY;
          entitlementUid = "course.control_panel.VIEW";
          mask = new Mask(3);
          href = formatCourseHref(href);
        }
        else if ("system_tool".equals(linkType))
        {
          // system tool
          family = "admin_main";
          subGroup = "system_tools";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
          mask = new Mask(1);
          entitlementUid = "system.admin.VIEW";
        }
        else if ("user_tool".equals(linkType))
        {
          // user_tool
          family = "0";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.SYSTEM_ENTRY;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("tool".equals(linkType))
        {
          // The href is formatted before the duplicate check, so it matches the keys that were
          // stored after formatting.
          href = formatCourseHref(href);
          //if we have this item in the map, we have already processed it tool/communication,
          //since they migrate into the same family, we don't need it anymore
          if(StringUtil.notEmpty(href))
          {
            if (communicationAndTools.containsKey(href))
            {
              continue;
            }
          }
          family = "course_tools_area";
          subGroup = "";
          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.COURSE_ENTRY;
          mask = new Mask(3);
          entitlementUid = "course.tools.VIEW";
        }
        else if ("communication".equals(linkType))
        {
          href = formatCourseHref(href);
          if(StringUtil.notEmpty(href))
          {
            if (communicationAndTools.containsKey(href))
            {
              continue;
            }
          }
          family = "course_tools_area";
          subGroup = "";
          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.COURSE_ENTRY;
          mask = new Mask(3);
          entitlementUid = "course.tools.VIEW";
        }
        else if ("group_tool".equals(linkType))
        {
          // group tool
          family = "agroup";
          subGroup = "";
          navType = NavigationItem.NavigationType.GROUP;
          componentType = NavigationItem.ComponentType.CHILD;
          // Group tool URLs get both course and group placeholders; the link needs course.VIEW.
          href = formatGroupHref(href);
          mask = new Mask(3);
          entitlementUid = "course.VIEW";
        }
        else if ("cs_action".equals(linkType))
        {
          // Each cs_* type uses its own name as the family, with SYSTEM navigation, no component
          // type, mask 1 and the generic system entitlement.
          family = "cs_action";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_tool".equals(linkType))
        {
          family = "cs_tools";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_modify_file".equals(linkType))
        {
          family = "cs_modify_file";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_modify_folder".equals(linkType))
        {
          family = "cs_modify_folder";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_manage_portfolio".equals(linkType))
        {
          family = "cs_manage_portfolio";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("cs_my_portfolios".equals(linkType))
        {
          family = "cs_my_portfolios";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.NONE;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("user_list_context_menu".equals(linkType))
        {
          family = "list_users";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.MENU_ITEM;
          mask = new Mask(1);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("nav_handle_param".equals(linkType))
        {
          //Do not allow unsigned plugin from installing for this type
          if(isUnsigned())
          {
            _manifestWarnings.add(new ValidationWarning(_bundle.getString("install.not.signed.nav", "")));
            throw new BadPackageDefException(_bundle.getString("install.bad.manifest"), _manifestWarnings);
          }
          // navhandle names an existing navigation item. Its mask, entitlement and navigation type
          // are copied, so the new link inherits the target's settings.
          family          = XmlUtil.getValueElementValue(linkElem, "navhandle");
          String navComponentType     = XmlUtil.getValueElementValue(linkElem, "component");
          if(StringUtil.isEmpty(family))
          {
              String errMsg = _bundle.getString("navigation.handle.required.message", new Object[]{linkType});
              String errMsg2 = _bundle.getString("navigation.warning.handle");
              _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
              return;
          }
          try
          {
              NavigationItemDbLoader nvItemDbLdr = (NavigationItemDbLoader)BbPersistenceManager.getInstance(_vi).getLoader("NavigationItemDbLoader");
              // A failure to load the item becomes a RuntimeException. readPackageDef's generic
              // catch turns it into a BadPackageDefException.
              NavigationItem navItem   = nvItemDbLdr.loadByInternalHandle(family);
              mask                     = navItem.getIsEnabledMask();
              entitlementUid           = navItem.getEntitlementUid();
              navType                  = navItem.getNavigationType(); 
          }
          catch (InitializationException e)
          {
            // Error loading NavigationItemDbLoader.  Bad form - runtime exception.
            throw new RuntimeException(e);
          }
          catch (blackboard.persist.PersistenceException e)
          {
            // Error loading NavigationItemDbLoader.  Bad form - runtime exception.
            throw new RuntimeException(e);
          }
          subGroup                    = "";
          // Only a component value of "context", in any case, makes the link a menu item; anything
          // else, including an empty value, gives NONE.
          if (StringUtil.notEmpty(navComponentType) && (navComponentType.equalsIgnoreCase("context")))
            componentType  = NavigationItem.ComponentType.MENU_ITEM;
          else
            componentType  = NavigationItem.ComponentType.NONE;
        }
        else if ("course_list_context_menu".equals(linkType))
        {
          family = "list_courses";
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.MENU_ITEM;
          mask = new Mask(3);
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if ("user_in_course_context_menu".equals(linkType))
        {
          family = "cp_list_modify_users";
          subGroup = "";
          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.MENU_ITEM;
          mask = new Mask(3);
          entitlementUid = "course.VIEW";
        }
        else if ("gradebook_extension".equals(linkType))
        {
          family = "cp_gradebook";
          subGroup = "";
          navType = NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.MENU_ITEM;
          mask = new Mask(3);
          entitlementUid = "course.VIEW";
        }
        else if ("admin_console".equals(linkType))
        {
          // system tool
          family = "admin_main";
          // The handle is the application key, extended with -navhandle when that element is
          // non-empty. For example, "abc-tool1-main" when the navhandle is "main".
          if (StringUtil.notEmpty(XmlUtil.getValueElementValue(linkElem,
              "navhandle")))
            handle = app.getApplication() + '-'
                    + XmlUtil.getValueElementValue(linkElem, "navhandle");
          else
            handle = app.getApplication();
          subGroup = "system_tools";

          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
          mask = new Mask(1);
          entitlementUid = "system.admin.VIEW";
        }
        //admin console child links take their handle from the navhandle element
        else if ("admin_console_child".equals(linkType))
        {
          // Child admin console links always combine the application key with the navhandle
          // element and belong to the bb-admin-console family.
          family = "bb-admin-console";
          handle = app.getApplication() + '-'
                  + XmlUtil.getValueElementValue(linkElem, "navhandle");
          subGroup = "";
          navType = NavigationItem.NavigationType.SYSTEM;
          componentType = NavigationItem.ComponentType.ADMIN_ENTRY;
          mask = new Mask(1);        
          entitlementUid = SYSTEM_GENERIC_ENTITLEMENT;
        }
        else if (linkType != null && linkType.startsWith(STR_VTBE_MASHUP))
        {
          family = "0";
          // this navItem belongs to a "VTBE Mashup" course menu sub group.
          subGroup = "vtbe_mashup";
          // a link type ending in the system suffix is a SYSTEM item, otherwise a COURSE item
          navType = linkType.endsWith(STR_VTBE_MASHUP_SYS) ? NavigationItem.NavigationType.SYSTEM
              : NavigationItem.NavigationType.COURSE;
          componentType = NavigationItem.ComponentType.MENU_ITEM;

          mask = linkType.endsWith(STR_VTBE_MASHUP_SYS) ? new Mask(1) : new Mask(3);

          // privileged mashups require the trusted content entitlement, others default to system generic
          entitlementUid = linkType.contains(STR_VTBE_MASHUP_PRIVILEGED) ? "content.trustedcontent.MODIFY"
              : SYSTEM_GENERIC_ENTITLEMENT;
        }
        else
        {
          String errMsg = _bundle.getString("navigation.message.invalid", new Object[]{name,linkType});
          String errMsg2 =  _bundle.getString("navigation.warning.link");
          _manifestWarnings.add(new ValidationWarning(errMsg, errMsg2));
          return;
        }

        // Allow for forced entitlement override.
        if ( StringUtil.notEmpty(forcedEntitlementUid) )
        {
          entitlementUid = forcedEntitlementUid;
        } 
        
        //Need a place holder for the internal handle to be compared.
        if (handle == null)
        {
          // i indexes the descendant link list, so skipped links still count. For example, the
          // third link of application "abc-tool1" gets "abc-tool1-nav-3".
          handle = app.getApplication() + "-nav-" + (i+1);
        }
        
        NavigationItem navigationItem = new NavigationItem();
        

        String cookedHref = null;
        String cookedSrc = null;

        navigationItem.setInternalHandle(handle);
        navigationItem.setLabel(name);
        navigationItem.setApplication(app.getApplication());
        navigationItem.setFamily(family);
        navigationItem.setSubGroup(subGroup);
        navigationItem.setDescription(description);        
        navigationItem.setNavigationType(navType);
        navigationItem.setComponentType(componentType);
        navigationItem.setIsEnabledMask(mask);

        navigationItem.setEntitlementUid(entitlementUid);

        // The href, already formatted for course and group types, is resolved against the plug-in.
        // The icon is resolved only when present.
        cookedHref = PlugInUtil.getUri(plugIn, href);
        if (StringUtil.notEmpty(iconList))
        {
          cookedSrc = PlugInUtil.getUri(plugIn, iconList);
        }
          
        navigationItem.setHref(cookedHref);
        navigationItem.setSrc(cookedSrc);
        
        try
        {
          navigationItem.validate();
          _package.addNavigationLink(navigationItem);
          // Only items that pass validation and land in course_tools_area record their href, so a
          // rejected tool link does not block a later communication link with the same URL.
          if(StringUtil.notEmpty(href))
          {
            if ("course_tools_area".equals(family))
            {
              communicationAndTools.put(href, navigationItem);
            }
          }
        }
        catch (ValidationException ve)
        {
            List<ValidationWarning> nlWarnings = ve.getWarnings();
            _manifestWarnings.addAll(nlWarnings);
        }
      }
    }
  }
  
  /**
   * @param orig
   * @return cooked link
   */
  public static String formatCourseHref(String orig)
  {
    if (orig.indexOf("?") < 0)
    {
      orig = orig + "?";
    }
    else
    {
      orig = orig + "&";
    }
    orig = orig + STR_CRS_LINK_PARAMS;
    return orig;
  }

  /**
   * @param orig
   * @return cooked link
   */
  public static String formatContentHref(String orig)
  {
    // Null is passed through as null because a content handler's view and cpview actions are
    // optional. Otherwise a "?" or "&" is chosen as in formatCourseHref before the course and
    // content placeholders are appended.
    if (orig == null)
      return null;
      
    if (orig.indexOf("?") < 0)
    {
      orig = orig + "?";
    }
    else
    {
      orig = orig + "&";
    }

    orig = orig + STR_CONTENT_PARAMS;
    return orig;
  }

  /**
   * @param orig
   * @return cooked link
   */
  public static String formatGroupHref(String orig)
  {
    // Same separator rule as formatCourseHref, but the appended fragment carries both the course
    // and the group placeholders; a null URL is not handled.
    if (orig.indexOf("?") < 0)
    {
      orig = orig + "?";
    }
    else
    {
      orig = orig + "&";
    }
    orig = orig + STR_GRP_LINK_PARAMS;
    return orig;
  }

  public List<ValidationWarning> getWarnings()
  {
    // Returns the live list rather than a copy. It also contains warnings added during install,
    // such as the same-version and no-components notices.
    return _manifestWarnings;
  }

  /**
   * Unzips the WAR for this plugin installation and places it at the proper location
   * 
   * @throws IOException - it is important that this IOException reach the caller.
   */
  private void installWebApp()
    throws IOException
  {
    // Deletes the whole web-app directory and then unzips the entire archive into it, so files
    // from an earlier version do not survive an update. Unzipping reads _zipLocation, so only the
    // File constructor gives an installer that can do this.
    File webAppLoc;
    
    webAppLoc = 
        _pinMgr.getWebAppLocation(_package.getPlugIn(),_vi);
    
    
    FileUtil.delete(webAppLoc);
    WarUtil.unzip(_zipLocation,webAppLoc);
  }

  /**
   * Encapsulates the actual installation process.
   * 
   */
  private class InstallAction implements PrivilegedExceptionAction<Object>
  {

    /**
     * _target is the parsed plug-in that gets persisted. _check is the installed plug-in found by
     * vendor id and handle, or null on a first install.
     */
    private PlugIn _target;
    private PlugIn _check;
    /**
     * Stays true unless a non-corrupt plug-in of the same version is reinstalled. When false, the
     * component transaction persists nothing, and only the web app, web services, schema and
     * reports are refreshed.
     */
    private boolean _isNewerVersion;
    private static final String WEB_INF_DIR_NAME = "WEB-INF";
    private static final String SCHEMA_DIR_NAME = "schema"; 
    private static final String REPORTS_DIR_NAME = "reports";
    
    private InstallAction(PlugIn target, PlugIn check)
    {
      _target = target;
      _check = check;
      _isNewerVersion = true;
    }

    /**
     * Establishes the status of the plug in, then performs the actual install.
     */
    @Override
    public Object run() throws Exception
    {
      // Describes our success state at the END of the transaction.
      PlugIn.Status successfulStatus = null;
      try
      {
        BbPersistenceManager bbpm = BbPersistenceManager.getInstance(_vi);

        PlugInDbPersister pip = (PlugInDbPersister) bbpm.getPersister("PlugInDbPersister");
        // A same-version reinstall over a healthy install keeps the installed id, handle, version,
        // status, deploy type and default-on, so administrator settings survive. A different
        // version, or a CORRUPT install, keeps the target's own status as the final one, has the
        // manager clear the old id for update, and reuses that id so rows are updated in place.
        if (_check != null)
        {
          // An existing corrupt install is treated as a different version.
          boolean isSameVersion = _check.getVersion().compare(_target.getVersion()) == 0;
          if (_check.getStatus() == PlugIn.Status.CORRUPT)
          {
            isSameVersion = false;
          }
          if (isSameVersion)
          {
            _isNewerVersion = false;
            _target.setId(_check.getId());
            _target.setHandle(_check.getHandle());
            _target.setVersion(_check.getVersion());
            successfulStatus = _check.getStatus();
            _target.setDeployType(_check.getDeployType());
            _target.setDefaultOn(_check.getDefaultOn());
          }
          else
          {
            successfulStatus = _target.getStatus();
            _pinMgr.clearForUpdate(_check.getId());
            _target.setId(_check.getId());
          }
        }
        else
        {
          // A first install ends with DEFAULT status.
          successfulStatus = PlugIn.Status.DEFAULT;
        }
        // The final status is never CORRUPT - force it to DEFAULT.
        if (successfulStatus.toString().contentEquals(PlugIn.Status.CORRUPT.toString()))
        {
          successfulStatus = PlugIn.Status.DEFAULT;
        }

        // Mark the plugin as CORRUPT until all installation steps succeed; the intended status is restored at the end.
        _target.setStatus(PlugIn.Status.CORRUPT);
        pip.persist(_target);        
        // Caches are cleared so that readers of the plug-in manager see the CORRUPT record
        // straight away.
        _pinMgr.invalidateCaches();

        // Install/update the web app on disk
        installWebApp();

        if (_wsFilenames != null)
        {
          // The archive was closed after construction, so it is reopened just for the web service
          // copy and closed in finally even when the copy fails.
          _zip = new ZipFile(_zipLocation);
          try
          {
            installWebservice(_wsFilenames);
          }
          finally
          {
            _zip.close();
          }
        }

        File webAppLoc = _pinMgr.getWebAppLocation(_package.getPlugIn(),_vi);

        // Schema updates run before the component transaction, using the schema directories from
        // the freshly unpacked web app.
        updateSchema(webAppLoc);

        ConnectionManager connectionManager = BbDatabase.getInstance(_vi).getConnectionManager();
        connectionManager.performTransaction(new PackageInstallTransaction(pip,bbpm),true);
        
        // Sync with on-disk installed version(s) of this Plug-In
        _pinMgr.reInit();

        // Finally, parse out and update/install report packages
        processReports(webAppLoc);

        // Reset
        _target.setStatus(successfulStatus);
        pip.persist(_target);
        
        _pinMgr.invalidateCaches();

        return null;
      }
      catch (PersistenceException pe)
      {
        // A BadPackageDefException nested in a PersistenceException is unwrapped, so install() can
        // report its manifest message. Other persistence errors are logged and rethrown as they
        // are; non-persistence exceptions pass through without logging.
        Throwable nested = pe.getNestedException();
        if (nested != null && nested instanceof BadPackageDefException)
        {
          throw (BadPackageDefException) nested;
        }
        
        LogServiceFactory.getInstance().logError("Error persisting plug in",pe);
        throw pe;
      }
    }

    private void processReports(File webAppLoc) throws ImportValidationException
    {
      // WEB-INF/reports is used when it exists; otherwise the reports directory at the web-app
      // root. For example, a report named r.zip is looked up first as WEB-INF/reports/r.zip.
      File webinfDir = new File(webAppLoc, WEB_INF_DIR_NAME);
      File reportsLoc = new File(webinfDir, REPORTS_DIR_NAME);
      //Reports are possible under the plugin root directory as well as under WEB-INF/reports
      if(!reportsLoc.exists())
        reportsLoc = new File(webAppLoc, REPORTS_DIR_NAME);
      for (String report : _package.getReportPackageFileNames())
      {
        File reportLoc = new File(reportsLoc, report);
        ReportDefinitionPackageImporter importer = new ReportDefinitionPackageImporter(
            reportLoc);
        importer.setPluginId(_target.getId());
        importer.execute();
      }
    }

    private void updateSchema(File webAppLoc) throws SQLException,
        InstantiationException, IllegalAccessException, ClassNotFoundException,
        ParserConfigurationException, SAXException, IOException,
        InitializationException
    {
      // WEB-INF/schema is used when it exists; otherwise the schema directory at the web-app root.
      // All listed directories go to one updater, and nothing runs when the package declared none.
      File webinfDir = new File(webAppLoc, WEB_INF_DIR_NAME);
      File schemaBaseDirLoc = new File(webinfDir, SCHEMA_DIR_NAME);
      //Schema is possible under the plugin root directory as well as under WEB-INF/schema
      if(!schemaBaseDirLoc.exists())
        schemaBaseDirLoc = new File(webAppLoc, SCHEMA_DIR_NAME);
      List<File> schemaDirs = new ArrayList<File>();
      for (String schemaDir : _package.getSchemaDirNames())
      {
        File schemaDirLoc = new File(schemaBaseDirLoc, schemaDir);
        schemaDirs.add(schemaDirLoc);
      }
      if (schemaDirs.size() > 0)
      {
        DbSchemaUpdater viUpdater = DbSchemaUpdaterFactory.getInstance(schemaDirs);
        viUpdater.setLogger(new PlugInLoggerImpl());
        viUpdater.update();
      }
    }

    /**
     * Persists every parsed component on the one connection the connection manager supplies. Any
     * exception is wrapped in a PersistenceException that InstallAction.run unwraps or logs.
     */
    private class PackageInstallTransaction extends DatabaseTransaction
    {
      private final PlugInDbPersister _pip;
      private final BbPersistenceManager _bbpm;

      public PackageInstallTransaction(PlugInDbPersister pip, BbPersistenceManager bbpm)
      {
        super("PackageInstallTransaction");
        _pip = pip;
        _bbpm = bbpm;
      }

      @Override
      public void run(Connection conn) throws PersistenceException
      {
        try
        {
          // Only a new or changed version persists components. The target is persisted first on
          // this connection, so the component methods below can attach _target's id.
          if (_isNewerVersion)
          {
            _pip.persist(_target, conn);
            boolean hasComponents = false;
            // The |= operator does not short-circuit, so every update method runs even after an
            // earlier one reported components. The warning is added only when the package defined
            // none at all.
            hasComponents |= updateEntitlements(conn);
            hasComponents |= updateContentHandlers(conn);
            hasComponents |= updateScoreProviders();
            hasComponents |= updateNavApps(conn);
            hasComponents |= updateNavItems(conn);
            hasComponents |= updateModuleTypes(conn);
            hasComponents |= updateChannels(conn);
            hasComponents |= updateModules(conn);
            if (!hasComponents)
            {
              String warning = _bundle.getString("plugin.warning.no.components");
              _manifestWarnings.add(new ValidationWarning(warning, ""));
            }
          }
        }
        catch (Exception e)
        {
          throw new PersistenceException("Error persisting plugin", e);
        }

      }

      /**
       * When updating, a handler whose handle the manager already knows takes that handler's id,
       * so persisting it updates the existing row instead of inserting a second one with the same
       * handle.
       */
      private boolean updateContentHandlers(Connection conn)
        throws PersistenceException, ValidationException
      {
        boolean hasComponents = false;
        ContentHandlerDbPersister chp = (ContentHandlerDbPersister) _bbpm.getPersister("ContentHandlerDbPersister");

        for (ContentHandler ch : _package.getContentHandlers())
        {
          hasComponents = true;
          if (_check != null)
          {
            ContentHandler oldHandler = _pinMgr.getContentHandler(ch.getHandle());
            if(oldHandler!= null)
            {
              ch.setId(oldHandler.getId());
            }
          }

          ch.setPlugInId(_target.getId());
          chp.persist(ch, conn);
        }
        
        return hasComponents;
      }

      /**
       * Score providers are stored through ScoreProviderDAO, which is not given the transaction's
       * connection.
       */
      private boolean updateScoreProviders()
      {
        boolean hasComponents = false;
        final ScoreProviderDAO scoreProviderDAO = ScoreProviderDAO.get();
        for (final ScoreProvider scoreProvider : _package.getScoreProviders())
        {
          hasComponents = true;
          scoreProvider.setPluginId(_target.getId());
          scoreProviderDAO.persist(scoreProvider);
        }
        return hasComponents;
      }

      /**
       * Each application gets the target's id and is persisted on the transaction connection.
       */
      private boolean updateNavApps(Connection conn) throws ValidationException,
          PersistenceException
      {
        boolean hasComponents = false;
        NavigationApplicationDbPersister appPersister = 
            (NavigationApplicationDbPersister)_bbpm.getPersister("NavigationApplicationDbPersister"); 
        
        for (NavigationApplication app : _package.getApplications())
        {
          hasComponents = true;
          app.setPlugInId(_target.getId());
          appPersister.persist(app, conn);
        }
        return hasComponents;
      }

      private boolean updateNavItems(Connection conn) throws ValidationException,
          PersistenceException
      {
        boolean hasComponents = false;
        NavigationItemDbPersister navPersister = 
            (NavigationItemDbPersister)_bbpm.getPersister("NavigationItemDbPersister");
        
        // Navigation items are persisted as parsed; they are tied to the plug-in through the
        // application key set when they were read.
        for (NavigationItem ni : _package.getNavigationLinks())
        {
          hasComponents = true;
          navPersister.persist(ni, conn);
        }
        
        return hasComponents;
      }
      
      
      /**
       * Drops this plug-in's stored entitlements that no longer appear in the package, using the
       * list's contains. Then it creates each entitlement whose uid does not exist yet and grants
       * it to every course role and system role that holds its template entitlement. An
       * entitlement whose uid already exists is left untouched, including its role grants.
       */
      private boolean updateEntitlements(Connection conn) throws ValidationException,
          PersistenceException
      {
        boolean hasComponents = false;        
        
        EntitlementDbLoader entitlementLoader = EntitlementDbLoader.Default.getInstance();
        EntitlementDbPersister entitlementPersister = EntitlementDbPersister.Default.getInstance();
        
        CourseRoleEntitlementDbLoader ceLoader = CourseRoleEntitlementDbLoader.Default.getInstance();
        CourseRoleEntitlementDbPersister cePersister = CourseRoleEntitlementDbPersister.Default.getInstance();

        SystemRoleEntitlementDbLoader seLoader = SystemRoleEntitlementDbLoader.Default.getInstance();
        SystemRoleEntitlementDbPersister sePersister = SystemRoleEntitlementDbPersister.Default.getInstance();        
        
        List<Entitlement> packageEntitlements = _package.getEntitlements();
        Entitlements preExistingEntitlements = entitlementLoader.loadByPlugInId(_target.getId());

        // Remove any entitlements that no longer exist.
        Iterator<Entitlement> entitlementsItr = preExistingEntitlements.iterator();
        while (entitlementsItr.hasNext())
        {
          Entitlement e = entitlementsItr.next();
          if ( !packageEntitlements.contains(e) )
          {
            entitlementPersister.deleteById(e.getId() ,conn);  
          }          
        }
        
        // Add any new entitlements based on any templates given.
        for (Entitlement e : packageEntitlements)
        {
          hasComponents = true;
          
          Entitlement preExistingEntitlement = entitlementLoader.loadByEntitlementUid(e.getEntitlementUid());
          
          if( preExistingEntitlement == null )
          {
            // This is a new Entitlement.  Create the entitlement, then add role associations based on template.
            e.setPlugInId(_target.getId());
            entitlementPersister.persist(e,conn);
            
            
            // Grant roles that the template has access to.
            String template = _package.getEntitlementTemplate(e.getEntitlementUid());
            if ( StringUtil.notEmpty(template) )
            {
              // Course roles holding the template entitlement also receive the new one
              List<RoleEntitlement> courseRoles = ceLoader.loadByEntitlementId(template,conn);
              for ( RoleEntitlement oldRoleEnt : courseRoles )
              {
                RoleEntitlement newRoleEnt = new RoleEntitlement(e.getEntitlementUid());
                newRoleEnt.setRoleIdentifier(oldRoleEnt.getRoleIdentifier());
                cePersister.persist(newRoleEnt,conn);
              }
              
              // System roles holding the template entitlement also receive the new one
              List<RoleEntitlement> sysRoles = seLoader.loadByEntitlementId(template,conn);
              for (RoleEntitlement oldRoleEnt : sysRoles )
              {
                RoleEntitlement newRoleEnt = new RoleEntitlement(e.getEntitlementUid());
                newRoleEnt.setRoleIdentifier(oldRoleEnt.getRoleIdentifier());
                sePersister.persist(newRoleEnt,conn);
              }
            }
          }
        }
        
        return hasComponents;

      }

      private boolean updateModuleTypes( Connection conn )
          throws KeyNotFoundException, PersistenceException, ValidationException
      {
        boolean hasModuleTypes = false;
        ModuleTypeDbPersister mtp = ModuleTypeDbPersister.Default.getInstance();
        List<ModuleType> oldModuleTypes = null;
        
        // On an update, stored module types of the old plug-in whose ext-ref is missing from the
        // package are deleted before the package's types are persisted.
        if (null != _check)
        {
          ModuleTypeDbLoader mtl = ModuleTypeDbLoader.Default.getInstance();
          oldModuleTypes = mtl.loadByPluginId(_check.getId(), conn);
          
          for (ModuleType oldModuleType: oldModuleTypes)
          {
            if (!moduleTypeContains(oldModuleType))
            {
              mtp.deleteById(oldModuleType.getId(),conn);
            }
          }
        }
        for( ModuleType type : _package.getModuleTypes() )
        {
          hasModuleTypes = true;
          type.setPlugInId( _target.getId() );
          // A package type that matches an old one by ext-ref takes the old id, so persist updates
          // that row; unmatched types are inserted.
          updateModuleTypeId(oldModuleTypes, type);
          mtp.persist( type, conn );
        }

        return hasModuleTypes;
      }
      
      
      /**
       * returns true if moduleType object is exist in _package module types
       * @param moduleType
       * @return true if moduleType object is exist in _package module types
       */
      private boolean moduleTypeContains(ModuleType moduleType)
      {
        // Matches by ext-ref only; the other module type fields are not compared.
        for(ModuleType m : _package.getModuleTypes())
        {
          boolean contains = m.getExtRef().equals(moduleType.getExtRef());
          
          if(contains)
            return true;
        }
        
        return false;
      }
      
      private void updateModuleTypeId( List<ModuleType> oldModuleTypes, ModuleType mt )
      {
        // If several old types share the ext-ref, the last one in the list supplies the id.
        if(null != oldModuleTypes)
        {
          for(ModuleType oldMt: oldModuleTypes)
          {
            if(oldMt.getExtRef().equals(mt.getExtRef()))
            {
              mt.setId(oldMt.getId());
            }
          }
        }
      }

      /**
       * A channel is persisted only when loading it by ext-ref throws. An existing channel is
       * neither updated nor moved to this plug-in, but it still counts as a component.
       */
      private boolean updateChannels(Connection conn)
      throws ValidationException, PersistenceException
      {
        boolean hasComponents = false;
        ChannelDbLoader channelLoader = ChannelDbLoader.Default.getInstance();
        ChannelDbPersister channelPersister = (ChannelDbPersister) _bbpm.getPersister("ChannelDbPersister");

        for (Channel channel : _package.getChannels())
        {
          hasComponents = true;

          try
          {
            channelLoader.heavyLoadByExtRef(channel.getExtRef());
          }
          catch(Exception chLoadExc)
          {
            // channel not found, so persist it
            channel.setPlugInId(_target.getId());
            channelPersister.persist(channel, conn);
          }
        }

        return hasComponents;
      }

      private boolean updateModules( Connection conn )
          throws KeyNotFoundException, PersistenceException, ValidationException
      {
        boolean hasModules = false;
        List<Module> oldModules = null;
        // On an update, the old plug-in's modules whose ext-ref is missing from the package are
        // deleted. The delete call is not given the transaction's connection.
        if (null != _check)
        {
          oldModules = ModuleDbLoader.Default.getInstance().loadHeavyByPluginId(_check.getId(), conn);
          ModuleDbPersister mp = ModuleDbPersister.Default.getInstance();
          for(Module oldModule:oldModules)
          {
            if(!moduleContains(oldModule))
            {
              mp.deleteById(oldModule.getId());
            }
          }
        }
        ModuleModuleGroupDbPersister modModGroupPersister = ModuleModuleGroupDbPersister.Default.getInstance();
        ModuleModuleGroupDbLoader modMOdGroupLoader = ModuleModuleGroupDbLoader.Default.getInstance();
        for (Module module : _package.getModules())
        {
          hasModules = true;
          module.setPlugInId(_target.getId());
          // Matching old modules give their id and stored portal extra info, so an update keeps
          // the stored extra info instead of the manifest's ExtraInfo.
          updateModuleId(oldModules, module);
          
          // Registering through the manager gives the module the id that the module-group links
          // below rely on.
          _pinMgr.registerModule(module, conn);
          
          List<ModuleGroup> moduleGroups = _package.getModuleGroups(module);
          
          for(ModuleGroup mg:moduleGroups)
          {
            boolean isModuleModuleGroupExist = true;
            // A missing link is recognized by a KeyNotFoundException, thrown directly or nested in
            // a PersistenceException. Any other persistence failure aborts the transaction.
            try
            {
              modMOdGroupLoader.loadByModuleIdAndModuleGroupId(module.getId(), mg.getId());
            }
            catch(KeyNotFoundException knfe)
            {
              isModuleModuleGroupExist = false;
            }
            catch(PersistenceException pe)
            {
              if (pe.getNestedException() instanceof KeyNotFoundException)
              {
                isModuleModuleGroupExist = false;
              }
              else
              {
                throw pe;
              }
            }
            
            // A link is created only when none exists, so reinstalling does not duplicate
            // module-to-group associations.
            if(!isModuleModuleGroupExist)
            {
              ModuleModuleGroup mmg = new ModuleModuleGroup();
              mmg.setModuleId(module.getId());
              mmg.setModuleGroupId(mg.getId());
              modModGroupPersister.persist(mmg, conn);
            }
          }
        }

        return hasModules;
      }
      
      /**
       * returns true if module object is exist in _package modules
       * @param module
       * @return true if module object is exist in _package modules
       */
      private boolean moduleContains(Module module)
      {
        // Matches by ext-ref, the same key updateModuleId uses to carry over ids.
        for(Module m :_package.getModules())
        {      
          boolean contains = m.getExtRef().equals(module.getExtRef());
          
          if(contains)
            return true;
        }
        
        return false;
      }
      
      private void updateModuleId( List<Module> oldModules, Module m )
      {
        // Carries the old id and portal extra info across. When ext-refs repeat, the last match
        // wins.
        if(null != oldModules)
        {
          for(Module oldM: oldModules)
          {
            if(oldM.getExtRef().equals(m.getExtRef()))
            {
              m.setId(oldM.getId());
              m.setPortalExtraInfo(oldM.getPortalExtraInfo());
            }
          }
        }
      }
    }
  }

  /**
   * Returns true if webservices are included in the package.
   * @return given choice
   */
  public boolean isWebservicesIncluded ()
  {
    // True only when the manifest's webservice element listed at least one filename.
    return _webservicesIncluded;
  }
  
  /**
   * Whether the manifest is unsigned or not
   * @return true if unsigned
   */
  public boolean isUnsigned()
  {
    // Unsigned means Install mode without a verified signature; ReadOnly mode is never unsigned.
    // For example, new PackageInstaller(plugInManager) runs in Install mode with _isSigned still
    // false and so counts as unsigned.
    return InstallerMode.Install.equals(_mode) && !_isSigned;
  }
}
