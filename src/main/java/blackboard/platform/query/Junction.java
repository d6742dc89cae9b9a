package blackboard.platform.query;

/**
 * A <code>Junction</code> is a collection of criteria with an
 * associated SQL operator (AND, OR, etc.)
 *
 * 
 */
public interface Junction extends Criterion
{
    /**
     * Add a criterion to this <code>Junction</code>.
     * 
     * @param criterion The <code>Criterion</code> to add.
     */
    public Junction add(Criterion criterion);
    
    /**
     * Return true if the <code>Junction</code> is empty; false otherwise.
     * 
     * @return boolean.
     */
    public boolean isEmpty();
}
