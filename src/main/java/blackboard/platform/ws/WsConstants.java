package blackboard.platform.ws;

/**
 * Each WSFW value equals its constant name and serves as a resource key for an error message.
 */
public class WsConstants {


    // login type constants
    public static final String LOGIN_TYPE_USER = "U";
    /**
     * Login types are single-letter codes: "U" for user, "T" for tool.
     */
    public static final String LOGIN_TYPE_TOOL = "T";

    // list of resource keys for all possible error messages
    public final static String WSFW000 = "WSFW000"; // global properties file can not be read or was not found
    public final static String WSFW001 = "WSFW001"; // this web service is disabled
    public final static String WSFW002 = "WSFW002"; // client ip address is not authorized - denied
    public final static String WSFW003 = "WSFW003"; // client timestamp difference exceeds the allowed value
    public final static String WSFW004 = "WSFW004"; // no client defined for given vendor and program id
    public final static String WSFW005 = "WSFW005"; // client is not approved
    public final static String WSFW006 = "WSFW006"; // client has already registered
    public final static String WSFW007 = "WSFW007"; // client with given vendor and program id has already been registered
    public final static String WSFW008 = "WSFW008"; // this web service is disabled
    public final static String WSFW009 = "WSFW009"; // unknown tool
    public final static String WSFW010 = "WSFW010"; // no information found for given tool
    public final static String WSFW011 = "WSFW011"; // ws account disabled/ this tool is not authorized for this web service
    public final static String WSFW012 = "WSFW012"; // call to getPerson service cannot find matching user
    public final static String WSFW013 = "WSFW013";
    public final static String WSFW014 = "WSFW014"; //  no authentication parameters received

    //Operations currently allowed
    public final static String CREATE_OPERATION = "create";
    /**
     * Operation names are lowercase strings; compare them exactly.
     */
    public final static String UPDATE_OPERATION = "update";
    public final static String DELETE_OPERATION = "delete";

}
