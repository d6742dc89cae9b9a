package blackboard.platform.query.impl;

/**
 * <code>AscendingOrder</code> is a simple {@link Order} that
 * ORDERs BY a column in an 'ASC' direction.
 *
 * 
 */
public class AscendingOrder extends SimpleOrder
{
    /** Constructor */
    public AscendingOrder(String alias, String column)
    {
        // "ASC" is the direction keyword passed to SimpleOrder.
        super(alias, column, "ASC");
    }
    
}
