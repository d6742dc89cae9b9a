package blackboard.platform.query.impl;

import blackboard.platform.query.Criterion;

/**
 * A <code>AndJunction</code> is a {@link Criterion} that utilized an
 * 'AND' operator.
 *
 * 
 */
public class AndJunction extends SimpleJunction
{
    public AndJunction()
    {
        // "AND" is the operator SimpleJunction places between members.
        super("AND");
    }
    
    public AndJunction(Criterion... criteria)
    {
        // Starts the junction with the given criteria, joined by AND.
        super("AND", criteria);
    }
}
