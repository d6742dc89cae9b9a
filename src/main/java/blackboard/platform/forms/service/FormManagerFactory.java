package blackboard.platform.forms.service;

import blackboard.platform.forms.service.impl.FormManagerImpl;

/**
 * Factory class that constructs an implementation class of <code>FormManager</code>
 * <br/>
 *
 * All of the methods in this class depend on the functionality of no other managers to complete the transaction. They can use the
 * same connection so they don't need to pass one.
 * <br/>
 */
public class FormManagerFactory
{
    /**
     * Returns an instance of <code>FormManager</code>
     * <em>Integrator Scope</em>
     */
    public static FormManager getInstance()
    {
        // Builds a new FormManagerImpl on each call; the same class also backs
        // TransactionFormManagerFactory, so one implementation serves both the self-managed and
        // the caller-connection contracts.
        return new FormManagerImpl();
        
    }
}
