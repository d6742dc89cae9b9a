/*
 * Contract for extension handlers: handlesRequest says whether one applies to a URI, and
 * isAuthorized decides access.
 */
package blackboard.platform.servlet;

public interface ExtensionAuthHandler
{
    static final String EXTENSION_POINT = "blackboard.platform.extensionAuthHandler";
    public boolean handlesRequest(String requestUri);

    public boolean isAuthorized(String requestUri);
    
   
}
