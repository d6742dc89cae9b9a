package blackboard.platform.ws;

/**
 * The controller of a deployed web service, held by its PerService. The SOAP engine that hosts
 * the services supplies it.
 */
public interface AxisControlInterface
{
}
