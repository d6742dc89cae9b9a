package blackboard.platform.query;

/**
 * A <code>Reference</code> for a given column name.
 * 
 */
public class Reference
{
    /** Instance variables */
    private final String _alias;
    private final String _name;
    
    /** Constructor */
    public Reference(String name)
    {
        this(null, name);
    }
    
    /**
     * Both fields are final, so a Reference never changes after construction. The alias may be
     * null.
     */
    public Reference(String alias, String name)
    {
        _alias = alias;
        _name = name;
    }
    
    /** Instance methods */
    public String getAlias()
    {
        return _alias;
    }
    
    public String getName()
    {
        return _name;
    }
}
