package blackboard.platform.query;

/**
 * A bind index holder for use during a binding operation.
 *
 * 
 */
public class BindIndex
{
    /** Instance variables */
    
    /** The index */
    private int _index = 1;
    
    
    /** Constructor */
    
    /**
     * Construct an <code>BindIndex</code> with an indext value of 1.
     */
    public BindIndex()
    {
        // Defaults to 1 because JDBC numbers PreparedStatement parameters from 1.
        this(1);
    }
    
    /**
     * Construct an <code>BindIndex</code> with an indext value of index.
     * 
     * @param index The current bind index.
     */
    public BindIndex(int index)
    {
        setIndex(index);
    }
    
    
    /** Instance methods */
    
    /**
     * Increment the bind index by 1.
     * 
     * @return The updated index value.
     */
    public int increment()
    {
        return increment(1);
    }
    
    /**
     * Increment the bind index by by step values.
     * 
     * @return The updated index value.
     */
    public int increment(int step)
    {
        // Returns the value after adding, e.g. from 3 increment(2) leaves and returns 5. The step
        // is not checked, so zero or negative steps are accepted.
        return _index += step;
    }
    
    /**
     * Return the current index value.
     * 
     * @return The current index value.
     */
    public int getIndex()
    {
        return _index;
    }
    
    /**
     * Set the current index value.
     * 
     */
    public void setIndex(int index)
    {
        _index = index;
    }
}
