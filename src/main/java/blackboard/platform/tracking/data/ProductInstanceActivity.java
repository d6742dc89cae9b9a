package blackboard.platform.tracking.data;

/**
 * A summary of a product instance's activity, as the system report lists it.
 */
public class ProductInstanceActivity
{
}
