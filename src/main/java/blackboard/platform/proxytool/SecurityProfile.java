package blackboard.platform.proxytool;

import java.util.Map;

/**
 * Provides methods to authenticate outbound API calls to the tool provider.
 */
public interface SecurityProfile {

    /**
     * @param name of the security scheme
     * @return True if security scheme is supported
     */
    public boolean supportsSecurityScheme(String name);
    
    /**
     * @param parameters
     * @param url
     * @param method
     * @return The signature for the called parameters and url
     */
    public String generateMACAuthenticationToken(Map<String,String> parameters, String url, String method);
    
    /**
     * @param parameters
     * @param url
     * @param method
     * @return The web service authentication token
     */
    public String generateWebserviceAuthenticationToken(Map<String,String> parameters, String url, String method);


}
