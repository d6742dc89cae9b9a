package blackboard.platform.telephony.impl;

/**
 * Useful constants for Blackboard code related to Connect SMS
 *
 */
public interface ConnectSmsConstants {

    /**
     *  The vendor assigned to Connect Proxy Tool.  
     */
    public static final String CONNECT_PROXY_TOOL_VENDOR = "Blackboard";

    /**
     *  The program assigned to Connect Proxy Tool.  
     */
    public static final String CONNECT_PROXY_TOOL_PROGRAM = "Connect Message Gateway";

    /**
     * The name of the user map code that represents the user mappings this tool manages.
     */
    public static final String CONNECT_USER_MAP_NAME = "ConnectUserMap";
    
    
}
