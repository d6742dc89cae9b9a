package blackboard.platform.nautilus.service.impl;

import blackboard.base.InitializationException;
import blackboard.platform.branding.BrandController;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.user.MyPlacesUtil;
import blackboard.portal.data.PortalBranding;
import blackboard.util.FileUtil;
import blackboard.util.ILogger;
import blackboard.util.UrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * This class is a utility class that has a set of utility functions that can be reused throughout the
 * nautilus configuration service logic.
 */
public class NautilusToolbox implements ILogger
{
    /**
     * Falls back to the default log when no "nautilus" log is configured, so the logging helpers
     * always have a target.
     */
    private static Log _log;
    
    static {
        _log = LogServiceFactory.getInstance().getConfiguredLog("nautilus");
        if (_log == null) {
            _log = LogServiceFactory.getInstance().getDefaultLog();
        }
    }
    
    private static Properties _distributorProperties;
    private static HashMap<String, String> _hasherizedProperties = new HashMap<String, String>();
    
    /**
     * utility method to verify that a parameter exists and complains accordingly.
     * 
     * @param condition
     * @param paramName
     * @param description
     */
    public static void assertParam(boolean condition, String paramName,
                                             String description)
    {
        if(!condition) {
            String msg = "Invalid argument: " + paramName
                         + (description != null ? ". " + description : "");
            throw new IllegalArgumentException(msg);
        }
    }

    public static Properties getNautilusProperties() throws InitializationException
    {
        // Loaded once and cached; the check is unsynchronized, so concurrent first calls may each
        // load the file.
        if (_distributorProperties == null) {
            String propertiesRelativePath = "/config/internal/";
            String propertiesFileName = "nautilus-config.properties";
            File distributorPropertiesFile = new File(
                    ConfigurationServiceFactory.getInstance().getBlackboardDir() + propertiesRelativePath,
                    propertiesFileName);
            InputStream propertiesStream;
    
            // A file in the Blackboard config directory takes precedence over the classpath copy
            // at the same relative path.
            if (distributorPropertiesFile.exists()) {
                try {
                    propertiesStream = new FileInputStream(distributorPropertiesFile);
                } catch (FileNotFoundException e) {
                    throw new InitializationException(e.toString(), e);
                }
            } else {
                // Pull the properties file from the classpath
                propertiesStream = NautilusToolbox.class.getResourceAsStream(propertiesRelativePath + propertiesFileName);
                if (null == propertiesStream) {
                    throw new InitializationException("Could not load from nautilus-config.properties classpath");
                }
            }
            _distributorProperties = FileUtil.loadPropertiesFromStream(propertiesStream);

            /**
             * Load custom property values
             */
            File customPropertiesFile = new File(
                    ConfigurationServiceFactory.getInstance().getBlackboardDir() + propertiesRelativePath,
                    propertiesFileName = "nautilus-custom-config.properties");
            // Custom values are added on top of the base properties; the false flag is passed
            // through to FileUtil unchanged.
            FileUtil.addPropertiesFromFile(_distributorProperties, customPropertiesFile, false);
        }
        return _distributorProperties;
    }
    
    /**
     * Throws an IllegalArgumentException if param is null.
     * 
     * @param param
     * @param paramName
     */
    public static void assertNotNull(Object param, String paramName)
    {
        assertParam(param != null, paramName, "Parameter cannot be null");
    }
    
    /**
     * Throws an IllegalArgumentException if collection is empty.
     * 
     * @param collection
     * @param paramName
     */
    public static void assertNotEmpty(Collection<? extends Object> collection, String paramName)
    {
        assertParam(CollectionUtils.isNotEmpty(collection), paramName,
                "Collection must not be empty.");
    }
    
    public static String getAvatarImage(String serverName)
    {
        try {
            PortalBranding pb = BrandController.getInstance().getPortalBranding(serverName, ContextManagerFactory.getInstance().getContext().getUser());
            if (pb.getIconSet() != null && MyPlacesUtil.displayAvatar())
            {
                return MyPlacesUtil.getAvatarImage();
            }
        } catch (Exception e) {
            NautilusToolbox.logError("Could not retrieve avatar image", e);
        }
        return null;
    }
    
    
    public static boolean isNotificationEnabled()
    {
        return InternalNotificationStoreManagerFactory.getInstance().isNotificationsEnabled();
    }
    
    /**
     * Takes a URL, url encodes it and adds it as a parameter value for a call to
     * frameset.jsp.
     * 
     * This call also supplies the frameset.jsp flag that disables promiscuous decodes.
     * 
     * @param url the url to encode
     * @return framed url
     */
    public static String frameUrl(final String url)
    {
        return "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(url) + "&"
            + "disable_promiscuous_decodes" + "=true";
    }
    
    /**
     * Compares two dates, ignoring milliseconds.
     * 
     * @param date1
     * @param date2
     * @return returns true if both the dates are equal otherwise returns false.
     */
    public static boolean compareDates(Calendar date1, Calendar date2)
    {
        // Exactly one null means unequal and both null means equal, so DateUtils.truncate is only
        // ever given non-null values.
        if((date1 == null && date2 != null) || (date1 != null && date2 == null)) {
            return false;
        }
        if(date1 == null && date2 == null) {
            return true;
        }
        return ObjectUtils.equals(DateUtils.truncate(date1, Calendar.SECOND), DateUtils.truncate(date2, Calendar.SECOND));
    }

    /**
     * Format properties into JSON
     * @param prefix the prefix in the properties to process
     * @param valuesAsList are the values a comma separated list?
     * @return JSON object in string format
     */
    public static String enhasherizeProperties(final String prefix, final boolean valuesAsList)
    {
        // Results are cached per prefix for the life of the class, so later property changes are
        // not reflected.
        String supportedEvents = _hasherizedProperties.get(prefix);

        if (null == supportedEvents) {
            try {
                StringBuilder buf = new StringBuilder();
                Properties props = NautilusToolbox.getNautilusProperties();
                String key;
                String value;

                buf.append("{");
                for (Object keyObj : props.keySet()) {
                    key = (String)keyObj;
                    value = props.getProperty(key);
                    if(key.startsWith(prefix)) {
                        // Drops the prefix and the separator after it, then turns dots into "::";
                        // with prefix "view", key "view.blog.entry" becomes "blog::entry".
                        String source = key.substring(prefix.length() + 1).replaceAll("\\.", "::");
                        buf.append("\"").append(source).append("\": ");
                        if (valuesAsList) {
                            buf.append("[");
                            // With the value "a,b" this yields ["a","b"]; the items are neither
                            // trimmed nor escaped.
                            String[] eventList = value.split(",");
                            for (String event : eventList) {
                                buf.append("\"").append(event).append("\",");
                            }
                            /**
                             * Overlay the trailing comma with the list end
                             */
                            buf.replace(buf.length() - 1, buf.length(), "],");
                        } else {
                            buf.append("\"").append(value).append("\",");
                        }
                    }
                }

                /**
                 * Overlay the trailing comma with the object end
                 */
                if(buf.length() > 1) {
                    buf.replace(buf.length() - 1, buf.length(), "}");
                } else { // empty list
                    buf.append("}");
                }
                supportedEvents = buf.toString();
                /**
                 * Cache the result
                 */
                _hasherizedProperties.put(prefix, supportedEvents);
            } catch (InitializationException e) {
                // The cause is not attached, so only the prefix shows in the resulting error.
                throw new RuntimeException("Could not initialize supported events for view [" + prefix
                            + "]. Please check your nautilus-config.properties file.");
            }
        }

        return supportedEvents;
    }

    /**
     * Test if source equals any of a group of strings.
     * @param source string to test
     * @param others possible values
     * @return true if source equals any of others <br/> false otherwise
     */
    public static boolean equalsAny(final String source, final String... others)
    {
        for(String other : others) {
            // Source must be non-null; with no others this returns false.
            if(source.equals(other)) {
                return true;
            }
        }
        return false;
    }

    public static void logInfo(String message)
    {
        log(message, null, LogService.Verbosity.INFORMATION);
    }
    
    public static void logError(String message, Exception e)
    {
        log(message, e, LogService.Verbosity.ERROR);
    }

    public static void logWarning(String message, Exception e)
    {
        log(message, e, LogService.Verbosity.WARNING);
    }
    
    public static void log(String message, Throwable error, LogService.Verbosity verbosity)
    {
        _log.log(message, error, verbosity);
    }

    public static Log getLog()
    {
        return _log;
    }

    @Override
    public void logMsg(String message)
    {
        logInfo(message);
    }

    @Override
    public void logErr(String message, Exception e)
    {
        logError(message, e);
    }
}
