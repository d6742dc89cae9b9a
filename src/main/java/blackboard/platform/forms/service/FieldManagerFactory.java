package blackboard.platform.forms.service;

import blackboard.platform.forms.service.impl.FieldManagerImpl;

/**
 * Factory class that constructs an implementation class of <code>FieldManager</code>
 * <br />
 *
 * All of the methods in this class depend on the functionality of no other managers to complete the transaction. They can use the
 * same connection so they don't need to pass one.
 * <br/>
 */
public class FieldManagerFactory
{
    /**
     * Returns an instance of <code>FieldManager</code>
     * <em>Integrator Scope</em>
     */
    public static FieldManager getInstance()
    {        
        // Each call builds a new FieldManagerImpl, so callers should not expect a shared instance
        // or state carried between calls.
        return new FieldManagerImpl();
    }
}
