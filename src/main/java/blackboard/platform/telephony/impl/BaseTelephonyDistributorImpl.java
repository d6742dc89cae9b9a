package blackboard.platform.telephony.impl;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.service.impl.NotificationSettingsHelper;
import blackboard.platform.telephony.ConnectSynchronizationManager;
import blackboard.platform.telephony.ConnectSynchronizationManagerFactory;
import blackboard.platform.telephony.SmsManager;
import blackboard.platform.telephony.SmsManagerFactory;
import blackboard.util.ConnectUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseTelephonyDistributorImpl implements Distributor {
    private static Pattern _invalidPattern = null;
    protected final ConnectSynchronizationManager _syncMgr = ConnectSynchronizationManagerFactory.getInstance();
    private static SmsManager _smsManager;

    private final UserDbLoader _loader;

	public BaseTelephonyDistributorImpl() throws PersistenceException {
    	_loader = UserDbLoader.Default.getInstance();
    }

    
	/**
	 * This modifies the date so that the scheduled time of this send message is within the allowed time
	 * window (if there is one).  If no time band is set then the original date is returned.  If it is 
	 * before the allowed time window then the return value is set to the starting time of the allowed window
	 * for the current day.  If it is past the allowed time window then the return value is set to the starting 
	 * time of the allowed window for the next day.
	 *  
	 * @param date The date we used to compare the time band settings
	 * @return The original value if no time band settings have been set or if it lies within the allowed time window.
	 *         A calculated value equal to the start date/time if before the allowed time window or greater than the
	 *         end time.  
	 */
	Date modifyForTimeRestrictions(Date date) {
        NotificationGeneralSetting setting = NotificationSettingsHelper.getGeneralSetting(NotificationGeneralSetting.AdminAttribute.TIME_BAND_SETTING, 
                NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null );
        // Only the RESTRICTED setting applies the band; any other or null value returns the date
        // untouched.
        if (setting.getAttributeValue() != null && 
        		setting.getAttributeValue().equals(NotificationGeneralSetting.TimebandSettingValue.RESTRICTED.getMappingKey())) {
        	
        	// Grab the hours and minutes from the message date
    		GregorianCalendar calendar = new GregorianCalendar();
    		calendar.setTime(date);
    		int msghrs = calendar.get(Calendar.HOUR_OF_DAY);
    		int msgmins = calendar.get(Calendar.MINUTE);
        	
        	// Time band is restricted so we now must get the starting and ending times
        	NotificationGeneralSetting timebandStart = NotificationSettingsHelper.getGeneralSetting(
        			NotificationGeneralSetting.AdminAttribute.TIME_BAND_START_TIME, NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
        	NotificationGeneralSetting timebandEnd = NotificationSettingsHelper.getGeneralSetting(
        			NotificationGeneralSetting.AdminAttribute.TIME_BAND_END_TIME, NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
        	
        	// If either bound is unset, the restriction is ignored and the date is returned
        	// unchanged.
        	if (timebandStart.getAttributeValue() != null && timebandEnd.getAttributeValue() != null) {
	        	
	        	// Parse hours and minutes
	        	String[] parts = timebandStart.getAttributeValue().split(":");
	        	// Both values must be in "H:mm" form; a value without a colon or with non-numeric
	        	// parts throws an unchecked exception out of this method.
	        	int starthrs = Integer.parseInt(parts[0]);
	        	int startmins = Integer.parseInt(parts[1]);
	        	parts = timebandEnd.getAttributeValue().split(":");
	        	int endhrs = Integer.parseInt(parts[0]);
	        	int endmins = Integer.parseInt(parts[1]);
	        	
	        	/*	Now we have the hours and minutes of the starting time
	        	 *  Compare to the hours and minutes of the message (from start).  If msg hours 
	        	 *	less than start hours return start time from today.  If hours are equal, compare
	        	 *  start minutes to message minutes.  If message minutes less than start minutes then
	        	 *	return start time from today.  
	        	 *	Otherwise one last check... if msg time is past the end time return start time from tomorrow
	        	 */
	        	if (msghrs < starthrs || (msghrs == starthrs && msgmins < startmins)) {
	    			// A message earlier than the band start moves to the start time on the same
	    			// day, so 06:15 with a 08:30 start becomes 08:30 today; seconds and
	    			// milliseconds of the original time are kept.
	    			calendar.set(Calendar.HOUR_OF_DAY, starthrs);
	    			calendar.set(Calendar.MINUTE, startmins);
	    			date = calendar.getTime();
	        	}
	        	else if (msghrs > endhrs || (msghrs == endhrs && msgmins > endmins))
	        	{
					calendar.set(Calendar.HOUR_OF_DAY, starthrs);
					calendar.set(Calendar.MINUTE, startmins);
					// Adding one to DATE lets the calendar roll over month and year ends, so a
					// message at 22:30 on the 31st with a 08:00-20:00 band moves to 08:00 on the
					// 1st of the next month.
					calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)+1);
					date = calendar.getTime();
	        	}
        	}
        }
        
        return date;
	}



    protected SmsManager getSmsManager() {
    	// The manager is cached in a static field shared by every distributor subclass, so the
    	// factory is only asked once while the field stays set.
    	if (null == _smsManager) {
    		_smsManager = SmsManagerFactory.getInstance();
    	}
    	return _smsManager;
    }

	protected abstract String generateMessageBody(NotificationDistributionInfo info, SimpleMessage simpleMessage);    
    
    protected NotificationDistributionInfo formatDates(NotificationDistributionInfo info) {
        // format the dates for this locale        
        BbLocale loc = LocaleManagerFactory.getInstance().getLocale();
        // The locale-formatted strings overwrite the values on the given info object, which is
        // also returned for chaining.
        info.setStartDate(formatDate(info.getItem().getStartDate(), loc));
        info.setEndDate(formatDate(info.getItem().getEndDate(), loc));
        info.setDueDate(formatDate(info.getItem().getDueDate(), loc));

        return info;
    }

    protected abstract String formatDate(Calendar date, BbLocale loc);

    protected String formatOwnerName(NotificationDistributionInfo info, BbLocale.Name nameFormat) {
        BbLocale loc = LocaleManagerFactory.getInstance().getLocale();
        String retVal = info.getOwner();
        // Without an owner user id, or if loading the user fails, the original owner string on the
        // info is returned and left as it was.
        if (info.getItem().getOwnerUserId() != null) {
            try  {
                User owner = _loader.loadById(info.getItem().getOwnerUserId());
                retVal = loc.formatName(owner, nameFormat);
                info.setOwner(retVal);
            } catch (PersistenceException pe) {
                // Just leave the owner unchanged...
            }
        }
        return retVal;

    }

    public String removeInvalidChars(String sMessage) {
        // The pattern is compiled once and shared; every character it matches is replaced by a
        // question mark rather than removed, so message length is preserved.
        if ( _invalidPattern == null ) {
            _invalidPattern = Pattern.compile(ConnectUtils.getInvalidConnectCharacters());
        }
        Matcher matcher = _invalidPattern.matcher(sMessage);
        return matcher.replaceAll("?");
    }
    
    protected static BbResourceBundle getResourceBundle() {
        return BundleManagerFactory.getInstance().getBundle("nautilus_messages");
    }
}
