package blackboard.platform.tracking.data;

/**
 * An integration of a product instance with another system, as the system report lists it.
 */
public class IntegrationInstance
{
}
