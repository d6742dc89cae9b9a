package blackboard.platform.query;

/**
 * A <code>CriteriaSource</code> is an object that can provide a <code>Criteria</code>
 * it applies.
 *
 * @see Criteria
 * 
 */
public interface CriteriaSource
{
    /**
     * Return the <code>Criteria</code> associated with this object.
     * 
     * @return A <code>Criteria</code>.
     * 
     * @see Criteria
     */
    public Criteria getCriteria();
}
