package blackboard.platform.query.impl;

/**
 * <code>DescendingOrder</code> is a simple {@link Order} that
 * ORDERs BY a column in an 'DESC' direction.
 *
 * 
 */
public class DescendingOrder extends SimpleOrder
{
    /** Constructor */
    public DescendingOrder(String alias, String column)
    {
        // "DESC" is the direction keyword passed to SimpleOrder.
        super(alias, column, "DESC");
    }
    
}
