/*
 * Defines the attribute keys under which DesignTemplateCourseToc stores its fields in
 * _bbAttributes; the class uses the same constant for every set and get of a field.
 */
package blackboard.data.navigation;

import blackboard.data.BbObjectDef;

public interface DesignTemplateCourseTocDef extends BbObjectDef {
    public static final String ALLOW_GUESTS = "AllowGuests";
    public static final String ALLOW_OBSERVERS = "AllowObservers";
    public static final String CONTENT_HANDLER = "ContentHandler";
    public static final String INTERNAL_HANDLE = "InternalHandle";
    public static final String IS_ENABLED = "IsEnabled";
    public static final String LABEL = "Label";
    public static final String LAUNCH_IN_NEW_WINDOW = "LaunchInNewWindow";
    public static final String POSITION = "Position";
    /**
     * The constant's name and its key string are spelled differently; the string is the key
     * actually used.
     */
    public static final String RELABLE_IND = "RelabelInd";
    public static final String TARGET_TYPE = "TargetType";
    public static final String TEMPLATE_UID = "TemplateUid";
    public static final String URL = "Url";
    
}
