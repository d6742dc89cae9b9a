package blackboard.platform.query;

/**
 * A <code>Subquery</code> is a {@link Criterion} that
 * contains another {@link Query}.
 *
 * @see Criteria
 * 
 */
public interface Subquery extends Criterion
{
    
}
