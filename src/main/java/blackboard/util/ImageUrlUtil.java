package blackboard.util;

import blackboard.data.course.Course;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;

public class ImageUrlUtil
{
    private static final String DEFAULT_TITLEBAR = "blackboard_on.gif";
    private static String ICON_SET_STUB = "/images/ci/sets/set";
    
    /**
     * Return the path to the icon set files using the table servicelevel
     * if it is passed. Otherwise just use system.
     * @param serviceLevelType Course.ServiceLevelType of table to use as the guide.
     * @return the path to the icon set files. 
     */
    public static String getIconSetStub(Course.ServiceLevel serviceLevelType)
    {
        // With icon set "01" this yields "/images/ci/sets/set01/".
        return ICON_SET_STUB + getIconSet(serviceLevelType) + "/";
    }
    
    /**
     * Given a NavigationItem, NavigationApplication get the ServiceLevel icon
     * @param ni NavigationItem object
     * @param na NavigationApplication object
     * @param serviceLevelType service level used to choose the icon set
     * @return String path to the icon or an empty string if not found
     */
    public static String getTitlebarIcon(NavigationItem ni, NavigationApplication na, Course.ServiceLevel serviceLevelType)
    {
        String icon = "";
        icon = ni.getSrc();
        if(StringUtil.isEmpty(icon) && (na != null))
        {
            icon = na.getLargeIcon();
        }
        // Site-absolute paths and http or https URLs are returned unchanged. Only relative names
        // get the icon set prefix, and an empty icon stays empty.
        if(StringUtil.notEmpty(icon) && !icon.startsWith("/") && !icon.startsWith("http://") && !icon.startsWith("https://"))
            icon = getIconSetStub(serviceLevelType) + icon;
        return icon;
    }
    
    /**
     * Return the iconset theme applicable for the course,
     * otherwise get global.
     * 
     * @param serviceLevelType type of the course.
     * @return global or servicelevel specific iconset.
     */
    public static String getIconSet(Course.ServiceLevel serviceLevelType)
    {
        String regKey;
        
        // Any level other than FULL or COMMUNITY, including null, uses the system key.
        regKey = "S_icon_themes";
        
        if (serviceLevelType == Course.ServiceLevel.FULL)
            regKey = "F_icon_themes";
        else if (serviceLevelType == Course.ServiceLevel.COMMUNITY)
            regKey = "C_icon_themes";
        
        String strIconSet = "01";
        
        // Any failure to load the entry keeps the default "01".
        try
        {
            strIconSet = SystemRegistryEntryDbLoader.Default.getInstance().loadByKey(regKey).getValue();
        }
        catch(Exception e)
        {
            // safe to gobble up
        }

        // A single character is padded to two, so "3" becomes "03". Longer values are kept as is.
        if (strIconSet.length() == 1)
        {
            strIconSet = "0" + strIconSet;
        }

        return strIconSet;
    }
    
    public static String getTitlebarIcon(String iconName, Course.ServiceLevel serviceLevel)
    {
        // An empty name falls back to the default titlebar image.
        if (StringUtil.isEmpty(iconName))
        {
            iconName = DEFAULT_TITLEBAR;
        }
        
        return getIconSetStub(serviceLevel) + iconName;
    }
    
    public static String getTitlebarIcon(String iconName)
    {
        // assume system and overwrite with System/Full/Communtiy
        Course.ServiceLevel sl = Course.ServiceLevel.SYSTEM;

        // The level stays SYSTEM when there is no context, no course, or the lookup throws.
        try
        {
            Context ctx = ContextManagerFactory.getInstance().getContext();
            
            if (null != ctx)
            {
                Course c = ctx.getCourse();
                
                if (null != c)
                {
                    sl = c.getServiceLevelType();
                }
            }
        }
        catch (Exception e)
        {}
            
        return getTitlebarIcon(iconName , sl);
    }

}
