/*
 * Public-field holder describing one operation: its name, authentication requirement and required
 * entitlements.
 */
package blackboard.platform.ws;

public class OperationIdentifier
{
    public String name;
    public boolean requiresAuthentication;
    public String requiredEntitlements[];
}
