package blackboard.platform.ws;

import blackboard.base.FormattedText;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.StringUtil;

import java.util.Calendar;

/**
 * Null-tolerant conversions between platform types and the plain values carried in webservice
 * requests and responses.
 */
public class WebserviceHelper
{

    /**
     * @fortify.tainted_data not Null
     * @param id
     * @return the external id string; null if the input id is not valid
     */
    public static String safeIdString(Id id) {
        String idString = null;
        if (Id.isValid(id)) {
            idString = id.toExternalString();
        }
        return idString;
    }

    /**
     * @param c
     * @return the time in seconds of whatever the calendar is set to; 0 if the calendar object is null
     */
    public static long safeTime(Calendar c) {
        if (c == null)
            return 0;

        // Integer division truncates toward zero, so 1999 ms gives 1 and -1500 ms gives -1.
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Generates ID from the string; return Id.UNSET_ID if input is null or unable to generate id
     */
    public static Id safeId(DataType dt, String sid)
    {
        // defaults to unset id
        if (StringUtil.isEmpty(sid) || dt == null) {
            return Id.UNSET_ID;
        }
        try {
            // Only PersistenceException becomes UNSET_ID; unchecked exceptions from generateId
            // still propagate.
            return Id.generateId(dt, sid);
        } catch (PersistenceException e) {
            return Id.UNSET_ID;
        }
    }

    /**
     * @param seconds; seconds long date
     * @return Calendar object corresp. to the input date from unix epoch; or null if the input date <= 0
     */
    public static Calendar safeCalendar(long seconds) {
        // Zero and negative seconds both mean "no date" here; use safeAnyCalendar when the epoch
        // or earlier instants are real values.
        if (seconds > 0) {
            Calendar startDate = Calendar.getInstance();
            // 1700000000 s becomes 1700000000000 ms. The product wraps for seconds above
            // Long.MAX_VALUE / 1000.
            startDate.setTimeInMillis(seconds * 1000);
            return startDate;
        } else {
            return null;
        }
    }
    /**
     * @param seconds; seconds long date
     * @return Calendar object corresp. to the input date from unix epoch; this method can accept <=0 dates
     */
    public static Calendar safeAnyCalendar(long seconds) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(seconds * 1000);
        return startDate;
    }

    /*
     * @return formattedtext object with text and the given (or default) type; null if text is null
     */
    public static FormattedText safeFormattedText(String text, String textType) {
        // Empty text is still wrapped; only null text yields null.
        if (text != null) {
            FormattedText.Type type = FormattedText.Type.DEFAULT;
            try {
                // A null or empty textType keeps DEFAULT, and an unrecognised name falls back to
                // DEFAULT through the catch.
                if (StringUtil.notEmpty(textType))
                    type = FormattedText.Type.fromFieldName(textType);
            } catch (IllegalArgumentException iae) {
                // just use the default type if the textType cannot be converted to a
                // formattextText.Type enumeration
                //
            }
            return new FormattedText(text, type);
        }
        return null;
    }
}
