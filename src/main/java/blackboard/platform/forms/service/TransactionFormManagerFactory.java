package blackboard.platform.forms.service;

import blackboard.platform.forms.service.impl.FormManagerImpl;

/**
 * Factory class that constructs an implementation class of <code>TransactionFormManager</code>
 * <br/>
 */
public class TransactionFormManagerFactory
{
    /**
     * Returns an instance of <code>TransactionFormManager</code>
     */
    public static TransactionFormManager getInstance()
    {        
        // Returns FormManagerImpl, the same class FormManagerFactory uses, so under this interface
        // its methods must run on the caller's Connection without beginning or committing a
        // transaction.
        return new FormManagerImpl();
    }
}
