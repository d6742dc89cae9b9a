/*
 * Models one entry in a design template's course menu as a BbObject whose fields all live in the
 * inherited _bbAttributes map, keyed by the DesignTemplateCourseTocDef constants. The constructor
 * seeds every key with a default, and each getter and setter reads or writes one key. The nested
 * Target enum classifies the entry. validate() checks that an APPLICATION entry has an internal
 * handle and a URL entry has a URL, and throws once with all warnings found.
 */
package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.Positionable;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

public class DesignTemplateCourseToc extends BbObject implements Positionable
{
    /**
     * Persistence type tag, returned by getDataType().
     */
    public static final DataType DATA_TYPE = new DataType(DesignTemplateCourseToc.class);
    /**
     * Bundle name that DesignTemplateCourseTocItem uses to localize the stored label, which serves
     * as a key in this bundle.
     */
    public final static String RESOURCE_BUNDLE = "design_template_item";
    
    public DesignTemplateCourseToc()
    {
      // Seeds every attribute so later getters find a value for each key; strings start as null,
      // booleans and the position get explicit values.
      _bbAttributes.setString(DesignTemplateCourseTocDef.LABEL, null);
      _bbAttributes.setString(DesignTemplateCourseTocDef.URL, null);
      // New entries default to Target.DEFAULT, which is CONTENT, so validate() makes no
      // required-field checks on them until the target changes.
      _bbAttributes.setBbEnum(DesignTemplateCourseTocDef.TARGET_TYPE, Target.DEFAULT);
      // -1 means no position has been set yet; callers order entries through Positionable with
      // setPosition().
      _bbAttributes.setInteger(DesignTemplateCourseTocDef.POSITION, -1);
      _bbAttributes.setBoolean(DesignTemplateCourseTocDef.LAUNCH_IN_NEW_WINDOW, true);
      _bbAttributes.setBoolean(DesignTemplateCourseTocDef.IS_ENABLED, true);
      _bbAttributes.setBoolean(DesignTemplateCourseTocDef.RELABLE_IND, true);
      
      _bbAttributes.setBoolean(DesignTemplateCourseTocDef.ALLOW_OBSERVERS, false);
      
      _bbAttributes.setString(DesignTemplateCourseTocDef.INTERNAL_HANDLE, null);
      
      _bbAttributes.setBoolean(DesignTemplateCourseTocDef.ALLOW_GUESTS, false);
      _bbAttributes.setString(DesignTemplateCourseTocDef.TEMPLATE_UID, null);
      
      _bbAttributes.setString(DesignTemplateCourseTocDef.CONTENT_HANDLER, null);
    }
    

    /**
     * Label as stored, not localized; DesignTemplateCourseTocItem treats it as a key in
     * RESOURCE_BUNDLE for display.
     */
    public String getLabel()
    {
      return _bbAttributes.getSafeString(DesignTemplateCourseTocDef.LABEL);
    }

    public void setLabel(String strLabel)
    {
      _bbAttributes.setString(DesignTemplateCourseTocDef.LABEL, strLabel);
    }
    

    public String getTemplateUid()
    {
        return _bbAttributes.getSafeString(DesignTemplateCourseTocDef.TEMPLATE_UID);
    }

    public void setTemplateUid(String strTemplateUid)
    {
        _bbAttributes.setString(DesignTemplateCourseTocDef.TEMPLATE_UID, strTemplateUid);
    }
    

    public String getUrl()
    {
      return _bbAttributes.getSafeString(DesignTemplateCourseTocDef.URL);
    }

    public void setUrl(String strUrl)
    {
      _bbAttributes.setString(DesignTemplateCourseTocDef.URL, strUrl);
    }

    public Target getTargetType()
    {
      // The cast holds as long as only Target values are stored under TARGET_TYPE, which
      // setTargetType's parameter type ensures.
      return (Target) _bbAttributes.getBbEnum(DesignTemplateCourseTocDef.TARGET_TYPE);
    }

    public void setTargetType(Target eTargetType)
    {
      _bbAttributes.setBbEnum(DesignTemplateCourseTocDef.TARGET_TYPE, eTargetType);
    }

    public int getPosition()
    {
      return _bbAttributes.getSafeInteger(DesignTemplateCourseTocDef.POSITION);
    }

    public void setPosition(int nPos)
    {
        _bbAttributes.setInteger(DesignTemplateCourseTocDef.POSITION, nPos);
    }
    

    public boolean getLaunchInNewWindow()
    {
      return _bbAttributes.getSafeBoolean(DesignTemplateCourseTocDef.LAUNCH_IN_NEW_WINDOW);
    }

    public void setLaunchInNewWindow(boolean bLaunchInNewWindow)
    {
      _bbAttributes.setBoolean(DesignTemplateCourseTocDef.LAUNCH_IN_NEW_WINDOW, bLaunchInNewWindow);
    }
    

    public boolean getRelableInd()
    {
        return _bbAttributes.getSafeBoolean(DesignTemplateCourseTocDef.RELABLE_IND);
    }

    public void setRelableInd(boolean bRelableInd)
    {
        _bbAttributes.setBoolean(DesignTemplateCourseTocDef.RELABLE_IND, bRelableInd);
    }
    

    public boolean getIsEnabled()
    {
      return _bbAttributes.getSafeBoolean(DesignTemplateCourseTocDef.IS_ENABLED);
    }

    public void setIsEnabled(boolean bIsEnabled)
    {
      _bbAttributes.setBoolean(DesignTemplateCourseTocDef.IS_ENABLED, bIsEnabled);
    }
    

    public boolean getAllowObservers()
    {
        return _bbAttributes.getSafeBoolean(DesignTemplateCourseTocDef.ALLOW_OBSERVERS);
    }

    public void setAllowObservers(boolean bAllowObservers)
    {
        _bbAttributes.setBoolean(DesignTemplateCourseTocDef.ALLOW_OBSERVERS, bAllowObservers);
    }
    

    public String getInternalHandle()
    {
        return _bbAttributes.getSafeString(DesignTemplateCourseTocDef.INTERNAL_HANDLE);
    }

    public void setInternalHandle(String strInternalHandle)
    {
        _bbAttributes.setString(DesignTemplateCourseTocDef.INTERNAL_HANDLE, strInternalHandle);
    }
    

    /**
     * Returns the value of the Content Handler for this ToC Entry
     * 
     * @return Internal Handle of the Content Handler
     */
    public String getContentHandler()
    {
      return _bbAttributes.getSafeString(DesignTemplateCourseTocDef.CONTENT_HANDLER);
    }

    /**
     * Sets the Content Handler for this ToC Entry
     * 
     * @param contentHandler The internal Handle of the Content Handler
     */
    public void setContentHandler(String contentHandler)
    {
      _bbAttributes.setString(DesignTemplateCourseTocDef.CONTENT_HANDLER, contentHandler);
    }    
    
    /**
     * Determines if a Guest is allowed to view this navigation item.
     * 
     * @return boolean true if guests are allowed, false otherwise
     */
    public boolean getAllowGuests()
    {
      return _bbAttributes.getSafeBoolean(DesignTemplateCourseTocDef.ALLOW_GUESTS);
    }

    public void setAllowGuests(boolean bAllowGuests)
    {
      _bbAttributes.setBoolean(DesignTemplateCourseTocDef.ALLOW_GUESTS, bAllowGuests);
    }
    


    /**
     * Kinds of menu entry. validate() treats only APPLICATION and URL specially, and
     * DesignTemplateCourseTocItem tests for DIVIDER and SUBHEADER.
     */
    public static final class Target extends BbEnum
    {
      private Target(String enumFieldName)
      {
        super(enumFieldName);
      }

      public static final Target APPLICATION = new Target("APPLICATION");
      public static final Target CONTENT = new Target("CONTENT");
      public static final Target CONTENT_ITEM = new Target("CONTENT_ITEM");
      public static final Target LINK = new Target("LINK");
      public static final Target STAFF_INFO = new Target("STAFF_INFO");
      public static final Target URL = new Target("URL");
      public static final Target DIVIDER = new Target("DIVIDER");
      public static final Target SUBHEADER = new Target("SUBHEADER");
      public static final Target MODULE = new Target("MODULE");

      /**
       * CONTENT is registered as the enum default and is what the constructor stores.
       */
      public static final Target DEFAULT = (Target) defineDefault(Target.CONTENT);

      public static Target[] getValues()
      {
        return (Target[]) BbEnum.getValues(Target.class);
      }

      /**
       * Converts a stored or external string back to one of the constants above, throwing
       * IllegalArgumentException when none matches.
       */
      public static Target fromExternalString(String externalString) throws IllegalArgumentException
      {
        return (Target) BbEnum.fromExternalString(externalString, Target.class);
      }
    }
    

    public DataType getDataType()
    {
      return DATA_TYPE;
    }

    public void validate() throws ValidationException
    {
      // Collects warnings into one exception so the caller sees every missing field at once.
      ValidationException ve = new ValidationException();

      BundleManager bundleMgr = BundleManagerFactory.getInstance();
      // The message texts are read from the data_validation bundle each time, even when the target
      // type needs no check.
      BbResourceBundle bundle = bundleMgr.getBundle("data_validation");
      String required = bundle.getString("required");
      String internal_handle = bundle.getString("required.internalhandle");
      String url = bundle.getString("required.url");

      // Targets are compared by reference, so a check runs only when the stored value is the
      // APPLICATION or URL constant instance itself. Example: an APPLICATION entry with an empty
      // internal handle gets one warning, while its URL is not checked.
      if (getTargetType() == Target.APPLICATION)
      {
        // Both null and an empty string count as missing.
        if (getInternalHandle() == null || getInternalHandle().length() == 0)
          ve.addWarning(new ValidationWarning(required, internal_handle));
      }
      else if (getTargetType() == Target.URL)
      {
        if (getUrl() == null || getUrl().length() == 0)
          ve.addWarning(new ValidationWarning(required, url));
      }

      // Throws only if a warning was added; otherwise the method returns normally.
      if (ve.getWarnings().size() > 0)
        throw ve;
    }
}
