/*
 * Declares the element and attribute names of the plug-in manifest as string constants, which are
 * implicitly public, static and final because they sit in an interface. Several values repeat
 * under different constants, such as "type", "id", "title", "description" and "ext-ref", so
 * editing one constant leaves its twin unchanged. Because XML names are case-sensitive, any change
 * to a value must match the manifest text exactly.
 */
package blackboard.platform.plugin;

/**
 * This interface contains all the names of the tags, xml elements, and
 * attributes used in the manifest.xml file to define the content of the plug-in.
 */
public interface PackageXmlDef
{

	// top level tag that identifies manifest.xml
	public static final String STR_XML_MANIFEST = "manifest";
	/**
	 * Plain names for the plug-in's identity details, shared by whichever manifest elements carry
	 * them.
	 */
	public static final String STR_XML_PLUGIN = "plugin";
	public static final String STR_XML_VENDOR = "vendor";
	public static final String STR_XML_WEBSERVICE = "webservice";
	public static final String STR_XML_ID = "id";
	public static final String STR_XML_NAME = "name";
	public static final String STR_XML_FILENAME = "filename";
	public static final String STR_XML_HANDLE = "handle";
	public static final String STR_XML_URL = "url";
	public static final String STR_XML_DESCRIPTION = "description";
	public static final String STR_XML_DEFAULT_LOCALE = "default-locale";
	public static final String STR_XML_VERSION = "version";
	public static final String STR_XML_REQUIRES = "requires";
	public static final String STR_XML_BBVERSION = "bbversion";
	/**
	 * Both min and max exist, but PackageDef keeps only a minimum for the content system version
	 * and both a minimum and a maximum desired value for the platform version.
	 */
	public static final String STR_XML_MIN_VERSION = "min";
	public static final String STR_XML_MAX_VERSION = "max";
	public static final String STR_XML_CSVERSION = "csversion";
	/**
	 * The values "fail" and "warn" are lower case, while the MissingRequirementAction constants in
	 * PackageDef are named FAIL and WARN in upper case.
	 */
	public static final String STR_XML_IFMISSING = "ifMissing";
	public static final String STR_XML_FAIL = "fail";
	public static final String STR_XML_WARN = "warn";
	/**
	 * Both values are hyphenated lower case, unlike "ifMissing" above, which is camel case.
	 */
	public static final String STR_XML_WEBAPP_TYPE = "webapp-type";
	public static final String STR_XML_LEGACY_UI = "legacy-ui";
	
	//Config Web Apps
	public static final String VALUE = "value";
	
	// top level http-actions tag
	public static final String STR_XML_HTTP_ACTIONS = "http-actions";
	/**
	 * The same "config" value is used wherever a config element appears.
	 */
	public static final String STR_XML_CONFIG = "config";

	/**
	 * Action names that sit alongside the http-actions section.
	 */
	public static final String STR_XML_REMOVE = "remove";
	public static final String STR_XML_CREATE = "create";
	public static final String STR_XML_MODIFY = "modify";
	public static final String STR_XML_VIEW = "view";
	public static final String STR_XML_CPVIEW = "cpview";
	public static final String STR_XML_CAN_COPY = "can-copy";
	
	// top level content-handlers tag
	public static final String STR_XML_CONTENTHANDLERS = "content-handlers";

	// content-handler tag
	public static final String STR_XML_CONTENTHANDLER = "content-handler";

	// contentHandler icons sub-section
	public static final String STR_XML_ICONS = "icons";
	/**
	 * Child names of the icons element within a content handler.
	 */
	public static final String STR_XML_LISTITEM = "listitem";
	public static final String STR_XML_TOOLBAR = "toolbar";

	//action tag for the content handler
	public static final String STR_XML_ACTIONTYPE = "action-type";
	/**
	 * Content handler action settings; PackageDef collects the parsed handlers in a list that it
	 * prints in toString.
	 */
	public static final String STR_XML_CREATETEXT = "create-text";

	// top level links tag
	public static final String STR_XML_LINKS = "links";

	// link tag
	public static final String STR_XML_LINK = "link";

	// top level types tag
	public static final String STR_XML_TYPES = "types";

	// type tag
	public static final String STR_XML_TYPE = "type";

	/**
	 * PackageDef keys its entitlement-template map by the value read under this entitlement UID
	 * name.
	 */
	public static final String STR_XML_ENITLEMENT_UID = "entitlement-uid";
    public static final String STR_XML_ENITLEMENTS = "entitlements";
    public static final String STR_XML_ENITLEMENT = "entitlement";
	public static final String STR_XML_UID = "uid";

	// attributes common between entitlement and link
	public static final String STR_XML_NAVHANDLE = "navhandle";
	/**
	 * The "attributes common between entitlement and link" comment above covers both this constant
	 * and the one before it.
	 */
	public static final String STR_XML_COMPONENT = "component";

	// top level applications tag
    public static final String STR_XML_APPLICATIONS = "application-defs";

	// application tag
    public static final String STR_XML_APPLICATION = "application";

    // Top-level extension-defs tag
    public static final String STR_XML_EXTENSIONDEFS = "extension-defs";

	/**
	 * Modules read under this section end up in PackageDef's module and module type lists.
	 */
	public static final String STR_XML_MODULEDEFS = "module-defs";
	
	/**
	 * Each report package file name read here is appended to PackageDef's list of report package
	 * file names.
	 */
	public static final String STR_XML_REPORTS = "reports";
	public static final String STR_XML_REPORT_PACKAGE = "report-package";
	public static final String STR_XML_REPORT_PKG_FILE_NAME = "file-name";
	
	/**
	 * Each schema directory name read here is appended to PackageDef's list of schema directory
	 * names.
	 */
	public static final String STR_XML_SCHEMA_DIRS = "schema-dirs";
	public static final String STR_XML_SCHEMA_DIR = "schema-dir";
	public static final String STR_XML_SCHEMA_DIR_NAME = "dir-name";
	
	public static final String STR_XML_PERMISSIONS = "permissions";

	// For use with the 'gradebook2' package.
	public static final String STR_XML_SCOREPROVIDERS = "score-providers";
	public static final String STR_XML_SCOREPROVIDER = "score-provider";
	/**
	 * Score-provider action names; PackageDef keeps the providers in their own list.
	 */
	public static final String STR_XML_GRADEACTION = "grade-action";
	public static final String STR_XML_REVIEWACTION = "review-action";
	
	public static final String STR_XML_MODULE = "module";
	/**
	 * Shares the value "type" with STR_XML_TYPE, so the two constants cannot be told apart by
	 * their text.
	 */
	public static final String MODULE_TYPE = "type";
	public static final String MODULE_TITLE = "title";
	public static final String MODULE_DESCRIPTION = "description";
	public static final String MODULE_DESCRIPTION_FORMAT = "format";
	public static final String MODULE_IS_ADMIN = "isadmin";
	public static final String MODULE_HIDE_TITLE = "hidetitle";
	public static final String MODULE_IS_DELETABLE = "isdeletable";
	public static final String MODULE_IS_USER_ADDABLE = "useraddable";
	public static final String MODULE_IS_AVAILABLE_TO_COURSE = "isavailabletocourse";
	public static final String MODULE_IS_AVAILABLE_TO_ORGANIZATION = "isavailabletoorganization";
	public static final String MODULE_EXTREF = "ext-ref";
	public static final String MODULE_IS_DETACHABLE = "isdetachable";
	public static final String MODULE_SORT_PRIORITY = "sort-priority";
	/**
	 * The only mixed-case value in the module group, so it must be written exactly this way in the
	 * manifest.
	 */
	public static final String MODULE_EXTRA_INFO = "ExtraInfo";

	public static final String MODULE_GROUPS = "module-groups";
	public static final String MODULE_GROUP = "module-group";
	/**
	 * Shares "id" with STR_XML_ID; PackageDef stores each module's groups in a map keyed by that
	 * Module object.
	 */
	public static final String MODULE_GROUP_ID = "id";
	public static final String MODULE_GROUP_ID_EVERYONE = "everyone";

	/**
	 * Parsed channels are added to PackageDef's channel list; the title and ext-ref values repeat
	 * the module ones.
	 */
	public static final String STR_XML_RSSCHANNEL = "rss-channel";
	public static final String RSS_TITLE = "title";
	public static final String RSS_EXTREF = "ext-ref";
	public static final String RSS_UPDATE_FREQUENCY = "update-frequency";
	public static final String RSS_DATA_URL = "data-url";
	public static final String RSS_LINK_URL = "link-url";
	public static final String RSS_IMAGE_URL = "image-url";
}
