package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationMessenger;
import blackboard.ls.ews.NotificationSystemException;

/**
 * This class will delegate to bb message/email construction and notes the 
 * successful or failed mail transfers
 * 
 */
public abstract class NotificationMessageService
{
    /*
     *  Constructs and sends the message
     */
    public abstract void send( final NotificationMessenger nm );
    
    /**
     * Recipient lists are returned as one joined string for display, for example in a receipt
     * body.
     */
    public abstract String getFailedRecipients(NotificationMessenger nm);
    public abstract String getSuccessfulRecipients(NotificationMessenger nm);

    //Constants
    public static final String NAME_SEPARATOR_RECEIPT_EMAIL = ", ";
    /**
     * Receipt bodies use a plain "\n" line break whatever the platform.
     */
    public static final String NEW_LINE = "\n";
    
    /*
    * Factory method for the message service
    */
    public static NotificationMessageService getInstance( Class<? extends NotificationMessageService> aClass )
    {
        // Reflection needs an accessible no-argument constructor on the subclass. Failures are
        // rethrown as the unchecked NotificationSystemException, so callers are not forced to
        // catch them.
        try
        {
            return aClass.newInstance();
        }
        catch (InstantiationException ie)
        {
            throw new NotificationSystemException( ie.getMessage(), ie);
        }
        catch (IllegalAccessException iae)
        {
            throw new NotificationSystemException( iae.getMessage(), iae);
        }
    }
}
