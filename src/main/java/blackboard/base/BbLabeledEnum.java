package blackboard.base;

import blackboard.platform.intl.BundleManagerFactory;

/**
 * BbLabeledEnum is a convenience extension of BbEnum which is localized for display purposes.
 * The constructor takes the field name and the bundle key of the label; subclasses name the
 * bundle through getBundleName.
 * 
 */

public abstract class BbLabeledEnum extends BbEnum
{

   private static final long serialVersionUID = -1258799278631825679L;

   /**
    * Only the key is stored. The text is fetched on every call, so it follows whatever locale the
    * bundle manager resolves at that moment.
    */
   private final String _displayKey;

   /**
    * Typesafe Enum convenience extension that contains method for getting display value in local language.
    * The second parameter is the key used to get the value from the bundle named by getBundleName.
    *
    * @param enumFieldName
    *          The externalString and fieldName value
    * @param displayKey
    *          The string key value used to fetch value from bundle
    */
   protected BbLabeledEnum(String enumFieldName, String displayKey)
   {
      super(enumFieldName);
      _displayKey = displayKey;
   }

   /**
    * Returns the name of the bundle holding the display keys of this enum.
    *
    * @return the bundle name
    */
   protected abstract String getBundleName();


   /**
    * Return the enum display value, looked up by the display key in the bundle named by getBundleName.
    *
    * @return The display value in the locale language of the enum
    */
   public String getDisplayName()
   {
      // getBundleName must name a bundle that contains the key of every constant in the subclass.
      return BundleManagerFactory.getInstance().getBundle(getBundleName()).getString(_displayKey);
   }


}
