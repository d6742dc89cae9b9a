/*
 * Models one user-information column's access settings: its column name, plus a display title, a
 * display sequence and displayed and editable flags, each kept twice as a current value and a
 * default. All values live in the inherited _bbAttributes map under string keys equal to the
 * constants of PersonalInformationAccessDef, so a key changed in one place must change in the
 * other. Title getters treat the stored text as a key into the user_column_access bundle, while
 * the getPersistent variants return the stored text itself.
 */
package blackboard.data.system;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.platform.intl.LocalizationUtil;

public class PersonalInformationAccess extends BbObject {
    public static final DataType DATA_TYPE;
    /**
     * Bundle that getDefaultDisplayTitle and getDisplayTitle read from; they pass the same literal
     * rather than this constant, so renaming the bundle means editing all three places.
     */
    public static final String RESOURCE_BUNDLE = "user_column_access";

    static {
        DATA_TYPE = new DataType(PersonalInformationAccess.class);
    }

    /**
     * Seeds every key so later reads find an entry: the name and both titles start null, both
     * sequences start at 0 and all four flags start true.
     */
    public PersonalInformationAccess() {
        _bbAttributes.setString("Column Name", null);
        _bbAttributes.setInteger("DefaultDisplaySequence", Integer.valueOf(0));
        _bbAttributes.setString("DefaultDisplayTitle", null);
        _bbAttributes.setBoolean("DefaultIsDisplayed", Boolean.valueOf(true));
        _bbAttributes.setBoolean("DefaultIsEditable", Boolean.valueOf(true));
        _bbAttributes.setInteger("DisplaySequence", Integer.valueOf(0));
        _bbAttributes.setString("DisplayTitle", null);
        _bbAttributes.setBoolean("IsDisplayed", Boolean.valueOf(true));
        _bbAttributes.setBoolean("IsEditable", Boolean.valueOf(true));
    }

    @Override
    public DataType getDataType() {
        return DATA_TYPE;
    }

    public String getColumnName() {
        return _bbAttributes.getSafeString("Column Name");
    }

    public void setColumnName(String strColumnName) {
        _bbAttributes.setString("Column Name", strColumnName);
    }

    public Integer getDefaultDisplaySequence() {
        return _bbAttributes.getSafeInteger("DefaultDisplaySequence");
    }

    /**
     * Takes a primitive int and boxes it, so null cannot be set through this method even though
     * the getter returns Integer.
     */
    public void setDefaultDisplaySequence(int seqVal) {
        _bbAttributes.setInteger("DefaultDisplaySequence", Integer.valueOf(seqVal));
    }

    public String getPersistentDefaultDisplayTitle() {
        return _bbAttributes.getSafeString("DefaultDisplayTitle");
    }

    public String getDefaultDisplayTitle() {
        // Returns the localized text for the stored title, which serves as the bundle key; use
        // getPersistentDefaultDisplayTitle when saving or comparing the raw key.
        return LocalizationUtil.getBundleString("user_column_access", getPersistentDefaultDisplayTitle());
    }

    public void setDefaultDisplayTitle(String strTitle) {
        _bbAttributes.setString("DefaultDisplayTitle", strTitle);
    }

    public Boolean isDefaultDisplayed() {
        return _bbAttributes.getSafeBoolean("DefaultIsDisplayed");
    }

    public void setDefaultDisplayed(boolean val) {
        _bbAttributes.setBoolean("DefaultIsDisplayed", Boolean.valueOf(val));
    }

    public Boolean isDefaultEditable() {
        return _bbAttributes.getSafeBoolean("DefaultIsEditable");
    }

    public void setDefaultEditable(boolean val) {
        _bbAttributes.setBoolean("DefaultIsEditable", Boolean.valueOf(val));
    }

    public Integer getDisplaySequence() {
        return _bbAttributes.getSafeInteger("DisplaySequence");
    }

    public void setDisplaySequence(int seqVal) {
        _bbAttributes.setInteger("DisplaySequence", Integer.valueOf(seqVal));
    }

    public String getPersistentDisplayTitle() {
        return _bbAttributes.getSafeString("DisplayTitle");
    }

    public String getDisplayTitle() {
        return LocalizationUtil.getBundleString("user_column_access", getPersistentDisplayTitle());
    }

    public void setDisplayTitle(String strTitle) {
        _bbAttributes.setString("DisplayTitle", strTitle);
    }

    public Boolean getIsDisplayed() {
        return _bbAttributes.getSafeBoolean("IsDisplayed");
    }

    public void setIsDisplayed(boolean val) {
        _bbAttributes.setBoolean("IsDisplayed", Boolean.valueOf(val));
    }

    public Boolean getIsEditable() {
        return _bbAttributes.getSafeBoolean("IsEditable");
    }

    public void setIsEditable(boolean val) {
        _bbAttributes.setBoolean("IsEditable", Boolean.valueOf(val));
    }
}
