/*
 * Holds the values read from one proxy tool descriptor, checks them before they are stored, and
 * exposes them to the loader and to API callers. validate compares each value against length
 * limits asked of fresh WsClient, ProxyTool and ProxyLink instances, and against fixed value sets.
 * Each problem is added to a list that is created on first use and is never cleared, so errors
 * from earlier calls or from addValidationError also make validate return false. setValuesFromDb
 * needs vendorId and programId set first, because it uses them to find the stored tool and copy
 * its id and state flags. The list fields stay null until their first add.
 */
package blackboard.platform.proxytool;

import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.Id;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.proxytool.dao.ProxyLink;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WsClient;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An instance of this class is the basic in-memory representation of a proxy tool that is in the process of being loaded. When a valid descriptor is loaded, the data within the descriptor is stored in an
 * instance of this class, which can be used internally for further processing, or externally via the API.
 */

public class ProxyToolDef
{
    /*
     * The following String values are fields from the Proxy Tool Descriptor.
     */

    // <base-url />
    private String baseUrl;

    // <ssl-base-url /> - same as baseUrl, but to be used for SSL-encrypted request
    private String sslBaseUrl;

    // <icon-base-url /> - the base address where the tool presents theme resources
    private String iconBaseUrl;

    // <icon-ssl-base-url /> - the base address where the tool presents theme resources - SSL variant
    private String iconSslBaseUrl;

    // <server-to-server-baseurl>
    private String serverToServerBaseUrl;

    // <bundle />
    private String bundle;

    // <click-through-message />
    private String clickThroughMessage;

    // <our-guid />
    private String ourGuid;

    // <version />
    private String version;

    // lti_version attribute of ::extension element.
    private String ltiVersion;

    // persistent ID of the proxy tool
    private Id pk1;

    // this value represents the internal, persistent ID for the 'ws_client' Blackboard object required by web-service authentication
    private Id wsClientPk1;

    // vendor ID (part of <web-service-client></web-service-client>)
    private String vendorId;

    // program ID (part of <web-service-client></web-service-client>)
    private String programId;

    // <description>
    private String description;

    // when reregistering tool, these settings should not be changed...
    private boolean active;

    /**
     * Like active, this is overwritten from the stored tool by setValuesFromDb when a matching
     * record exists.
     */
    private boolean available;

    /**
     * Also copied from the stored tool by setValuesFromDb; the descriptor setters leave it alone.
     */
    private boolean ssl_ind;

    /**
     * Filled only by addRequiredWebservice, which skips names already present; stays null until
     * the first add.
     */
    private List<String> requiredWebservices;

    /**
     * Filled by addRequiredToolEntitlement, which keeps duplicates; stays null until the first
     * add.
     */
    private List<String> requiredToolEntitlements;

    /**
     * Filled by addRequiredTicketEntitlement, which keeps duplicates; stays null until the first
     * add.
     */
    private List<String> requiredTicketEntitlements;

    // <handler>
    private Hashtable<String, String> httpActions;

    // <application>
    private List<NavigationApplication> applications;

    // <navigation-link> when processed immediately before inserting into DB
    private List<NavigationItem> navigationLinks;

    // <navigation-link> as loaded from DB
    private List<ProxyLink> proxyNavigationLinks;

    // <content-handler>
    private List<ContentHandler> contentHandlers;

    // the raw text of the XML descriptor
    private String descriptor;

    /**
     * Replaced as a whole by setWebserviceStatus, which stores the list it is given.
     */
    private List<WebserviceAvailability> webserviceAvailability;

    // initially set to false. However, if click-through is found, it turns true
    private boolean clickThroughRequired;

    // default ability to place in Course Organization
    private boolean courseOrgDefaultAvail;

    // vendor url
    private String vendorUrl;

    // contact info
    private String contactInformation;

    /**
     * Null means the descriptor gave none; getDigestAlgorithm then reports MD5, and validate
     * accepts only "MD5" or "SHA-1".
     */
    private String digestAlgorithm;

    /**
     * validate rejects a descriptor that sets this and outboundWebserviceSecurity together, and
     * accepts only one value here.
     */
    private String outboundMessageSecurity;

    /**
     * Mutually exclusive with outboundMessageSecurity; validate accepts only one value here.
     */
    private String outboundWebserviceSecurity;

    /*
     * Various fields used for validation
     */

    private List<String> validationErrors;

    /**
     * Checks if the http-action type is one of the available values
     */
    private boolean validHttpActionType(String type) {
        // The match is exact and case-sensitive, so "Ping" or " ping" fails. The argument must not
        // be null, because equals is called on it; validate passes Hashtable keys, which are never
        // null.
        if (type.equals("remove"))
            return true;
        if (type.equals("config"))
            return true;
        if (type.equals("state-change"))
            return true;
        if (type.equals("reregister"))
            return true;
        if (type.equals("ping"))
            return true;
        if (type.equals("course-copied"))
            return true;
        if (type.equals("course-deleted"))
            return true;
        if (type.equals("course-exported"))
            return true;
        if (type.equals("course-imported"))
            return true;
        if (type.equals("group-exported"))
            return true;
        if (type.equals("group-imported"))
            return true;
        if (type.equals("group-copied"))
            return true;
        if (type.equals("tool-provision"))
            return true;

        // Any name outside the thirteen listed types.
        return false;
    }

    /**
     * Validates the descriptor values, recording an error for each problem found.
     * 
     * @return true if no validation errors were recorded
     */
    public boolean validate() {
        // The instance is used only to ask for column length limits, not to store anything.
        WsClient tmpWsClient = new WsClient();
        int maxLen = tmpWsClient.getMaxLength("getVendorId");
        // The vendor ID is required. Empty input and input longer than the limit give the same
        // message; for example, with a limit of 32, a 33-character ID is rejected.
        if (StringUtil.isEmpty(vendorId) || vendorId.length() > maxLen) {
            addValidationError("Vendor ID must be between 1 and " + maxLen + " characters");
        }

        // base this off of what web-service descriptor specifies
        maxLen = tmpWsClient.getMaxLength("getProgramId");
        // The program ID is required in the same way and is checked against its own limit.
        if (StringUtil.isEmpty(programId) || programId.length() > maxLen) {
            addValidationError("Program ID must be between 1 and " + maxLen + " characters");
        }

        // This instance supplies the length limits for the version, bundle and URL fields below.
        ProxyTool tmpProxyTool = new ProxyTool();
        maxLen = tmpProxyTool.getMaxLength("get_version");
        if (StringUtil.isEmpty(version) || version.length() > maxLen) {
            addValidationError("Version must be between 1 and " + maxLen + " characters");
        }

        maxLen = tmpProxyTool.getMaxLength("getLtiVersion");
        // lti_version is required, like version; a descriptor without the attribute leaves it
        // null, which counts as empty.
        if (StringUtil.isEmpty(ltiVersion) || ltiVersion.length() > maxLen) {
            addValidationError("lti_version must be between 1 and " + maxLen + " characters");
        }

        // If vendorUrl is not empty, checks if it starts with "http", 'http://','https://' i.e.
        // 'file://' will be invalid.
        if (StringUtil.notEmpty(vendorUrl) && !vendorUrl.startsWith("http")) {
            // Only the prefix is tested; the rest of the URL is not parsed.
            addValidationError("Vendor URL is not specified as a fully qualified URL");
        }

        maxLen = tmpProxyTool.getMaxLength("get_bundle");
        // Optional fields such as bundle are checked for length only when non-empty, so a null or
        // empty value passes.
        if (StringUtil.notEmpty(bundle) && bundle.length() > maxLen) {
            addValidationError("Bundle must be <= " + maxLen + " characters");
        }

        maxLen = tmpProxyTool.getMaxLength("get_server_to_server_baseurl");
        if (StringUtil.notEmpty(serverToServerBaseUrl) && serverToServerBaseUrl.length() > maxLen) {
            addValidationError("Server-To-Server BaseUrl must be <= " + maxLen + " characters");
        }

        maxLen = tmpProxyTool.getMaxLength("get_ssl_baseurl");
        if (StringUtil.notEmpty(sslBaseUrl) && sslBaseUrl.length() > maxLen) {
            addValidationError("HTTPS BaseUrl must be <= " + maxLen + " characters");
        }

        // BaseUrl is required
        maxLen = tmpProxyTool.getMaxLength("get_baseurl");
        // Unlike the SSL, server-to-server and icon URLs, the plain base URL is required.
        if (StringUtil.isEmpty(baseUrl) || baseUrl.length() > maxLen) {
            addValidationError("HTTP BaseUrl must be between 1 and " + maxLen + " characters");
        }

        maxLen = tmpProxyTool.getMaxLength("get_icon_baseurl");
        if (StringUtil.notEmpty(iconBaseUrl) && iconBaseUrl.length() > maxLen) {
            addValidationError("Icon HTTP BaseUrl must be <= " + maxLen + " characters");
        }
        maxLen = tmpProxyTool.getMaxLength("get_icon_ssl_baseurl");
        if (StringUtil.notEmpty(iconSslBaseUrl) && iconSslBaseUrl.length() > maxLen) {
            addValidationError("Icon HTTPS BaseUrl must be <= " + maxLen + " characters");
        }

        if (applications != null) {
            for (NavigationApplication app : applications) {
                String appName = app.getApplication();
                maxLen = 64; // 'handle' has a maximum length of 64
                // Application limits are fixed numbers here, 64 for the handle and name and 255
                // for the label, not looked up.
                if (appName.length() > maxLen)
                    addValidationError("Application '" + appName + "' is too long " +
                            "(vendorid+programid must be < " + maxLen + " characters)");

                // One application can add several errors, because each check adds its own message.
                if (!isUsAscii(appName)) {
                    addValidationError("Application '" + appName + "' contains invalid " +
                            "characters (vendor + programid must be us-ascii only)");
                }

                maxLen = 64;
                if (app.getPersistentName().length() > maxLen)
                    addValidationError("Name for '" + appName + "' must be <= " + maxLen + " characters." +
                            " (i.e. Program Id must be < " + maxLen + " characters)");

                maxLen = 255;
                if (app.getPersistentLabel().length() > maxLen)
                    addValidationError("Label for '" + appName + "' must be <= " + maxLen + " characters.");
            }
        }

        // The ProxyLink url column limit is used both for navigation link URLs and for http-action
        // URLs.
        ProxyLink tmpProxyLink = new ProxyLink();
        int urlMaxLen = tmpProxyLink.getMaxLength("get_url");
        // Only links loaded from the database are checked here; entries in navigationLinks are not
        // examined by validate.
        if (proxyNavigationLinks != null) {
            maxLen = urlMaxLen;
            for (ProxyLink pl : proxyNavigationLinks) {
                String url = pl.get_url();
                if (StringUtil.isEmpty(url) || url.length() > maxLen) {
                    addValidationError("Link url of '" + url + "' for '" + pl.get_link_type() + "' (" + pl.get_content_handlers_pk1()
                            + ") must be between 1 and " + maxLen + " characters");
                }
            }
        }

        if (httpActions != null) {
            // Each http-action URL must be non-empty and fit the link url column.
            maxLen = urlMaxLen;
            Iterator<Map.Entry<String, String>> itr = httpActions.entrySet().iterator();

            while (itr.hasNext()) {

                Map.Entry<String, String> entry = itr.next();

                String key = entry.getKey();
                String value = entry.getValue();

                if (StringUtil.isEmpty(value) || value.length() > maxLen) {
                    addValidationError("http-action url for '" + key + "' of '" + value + "' must be between 1 and " + maxLen + " characters");
                }

                // The action name is checked separately from its URL, so one entry can record two
                // errors.
                if (!validHttpActionType(key))
                    addValidationError("Invalid http-action type specified (" + key + ")");
            }
        }

        if (contentHandlers != null) {
            for (ContentHandler ch : contentHandlers) {
                // The handle value cannot start with "resource/x-bb" because that is what Blackboard uses
                // its own content handlers in the system and this prevents developers from
                // conflicting with Blackboard
                String handle = ch.getHandle();
                if (handle.startsWith("resource/x-bb")) {
                    addValidationError("Content handlers that begin with 'resource/x-bb' are reserved for Blackboard-internal content " + "("
                            + ch.getHandle() + " is invalid)");
                }

                // checkUsAscii skips null fields, so handler actions and icons the descriptor
                // leaves out raise no error.
                checkUsAscii(handle, "Content-handler 'handle'");
                checkUsAscii(ch.getHttpActionCpView(), "Content-handler 'cpview'");
                checkUsAscii(ch.getHttpActionCreate(), "Content-handler 'create'");
                checkUsAscii(ch.getHttpActionModify(), "Content-handler 'modify'");
                checkUsAscii(ch.getHttpActionRemove(), "Content-handler 'remove'");
                checkUsAscii(ch.getHttpActionView(), "Content-handler 'view'");
                checkUsAscii(ch.getIconToolbar(), "Content-handler 'toolbar icon'");
                checkUsAscii(ch.getIconList(), "Content-handler 'listitem icon'");
            }
        }

        // check digest algorithm
        if (digestAlgorithm != null) {
            // The comparison is case-sensitive, so "sha-1" or "md5" is rejected.
            if (!("MD5".equals(digestAlgorithm) || "SHA-1".equals(digestAlgorithm))) {
                addValidationError("digest-algorithm must be either MD5 or SHA-1");
            }
        }
 
        // When both are set, each is also checked against its single accepted value below, so this
        // area can record up to three errors.
        if ((outboundMessageSecurity != null) && (outboundWebserviceSecurity != null)) {
            addValidationError("Cannot specify both an outbound-message-security and "
                + "an outbound-webservice-security. Pick one or the other.");
        }
        if (outboundMessageSecurity != null && !outboundMessageSecurity.equals("lti_basic_hash_message_security"))
        {
            addValidationError("outbound-message-security has only one supported value: "
                + "lti_basic_hash_message_security");
        }
        if (outboundWebserviceSecurity != null && !outboundWebserviceSecurity.equals("bb:connect-ws-security")) {
            addValidationError("outbound-webservice-security has only one supported value: "
                + "bb:connect-ws-security");
        }

        // The result reflects every error in the list, including ones added before this call.
        if (validationErrors != null && validationErrors.size() > 0)
            return false;

        return true;
    }

    /**
     * Null means the field was not given and is accepted; only present values are tested.
     */
    private void checkUsAscii(String field, String fieldType) {
        if (field == null)
            return;

        if (!isUsAscii(field)) {
            addValidationError(fieldType + " must be all us-ascii (" + field + ") is invalid");
        }
    }

    private boolean isUsAscii(String value) {
        try {
            if (value == null)
                return true;
            // Encoding to US-ASCII replaces each character it cannot map with '?', so the round
            // trip differs from the input. For example, "café" becomes "caf?", which is not equal,
            // while "cafe" survives unchanged.
            return new String(value.getBytes("US-ASCII")).equals(value);
        }
        catch (UnsupportedEncodingException uee) {
            // this really shouldn't happen
            return true;
        }
    }

    /**
     * Returns null rather than an empty array when there are no errors, so callers must check for
     * null; the array is a snapshot of the list.
     */
    public String[] getValidationErrors() {
        if (validationErrors != null && validationErrors.size() > 0)
            return validationErrors.toArray(new String[validationErrors.size()]);

        return null;
    }

    /**
     * Public so the loader can add its own errors; any error added here makes a later validate
     * call return false.
     */
    public void addValidationError(String error) {
        if (validationErrors == null)
            validationErrors = new ArrayList<String>();

        validationErrors.add(error);
    }

    /*
     * Copies persisted values from the stored ProxyTool, if one exists for this vendor/program
     */

    public void setValuesFromDb() {
        // The client is found by the vendor and program pair; when none exists, nothing in this
        // object changes.
        WsClient cl = WebserviceConfiguration.getClientByName(vendorId, programId);
        if (cl != null) {
            // wsClientPk1 is kept even when no tool is stored for this client yet.
            wsClientPk1 = cl.getId();

            // The manager is obtained through the factory on each call, so the lookup runs through
            // its transactional wrapper.
            ProxyTool pt = ProxyToolManagerFactory.getInstance().loadToolByWsClientId(wsClientPk1);
            if (pt != null) {
                // Persisted identity, GUID, click-through and state flags replace any values set
                // from the descriptor; URLs and other descriptor fields are left as parsed.
                setPk1(pt.getId());
                setOurGuid(pt.get_our_guid());
                setClickThroughMessage(pt.get_click_through_message());
                // This is the only place the private setter is used, so click-through can be set
                // only from the stored tool.
                setClickThroughRequired(pt.get_click_req_ind());
                setActive(pt.get_active_ind());
                setAvailable(pt.get_available_ind());
                setSsl_ind(pt.get_ssl_ind());
                setCourseOrgDefaultAvail(pt.get_course_org_def_avail_ind());
            }
        }
    }

    /*
     * All of the standard GETter/SETter method...
     */

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBundle() {
        return bundle;
    }

    public String getClickThroughMessage() {
        return clickThroughMessage;
    }

    public String getOurGuid() {
        // A GUID is generated on the first read and reused after that. To keep a stored GUID, call
        // setOurGuid or setValuesFromDb before the first call to this getter.
        if (ourGuid == null)
            ourGuid = UuidFactory.createUuid();

        return ourGuid;
    }

    public String getVersion() {
        return version;
    }

    public String getLtiVersion() {
        return ltiVersion;
    }

    public void setLtiVersion(String ltiVersion) {
        this.ltiVersion = ltiVersion;
    }

    public Id getWsClientPk1() {
        return wsClientPk1;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setClickThroughMessage(String clickThroughMessage) {
        this.clickThroughMessage = clickThroughMessage;
    }

    public void setOurGuid(String ourGuid) {
        this.ourGuid = ourGuid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWsClientPk1(Id wsClientPk1) {
        this.wsClientPk1 = wsClientPk1;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        // The ID is stored trimmed, so validation measures the trimmed length; a null argument
        // throws NullPointerException.
        this.vendorId = vendorId.trim();
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        // Trimmed like the vendor ID; a null argument throws NullPointerException.
        this.programId = programId.trim();
    }

    public void addRequiredWebservice(String webservice) {
        if (requiredWebservices == null)
            requiredWebservices = new ArrayList<String>();

        // Adding the same web service twice keeps a single entry.
        if (!requiredWebservices.contains(webservice))
            requiredWebservices.add(webservice);
    }

    public List<String> getRequiredWebservices() {
        return requiredWebservices;
    }

    public void addRequiredToolEntitlement(String entitlement) {
        if (requiredToolEntitlements == null)
            requiredToolEntitlements = new ArrayList<String>();

        // Unlike web services, duplicate entitlements are kept.
        requiredToolEntitlements.add(entitlement);
    }

    public List<String> getRequiredToolEntitlements() {
        return requiredToolEntitlements;
    }

    public void addRequiredTicketEntitlement(String entitlement) {
        if (requiredTicketEntitlements == null)
            requiredTicketEntitlements = new ArrayList<String>();

        requiredTicketEntitlements.add(entitlement);
    }

    public List<String> getRequiredTicketEntitlements() {
        return requiredTicketEntitlements;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Id getPk1() {
        return pk1;
    }

    public String getTextId() {
        // pk1 must be set, for example by setPk1 or setValuesFromDb; otherwise this throws
        // NullPointerException.
        return pk1.toExternalString();
    }

    public void setPk1(Id pk1) {
        this.pk1 = pk1;
    }

    public void addHttpAction(String actionName, String url) {
        if (httpActions == null)
            httpActions = new Hashtable<String, String>();

        // A repeated action name replaces the earlier URL; Hashtable rejects a null name or URL
        // with NullPointerException.
        httpActions.put(actionName, url);
    }

    public Hashtable<String, String> getHttpActions() {
        return httpActions;
    }

    /**
     * Returns the tool's own URL as given in the descriptor, or null when the action is unknown or
     * no actions were added.
     */
    public String getRawHttpActionUrl(String action) {
        if (httpActions == null)
            return null;

        return httpActions.get(action);
    }

    /**
     * Returns a local launcher path in place of the tool's URL. For example, for action "config"
     * the result is "/webapps/blackboard/execute/proxyLauncher?ptId=" followed by pk1's external
     * string and "&linkType=config&contentHandler=0".
     */
    public String getLauncherHttpActionUrl(String action) {
        if (httpActions == null)
            return null;

        String url = httpActions.get(action);
        if (url != null) {

            // Without a persisted id there is nothing to launch, so the result is null even when
            // the action exists.
            if (pk1 == null) {
                url = null;
            }
            else {
                // The content handler is always "0" here, and the action name is inserted as it
                // is, without encoding.
                url = "/webapps/blackboard/execute/proxyLauncher?ptId=" + pk1.toExternalString() + "&linkType=" + action
                        + "&contentHandler=" + "0";
            }
        }

        return url;
    }

    public void addApplication(NavigationApplication app) {
        if (applications == null)
            applications = new ArrayList<NavigationApplication>();

        applications.add(app);
    }

    public List<NavigationApplication> getApplications() {
        return applications;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Private, so outside code can only read this flag; setValuesFromDb is the only caller.
     */
    private void setClickThroughRequired(boolean clickThroughRequired) {
        this.clickThroughRequired = clickThroughRequired;
    }

    public boolean isClickThroughRequired() {
        return clickThroughRequired;
    }

    public void addNavigationLink(NavigationItem item) {
        if (navigationLinks == null)
            navigationLinks = new ArrayList<NavigationItem>();

        navigationLinks.add(item);
    }

    public List<NavigationItem> getNavigationLinks() {
        return navigationLinks;
    }

    public void addProxyNavigationLink(ProxyLink link) {
        if (proxyNavigationLinks == null)
            proxyNavigationLinks = new ArrayList<ProxyLink>();

        proxyNavigationLinks.add(link);
    }

    public List<ProxyLink> getProxyNavigationLinks() {
        return proxyNavigationLinks;
    }

    /**
     * The raw descriptor is kept as given and is not parsed again by this class.
     */
    public void setRawDescriptor(String desc) {
        descriptor = desc;
    }

    public String getRawDescriptor() {
        return descriptor;
    }

    public void addContentHandler(ContentHandler ch) {
        if (contentHandlers == null)
            contentHandlers = new ArrayList<ContentHandler>();

        contentHandlers.add(ch);
    }

    public List<ContentHandler> getContentHandlers() {
        return contentHandlers;
    }

    /**
     * Stores the list it is given, which getWebserviceAvailability returns.
     */
    public void setWebserviceStatus(List<WebserviceAvailability> webserviceAvailability) {
        this.webserviceAvailability = webserviceAvailability;
    }

    public List<WebserviceAvailability> getWebserviceAvailability() {
        return webserviceAvailability;
    }

    public String getSslBaseUrl() {
        return sslBaseUrl;
    }

    public void setSslBaseUrl(String sslBaseUrl) {
        this.sslBaseUrl = sslBaseUrl;
    }

    public boolean isSsl_ind() {
        return ssl_ind;
    }

    public void setSsl_ind(boolean ssl_ind) {
        this.ssl_ind = ssl_ind;
    }

    public boolean isCourseOrgDefaultAvail() {
        return courseOrgDefaultAvail;
    }

    public void setCourseOrgDefaultAvail(boolean courseOrgDefaultAvail) {
        this.courseOrgDefaultAvail = courseOrgDefaultAvail;
    }

    public String getVendorUrl() {
        return vendorUrl;
    }

    public void setVendorUrl(String vendorUrl) {
        this.vendorUrl = vendorUrl;
    }

    public String getContactInformation() {
        return contactInformation;
    }

    public void setContactInformation(String contactInformation) {
        this.contactInformation = contactInformation;
    }

    public String getServerToServerBaseUrl() {
        return serverToServerBaseUrl;
    }

    public void setServerToServerBaseUrl(String serverToServerBaseUrl) {
        this.serverToServerBaseUrl = serverToServerBaseUrl;
    }

    /**
     * Returns true if this tool has content handlers or any course, group, organization or system tool applications.
     * 
     * @return true if the tool requests placement
     */
    public boolean requestsPlacement() {
        // Any content handler is enough for the tool to request placement.
        if (contentHandlers != null && contentHandlers.size() > 0)
            return true;

        if (applications != null) {
            for (NavigationApplication app : applications) {
                // Other applications, which carry none of these four tool flags, do not count as a
                // placement request.
                if (app.isCourseTool() || app.isGroupTool() || app.isOrgTool() || app.isSystemTool()) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getIconBaseUrl() {
        return iconBaseUrl;
    }

    public void setIconBaseUrl(String iconBaseUrl) {
        this.iconBaseUrl = iconBaseUrl;
    }

    public String getIconSslBaseUrl() {
        return iconSslBaseUrl;
    }

    public void setIconSslBaseUrl(String iconSslBaseUrl) {
        this.iconSslBaseUrl = iconSslBaseUrl;
    }

    public String getDigestAlgorithm() {
        // The MD5 default applies only when reading; validate checks the field itself, so an unset
        // algorithm passes.
        if (digestAlgorithm == null) {
            return "MD5";
        }
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public String getOutboundMessageSecurity() {
        return outboundMessageSecurity;
    }

    public void setOutboundMessageSecurity(String outboundMessageSecurity) {
        this.outboundMessageSecurity = outboundMessageSecurity;
    }

    public String getOutboundWebserviceSecurity() {
        return outboundWebserviceSecurity;
    }

    public void setOutboundWebserviceSecurity(String outboundWebserviceSecurity) {
        this.outboundWebserviceSecurity = outboundWebserviceSecurity;
    }
}
