package blackboard.platform.query;

/**
 * A <code>ListCriterion</code> is a restriction that
 * operators on a list of values.
 *
 * 
 */
public interface ListCriterion extends Criterion
{
    /**
     * Add the value to the list criterion used for matching
     * 
     * @param value The value.
     * 
     * @return The updated <code>ListCriterion</code>.
     */
    public ListCriterion addValue(Object value);
}
