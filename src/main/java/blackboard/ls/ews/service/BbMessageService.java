/*
 * Message service built through the base-class factory. Its send takes no action, and both
 * recipient summaries return null, so callers that format those summaries get null.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationMessenger;

public class BbMessageService extends NotificationMessageService
{
    @Override
    public void send(final NotificationMessenger nm)
    {
    }

    public static NotificationMessageService getInstance()
    {
        return NotificationMessageService.getInstance(BbMessageService.class);
    }


    @Override
    public String getSuccessfulRecipients(final NotificationMessenger nm)
    {
        return null;
    }

    @Override
    public String getFailedRecipients(final NotificationMessenger nm)
    {
        return null;  
    }
}
