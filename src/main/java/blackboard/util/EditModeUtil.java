package blackboard.util;

import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.UserDataService;
import blackboard.platform.session.UserDataServiceFactory;

/**
 * A utility class for using the UserDataService to get or set the
 * edit mode for a user.
 *
 */

public class EditModeUtil{
    
    /**
     * Retrieve the permanent edit mode for the current user in the current course.
     * If the user does not have the given entitlement,
     * the edit mode returned is false.
     * 
     * @param entitlementUID - UID of the entitlement the user must have.
     * @return true if edit mode is on.
     */
    public static boolean getEditMode(String entitlementUID){
 
        // The entitlement is checked first, so a stored "on" value is ignored for users without
        // it.
        if (SecurityUtil.userHasEntitlement(entitlementUID)){
            return getEditMode();
        }else{
            return false;
        }
    }

    /**
     * Only entitled callers should use this directly, since it skips the entitlement check.
     * Outside a course it returns false; with no stored value it returns true.
     */
    public static final boolean getEditMode()
    {
        Context ctx = ContextManagerFactory.getInstance().getContext();

        if(ctx.getCourse() == null)
            return false;

        UserDataService userDataService = UserDataServiceFactory.getInstance();
        // The key must be built exactly as in setEditMode (user id then course id after
        // "editMode"). Otherwise reads miss and fall back to the default of true.
        String key = "editMode" + ctx.getUserId().toExternalString() + ctx.getCourseId().toExternalString();
        return userDataService.getBoolean(key, UserDataService.Scope.PERMANENT, true);

    }

    /**
     * Set the permanent edit mode for a user.
     * 
     * @param userId - Id of the user.
     * @param courseId - Id of the course.
     * @param isEditMode - boolean value indicating if edit mode is on.
     */
    public static void setEditMode(Id userId, Id courseId, boolean isEditMode){
        
        setEditMode(userId.toExternalString(), courseId.toExternalString(), isEditMode);
    }
    
    /**
     * Set the permanent edit mode for a user.
     * 
     * @param userId - String representation of a user's ID.
     * @param courseId - String representation of a course's ID.
     * @param isEditMode - boolean value indicating if edit mode is on
     */
    public static void setEditMode(String userId, String courseId, boolean isEditMode){
        
        UserDataService userDataService = UserDataServiceFactory.getInstance();
        // The key format must match the one read in getEditMode().
        String key = "editMode" + userId + courseId;
        userDataService.setBoolean(key, isEditMode, UserDataService.Scope.PERMANENT, false);
    }       
}
