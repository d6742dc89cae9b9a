package blackboard.ls.ews;

import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * NotificationRuleCalculationTask to automatically refresh all rules daily at the configured time.
 *
 */
public class NotificationRuleCalculationTask extends SingletonTimerTask {

    /**
     * Fallback of 03:00 when the configured time is missing or does not parse.
     */
    private static final int EWS_RULES_REFRESH_DEFAULT_HOUR = 3;
    private static final int EWS_RULES_REFRESH_DEFAULT_MINUTE = 0;
    /**
     * "kk" is hour of day from 1 to 24, so "24:00" reads as midnight.
     */
    private static final String EWS_RULES_REFRESH_DATE_FORMAT = "kk:mm";
    private Calendar _lastStartedTime;
    private static final String LOCK_ID = "bb.ews.refresh.all.rules";
    
    /**
     * Construct a new object to refresh all the notification rules.
     */
    public NotificationRuleCalculationTask() {
        super(LOCK_ID);
    }
    
    @Override
    public void execute() throws Exception {
        // Read once and used both for the window check and as the next _lastStartedTime, so both
        // use the same instant.
        Calendar currentTime = Calendar.getInstance();
        
        String ewsScheduledRefreshTime = ConfigurationServiceFactory.getInstance()
                                                                    .getBbProperty("bbconfig.ews.all.rules.refresh.time");
        LogServiceFactory.getInstance()
                         .logInfo("Configured EWS Rules Refresh Time is: " + ewsScheduledRefreshTime);
        final SimpleDateFormat dateFormat = new SimpleDateFormat(EWS_RULES_REFRESH_DATE_FORMAT);
        Calendar tempEwsRefreshTime = Calendar.getInstance();
        Calendar ewsRefreshTime = Calendar.getInstance();
        
        try
        {
            // A null property is read as the text "null", which does not parse, so the
            // ParseException catch applies the default.
            tempEwsRefreshTime.setTime(dateFormat.parse(String.valueOf(ewsScheduledRefreshTime)));
            // Only hour and minute are copied, so the refresh time falls on today's date. A 03:00
            // setting seen at 03:05 runs once, and later calls fall outside the window.
            ewsRefreshTime.set(Calendar.HOUR_OF_DAY, tempEwsRefreshTime.get(Calendar.HOUR_OF_DAY));
            ewsRefreshTime.set(Calendar.MINUTE, tempEwsRefreshTime.get(Calendar.MINUTE));
        }
        catch (ParseException pExp)
        {
            // The log shows the default as "3:0", without padding.
            LogServiceFactory.getInstance().logError("ParseException occured when formatting the Configured EWS Rules Refresh Time: " + 
                             ewsScheduledRefreshTime + ". The expected configured format for EWS Rules Refresh Time should be: " +
                             EWS_RULES_REFRESH_DEFAULT_HOUR + ":" + EWS_RULES_REFRESH_DEFAULT_MINUTE + ". Using the Default EWS " +
                             "Rules Refresh Time instead: " +
                             EWS_RULES_REFRESH_DEFAULT_HOUR + ":" + EWS_RULES_REFRESH_DEFAULT_MINUTE, pExp);
            
            ewsRefreshTime.set(Calendar.HOUR_OF_DAY, EWS_RULES_REFRESH_DEFAULT_HOUR);
            ewsRefreshTime.set(Calendar.MINUTE, EWS_RULES_REFRESH_DEFAULT_MINUTE);
        }
        
        //On the first call to execute, treat the last start as ten minutes before now, so a refresh
        //scheduled within the last ten minutes is still picked up.
        if (_lastStartedTime == null)
        {
            _lastStartedTime = Calendar.getInstance();
            _lastStartedTime.setTime(currentTime.getTime());
            _lastStartedTime.add(Calendar.MINUTE, -10);
        }
        
        try
        {
            //Check if the task is scheduled to run during the eligible window
            //(if the scheduled refresh time was after the last recorded start time &&
            // we have passed the scheduled refresh time since the task was started)
            if (ewsRefreshTime.after(_lastStartedTime) && ewsRefreshTime.before(currentTime))
            {
                NotificationManagerFactory.getInstance().refreshAllRules();
            }
            
            // Skipped when the refresh throws, so the old start stays and the next call can retry
            // the same window.
            _lastStartedTime = currentTime;
        }
        catch (Exception e)
        {
            final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("ews");
            final String failMessage = bundle.getString("ews.refresh.all.rules.results.fail");
            
            LogServiceFactory.getInstance().logError(failMessage, e);
         }
    }
}
