package blackboard.platform.plugin;

import blackboard.data.BbObject;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.PlatformUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Defines a ContentHandler.
 *
 * This defines a "blackboard/platform/plugin/ContentHandler" BbObject type.
 */
public class ContentHandler extends BbObject
{
    /**
     * Data type for ContentHandler objects.
     */
    public static final DataType DATA_TYPE = new DataType(ContentHandler.class);

    /**
     * Resource bundle of languages used for localization purposes.
     */
    public static final String RESOURCE_BUNDLE = "content_handlers";

    /** Collection of Validation Warnings */
    private final Vector<ValidationWarning> _warnings = new Vector<ValidationWarning>();

    /**
     * Constructor. Set default values.
     */
    public ContentHandler()
    {
        // By default every string field is empty except application, which is left null. Available
        // is false, alignable and copy are true, and both ids are unset.
        _bbAttributes.setString(ContentHandlerDef.NAME, "");
        _bbAttributes.setString(ContentHandlerDef.HANDLE, "");
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_CREATE, "");
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_MODIFY, "");
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_REMOVE, "");
        _bbAttributes.setBoolean(ContentHandlerDef.AVAILABLE, Boolean.FALSE);
        _bbAttributes.setBoolean(ContentHandlerDef.ALIGNABLE, Boolean.TRUE);
        _bbAttributes.setBoolean(ContentHandlerDef.CAN_COPY, Boolean.TRUE);
        _bbAttributes.setString(ContentHandlerDef.ICON_LIST, "");
        _bbAttributes.setString(ContentHandlerDef.ICON_TOOLBAR, "");
        _bbAttributes.setId(ContentHandlerDef.PLUGIN_ID, Id.UNSET_ID);
        _bbAttributes.setId(ContentHandlerDef.PROXYTOOL_ID, Id.UNSET_ID);
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_VIEW, "");
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_CPVIEW, "");
        _bbAttributes.setString(ContentHandlerDef.APPLICATION, null);
        // The list starts empty, so getTypes returns non-null until setTypes(null) is called.
        _bbAttributes.setObject(ContentHandlerDef.TYPES, new ArrayList<ContentHandlerType>());
    }

    /**
     * {@inheritDoc}
     *
     * @see blackboard.data.BbObject#getDataType()
     */
    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    /**
     * Obtains the value for name.
     *
     * @return The name.
     */
    public String getPersistentName()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.NAME);
    }


    /**
     * Obtains the display name (with language localized).
     *
     * @return The name.
     */
    public String getName()
    {
        // The stored name is used as a bundle key here, not as display text.
        String key = getPersistentName();

        Id plugInId = getPlugInId();

        // A set plugin id takes precedence, and the proxy tool bundle is consulted only when no
        // plugin id is set.
        if (plugInId != Id.UNSET_ID)
        {
            PlugInManager plgMgr = PlugInManagerFactory.getInstance();

            // A plugin that is not localized falls through to the service bundle below, just like
            // a handler with neither id.
            if (plgMgr.isPlugInLocalized(plugInId))
            {
                // get name from plugin localization
                return LocalizationUtil.getBundleString("common",
                                            key, plugInId);
            }
        }
        else
        {
            Id proxyToolId = getProxyToolId();
            if(proxyToolId != Id.UNSET_ID)
            {
                // let's try the proxy tool bundle first
                String localizedValue = LocalizationUtil.getBundleString(key, proxyToolId);
                // A null result means the proxy tool bundle has no entry for the key, so the
                // service bundle is tried instead.
                if(localizedValue != null)
                {
                    return localizedValue;
                }
            }
        }

        // get name from service localization
        return LocalizationUtil.getServiceBundleString(RESOURCE_BUNDLE, key);
    }


    /**
     * Sets the value for name.
     *
     * @param name The name to set.
     */
    public void setName(String name)
    {
        _bbAttributes.setString(ContentHandlerDef.NAME, name);
    }

    /**
     * Obtains the value for handle.
     *
     * @return The handle.
     */
    public String getHandle()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.HANDLE);
    }

    /**
     * Sets the value for handle.
     *
     * @param handle The handle to set.
     */
    public void setHandle(String handle)
    {
        _bbAttributes.setString(ContentHandlerDef.HANDLE, handle);
    }

    /**
     * Determines whether or not this content handler is an assignment.
     *
     * @return Indicates whether or not this content handler is an assignment.
     */
    public boolean isAssignment()
    {
        // This is an exact, case-sensitive match with the constant on the left, so any handle
        // value, including null, gives false rather than failing.
        return ContentHandlerInfo.Assignment.getHandle().equals(getHandle());
    }

    /**
     * Determines whether or not this content handler is a survey.
     *
     * @return Indicates whether or not this content handler is a survey.
     */
    public boolean isSurvey()
    {
        return ContentHandlerInfo.Survey.getHandle().equals(getHandle());
    }

    /**
     * Determines whether or not this content handler is a test.
     *
     * @return Indicates whether or not this content handler is a test.
     */
    public boolean isTest()
    {
        return ContentHandlerInfo.Test.getHandle().equals(getHandle());
    }

    /**
     * Obtains the value for availability.
     *
     * @return Indicates the availability for this content handler.
     */
    public boolean isAvailable()
    {
        return _bbAttributes.getSafeBoolean(ContentHandlerDef.AVAILABLE);
    }

    /**
     * Sets the value for availability.
     *
     * @param avail The availability to set.
     */
    public void isAvailable(boolean avail)
    {
        // This is the setter despite the is prefix; the no-argument isAvailable is the getter.
        _bbAttributes.setBoolean(ContentHandlerDef.AVAILABLE, avail);
    }

    /**
     * Obtains the value for alignable.
     *
     * @return Indicates if this content handler is alignable.
     */
    public boolean isAlignable()
    {
        return _bbAttributes.getSafeBoolean(ContentHandlerDef.ALIGNABLE);
    }

    /**
     * Sets the value for alignable.
     *
     * @param alignable Indicates if this content handler is alignable.
     */
    public void setAlignable(boolean alignable)
    {
        _bbAttributes.setBoolean(ContentHandlerDef.ALIGNABLE, alignable);
    }

    /**
     * Obtains the value for copyability.
     *
     * @return Indicates the copyability for this content handler.
     */
    public boolean canCopy()
    {
        return _bbAttributes.getSafeBoolean(ContentHandlerDef.CAN_COPY);
    }

    /**
     * Sets the value for copyability.
     *
     * @param canCopy The copyability to set.
     */
    public void canCopy(boolean canCopy)
    {
        // This is the setter; the no-argument canCopy is the getter.
        _bbAttributes.setBoolean(ContentHandlerDef.CAN_COPY, canCopy);
    }

    /**
     * Obtains the value for createActionHandler.
     *
     * @return the createActionHandler
     */
    public String getHttpActionCreate()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.HTTP_ACTION_CREATE);
    }

    /**
     * Sets the value for createActionHandler.
     *
     * @param action the action to set
     */
    public void setHttpActionCreate(String action)
    {
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_CREATE, action);
    }

    /**
     * Obtains the value for modifyActionHandler.
     *
     * @return the modifyActionHandler
     */
    public String getHttpActionModify()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.HTTP_ACTION_MODIFY);
    }

    /**
     * Sets the value for modifyActionHandler.
     *
     * @param action the action to set
     */
    public void setHttpActionModify(String action)
    {
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_MODIFY, action);
    }

    /**
     * Obtains the value for removeActionHandler.
     *
     * @return the removeActionHandler
     */
    public String getHttpActionRemove()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.HTTP_ACTION_REMOVE);
    }

    /**
     * Sets the value for removeActionHandler.
     *
     * @param action the action to set
     */
    public void setHttpActionRemove(String action)
    {
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_REMOVE, action);
    }
    
    /**
     * Obtains the value for ViewActionHandler.
     *
     * @return the ViewActionHandler
     */
    public String getHttpActionView()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.HTTP_ACTION_VIEW);
    }

    /**
     * Sets the value for ViewActionHandler.
     *
     * @param action the action to set
     */
    public void setHttpActionView(String action)
    {
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_VIEW, action);
    }
    
    /**
     * Obtains the value for Content Preview ViewActionHandler.
     *
     * @return the ContentPreview ViewActionHandler
     */
    public String getHttpActionCpView()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.HTTP_ACTION_CPVIEW);
    }

    /**
     * Sets the value for Content Preview ViewActionHandler
     *
     * @param action the action to set
     */
    public void setHttpActionCpView(String action)
    {
        _bbAttributes.setString(ContentHandlerDef.HTTP_ACTION_CPVIEW, action);
    }
    
    /**
     * Obtains the application handle.
     * <p>
     * The application handle of an {@link blackboard.data.navigation.Application} represents what
     * type of behavior will be associated with this content handler.  The value should be one
     * of the application handles represented by the {@link blackboard.data.navigation.Application.Handle}
     * enumeration.
     * @return A String representing the application handle.
     */
    public String getApplication()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.APPLICATION); 
    }
    
    /**
     * Sets the application handle.
     * <p>
     * The application handle of an {@link blackboard.data.navigation.Application} represents what
     * type of behavior will be associated with this content handler.  The value should be one
     * of the application handles represented by the {@link blackboard.data.navigation.Application.Handle}
     * enumeration.
     * @param appHandle A String representing the application handle.
     */
    public void setApplication(String appHandle)
    {
        _bbAttributes.setString(ContentHandlerDef.APPLICATION, appHandle);
    }

    /**
     * Obtains the value for toolbarIcon.
     *
     * @return the toolbarIcon
     */
    public String getIconToolbar()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.ICON_TOOLBAR);
    }

    /**
     * Sets the value for toolbarIcon.
     *
     * @param iconToolbar the iconToolbar to set
     */
    public void setIconToolbar(String iconToolbar)
    {
        _bbAttributes.setString(ContentHandlerDef.ICON_TOOLBAR, iconToolbar);
    }

    /**
     * Obtains the value for list icon.
     *
     * @return the iconList
     */
    public String getIconList()
    {
        return _bbAttributes.getSafeString(ContentHandlerDef.ICON_LIST);
    }

    /**
     * Sets the value for listIcon.
     *
     * @param iconList the iconList to set
     */
    public void setIconList(String iconList)
    {
        _bbAttributes.setString(ContentHandlerDef.ICON_LIST, iconList);
    }

    /**
     * Obtains the value for the plugin id.
     *
     * @return the id of the associated plugin (if available).
     */
    public Id getPlugInId()
    {
        return _bbAttributes.getSafeId(ContentHandlerDef.PLUGIN_ID);
    }

    /**
     * Sets the value for the plugin id.
     *
     * @param id of the associated plugin (if available).
     */
    public void setPlugInId(Id id)
    {
        _bbAttributes.setId(ContentHandlerDef.PLUGIN_ID, id);
    }

    /**
     * Obtains the value for the proxy tool id.
     *
     * @return the id of the associated proxy tool (if available).
     */
    public Id getProxyToolId()
    {
        return _bbAttributes.getSafeId(ContentHandlerDef.PROXYTOOL_ID);
    }

    /**
     * Sets the value for the proxy tool id.
     *
     * @param id of the associated proxy tool (if available).
     */
    public void setProxyToolId(Id id)
    {
        _bbAttributes.setId(ContentHandlerDef.PROXYTOOL_ID, id);
    }
    
    /**
     * Sets the {@link ContentHandlerType} objects associated with this ContentHandler.
     * 
     * @param types A {@link List} of {@link ContentHandlerType} objects.
     */
    public void setTypes(List<ContentHandlerType> types)
    {
        _bbAttributes.setObject(ContentHandlerDef.TYPES, types);
    }
    
    /**
     * Obtains the {@link ContentHandlerType} objects associated with this ContentHandler.
     * 
     * @return A {@link List} of {@link ContentHandlerType} objects.
     */
    public List<ContentHandlerType> getTypes()
    {
        // This is an unchecked cast of whatever setTypes stored, and it returns null after
        // setTypes(null).
        return (List<ContentHandlerType>)_bbAttributes.getObject(ContentHandlerDef.TYPES);
    }

    /**
     * Retrieve a list of validation messages for the current ContentHandler. This method is used
     * when presenting localized replacement methods to blank string fields on the ContentHandler.
     *
     * @return The validation messages (if any). An empty string indicates that there were no messages to
     *         return.
     */
    public String getValidationMessage()
    {
        // This adds one message for each of the seven fields that is empty, joined together, and
        // an empty result means all of them are set. Unlike validate, it checks no lengths, no
        // types and neither view action.
        StringBuilder strMessage = new StringBuilder("");
        // The separator is passed as the second message argument, next to the display name.
        String strLineSep = PlatformUtil.EOL();
        // Passing null always loads the plugin bundle, because there is no earlier bundle to reuse
        // here.
        BbResourceBundle _bundle = getPluginBundle(null);

        // Replacement set
        Object[] argList = new Object[] { getName(), strLineSep };

        // This tests the localized display name, so a stored name whose lookup gives null or empty
        // text is reported even though validate accepts it.
        if (stringIsEmpty(getName()))
            strMessage.append(_bundle.getString("content.message.name", argList));
        if (stringIsEmpty(getHandle()))
            strMessage.append(_bundle.getString("content.message.handle", argList));
        if (stringIsEmpty(getHttpActionCreate()))
            strMessage.append(_bundle.getString("content.message.http.create", argList));
        if (stringIsEmpty(getHttpActionModify()))
            strMessage.append(_bundle.getString("content.message.http.modify", argList));
        if (stringIsEmpty(getHttpActionRemove()))
            strMessage.append(_bundle.getString("content.message.http.remove", argList));
        if (stringIsEmpty(getIconList()))
            strMessage.append(_bundle.getString("content.message.listitem", argList));
        if (stringIsEmpty(getIconToolbar()))
            strMessage.append(_bundle.getString("content.message.toolbar", argList));

        return strMessage.toString();
    }

    /**
     * Retrieve the bundle to use when constructing validation messages.
     *
     * @param bundle The current bundle (should only occur on first pass through this method).
     *
     * @return The appropriate bundle to use.
     */
    private BbResourceBundle getPluginBundle(BbResourceBundle bundle)
    {
        // This lets validate load the plugin bundle on its first failure and hand the same bundle
        // back on later calls.
        if (bundle != null)
        {
            return bundle;
        }
        else
        {
            return BundleManagerFactory.getInstance().getBundle("plugin");
        }
    }

    /**
     * Determines if the data in this instance is valid or not.
     */
    @Override
    public void validate()
    {
        // validate never throws; it only appends to the warnings vector and never clears it, so
        // calling it twice without clearValidationWarnings records every warning twice. The bundle
        // stays null until the first failed check, so a fully valid handler never loads it, and
        // later failures reuse the one already loaded.
        BbResourceBundle bundle = null;

        // String buckets for various items being tested
        String testString;

        // first check that name is set and does not exceed 50 characters
        testString = getPersistentName();
        // Length limits are 1 to 50 for the name, 1 to 65 for the handle, 1 to 512 for each of the
        // three actions and 1 to 255 for each icon, all counted in Java chars. This checks the
        // stored name, not the localized one from getName, and unlike the checks below its message
        // takes no argument.
        if(stringIsEmpty(testString) || testString.length() > 50)
        {
            // add in a warning for the type content
            // set the resource bundle for validation purposes (for localized text)
            bundle = getPluginBundle(bundle);

            _warnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                                bundle.getString("content.warning.handle.name")));
        }

        // next check that handle is set and does not exceed 65 characters
        testString = getHandle();
        if(stringIsEmpty(testString) || testString.length() > 65)
        {
            bundle = getPluginBundle(bundle);
            // The tested value fills the message argument, so when the check fails because the
            // field is absent, the argument is empty or null.
            _warnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                                bundle.getString("content.warning.handle.string", new String[] { testString })));
        }

        // then check that createActionHandle is set and does not exceed 512 characters
        testString = getHttpActionCreate();
        if(stringIsEmpty(testString) || testString.length() > 512)
        {
            bundle = getPluginBundle(bundle);
            _warnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                                bundle.getString("content.warning.http.create", new String[]  { testString })));
        }

        // then check that modifyActionHandle is set and does not exceed 512 characters
        testString = getHttpActionModify();
        if(stringIsEmpty(testString) || testString.length() > 512)
        {
            bundle = getPluginBundle(bundle);
            _warnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                                bundle.getString("content.warning.http.modify", new String[]  { testString })));
        }

        // then check that removeActionHandle is set and does not exceed 512 characters
        testString = getHttpActionRemove();
        if(stringIsEmpty(testString) || testString.length() > 512)
        {
            bundle = getPluginBundle(bundle);
            _warnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                                bundle.getString("content.warning.http.remove", new String[]  { testString })));
        }

        // then check that listIcon is set and does not exceed 255 characters
        testString = getIconList();
        if(stringIsEmpty(testString) || testString.length() > 255)
        {
            bundle = getPluginBundle(bundle);
            _warnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                                bundle.getString("content.warning.list.icon", new String[]  { testString })));
        }

        // finally check that toolbarIcon is set and does not exceed 255 characters
        testString = getIconToolbar();
        if(stringIsEmpty(testString) || testString.length() > 255)
        {
            bundle = getPluginBundle(bundle);
            _warnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                               bundle.getString("content.warning.toolbar.icon", new String[]  { testString })));
        }
        
        List<ContentHandlerType> types = getTypes();
        // A handler with no types, or with a null list after setTypes(null), passes this part
        // without a warning.
        if(types == null || types.isEmpty())
        {
            return;
        }
        
        // Each action type may appear once per handler, and none counts as a type too, so two
        // entries left at none are also reported as a duplicate.
        Set<ContentHandlerType.ActionType> actionTypes = new HashSet<ContentHandlerType.ActionType>();
        
        // Check each ContentHandlerType
        boolean duplicateFound = false;
        String duplicateType = null;
        // The loop stops at the first repeat, so only one warning is added. For types build, plan,
        // build, plan it names build once.
        for(ContentHandlerType type : types)
        {
            if(actionTypes.contains(type.getActionType()))
            {
                duplicateFound = true;
                duplicateType = type.getActionType().name();
                break;
            }
            
            actionTypes.add(type.getActionType());
        }
        
        if(duplicateFound)
        {
            bundle = getPluginBundle(bundle);
            _warnings.add(new ValidationWarning(bundle.getString("content.warning.handle"),
                                              bundle.getString("content.warning.type.action.dupe", new String[]  { duplicateType })));
        }
    }

    /**
     * Obtains the validation warnings.
     *
     * @return The validation warnings (if any exist)
     */
    public Vector<ValidationWarning> getValidationWarnings()
    {
        // The vector itself is returned, not a copy, so callers see later additions, and
        // clearValidationWarnings empties the same object they hold.
        return _warnings;
    }

    /**
     * Clears any pre-existing validation warnings
     *
     */
    public void clearValidationWarnings()
    {
        _warnings.clear();
    }

    /**
     * Detects if a String is either null or a zero-length string
     *
     * @param str The String being tested
     *
     * @return true String is null or a zero-length string, false otherwise
     */
    public static boolean stringIsEmpty(String str)
    {
        // A string of only whitespace counts as set.
        return ((str == null) || (str.equals("")));
    }

    /**
     * A field-based toString()
     */
    @Override
    public String toString()
    {
        StringBuilder strMessage = new StringBuilder("");
        String strLineSep = PlatformUtil.EOL();

        // getName does bundle lookups, so building this string goes through the localization
        // services. The view, preview, application, alignable, copy and types fields are not
        // printed.
        strMessage.append("PK: " + getId() + strLineSep);
        strMessage.append("PlugIn PK: " + getPlugInId() + strLineSep);
        strMessage.append("ProxyTool PK: " + getProxyToolId() + strLineSep);
        strMessage.append("Name: " + getName() + strLineSep);
        strMessage.append("Handle: " + getHandle() + strLineSep);
        strMessage.append("HTTP Action Create: " + getHttpActionCreate() + strLineSep);
        strMessage.append("HTTP Action Modify: " + getHttpActionModify() + strLineSep);
        strMessage.append("HTTP Action Remove: " + getHttpActionRemove() + strLineSep);
        strMessage.append("Icon Toolbar: " + getIconToolbar() + strLineSep);
        strMessage.append("Icon List: " + getIconList() + strLineSep);
        strMessage.append("Available: " + isAvailable() + strLineSep);

        return strMessage.toString();
    }
}
