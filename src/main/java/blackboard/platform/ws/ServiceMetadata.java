/*
 * Public-field holder pairing a service's operation list with its LTI version, name and namespace
 * strings.
 */
package blackboard.platform.ws;

import java.util.List;

public class ServiceMetadata
{
    public List<OperationIdentifier> operationsList;
    
    public String ltiVersion;
    public String ltiName;
    public String ltiNamespace;
}
