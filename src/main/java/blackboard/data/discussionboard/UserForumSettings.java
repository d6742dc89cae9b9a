package blackboard.data.discussionboard;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;

/**
 * Holds per-user, per forum settings.
 * <p/>
 * The message order preference is also maintained here.
 *
 */
public class UserForumSettings
    extends BbObject
{

    /**
     * Create a data type object for UserForumSettings.
     */
    public static final DataType DATA_TYPE =
        new DataType(UserForumSettings.class);

    /**
     * Constructor
     */
    public UserForumSettings()
    {
        // The user and forum ids start unset, so validate() fails until both are assigned.
        _bbAttributes.setId(UserForumSettingsDef.USER_ID, Id.UNSET_ID);
        _bbAttributes.setId(UserForumSettingsDef.FORUM_ID, Id.UNSET_ID);
        _bbAttributes.setString(UserForumSettingsDef.MESSAGE_SORT, null);
        _bbAttributes.setString(UserForumSettingsDef.SEARCH_SORT, null);
        // New settings get ForumRole.DEFAULT, which is PARTICIPANT.
        _bbAttributes.setBbEnum(UserForumSettingsDef.FORUM_ROLE, ForumRole.DEFAULT);
        _bbAttributes.setCalendar(UserForumSettingsDef.DT_LAST_VISIT, null);
        _bbAttributes.setString(UserForumSettingsDef.ALIAS, null);
        // Subscription is kept as a string flag, starting at "N".
        _bbAttributes.setString(UserForumSettingsDef.SUBSCRIBED_IND, "N");
        _bbAttributes.setBbObject(UserForumSettingsDef.USER, null);
    }

    /**
     * Returns the data type of user forum settings.
     */
    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    /**
     * Gets the user Id
     *
     * @return The userId value
     */
    public Id getUserId()
    {
        return _bbAttributes.getSafeId(UserForumSettingsDef.USER_ID);
    }

    /**
     * Sets the user Id
     *
     * @param iUserId The user id to which these preferences pertain
     */
    public void setUserId(Id iUserId)
    {
        _bbAttributes.setId(UserForumSettingsDef.USER_ID, iUserId);
    }

    /**
     * Gets the message sort for the user and forum
     *
     * @return The message sort preference
     */
    public String getMessageSort()
    {
        return _bbAttributes.getSafeString(UserForumSettingsDef.MESSAGE_SORT);
    }

    /**
     * Sets the message sort preference
     *
     * @param val The message sort preference
     */
    public void setMessageSort(String val)
    {
        _bbAttributes.setString(UserForumSettingsDef.MESSAGE_SORT, val);
    }

    /**
     * Gets the search sort for the user and forum
     *
     * @return The search sort preference
     */
    public String getSearchSort()
    {
        return _bbAttributes.getSafeString(UserForumSettingsDef.SEARCH_SORT);
    }

    /**
     * Sets the search sort preference
     *
     * @param val The search sort preference
     */
    public void setSearchSort(String val)
    {
        _bbAttributes.setString(UserForumSettingsDef.SEARCH_SORT, val);
    }

    /**
     * Gets the forum Id
     *
     * @return The forumId value
     */

    public Id getForumId()
    {
        return _bbAttributes.getSafeId(UserForumSettingsDef.FORUM_ID);
    }

    /**
     * Sets the forum Id
     *
     * @param iForumId The forum Id to which these preferences pertain
     */
    public void setForumId(Id iForumId)
    {
        _bbAttributes.setId(UserForumSettingsDef.FORUM_ID, iForumId);
    }

    /**
     * Returns a flag indicating if the user is locked out of the forum,
     * that is, holds the reader role.
     */
    public boolean getIsLockedOut()
    {
        ForumRole fr = getForumRole();
        // Only the READER role counts as locked out. BLOCKED does not.
        if(fr == ForumRole.READER)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the lock out indicator for the user.
     *
     * @param val A flag indicating whether the user is prohibited from writing
     *             new messages
     */
    public void setIsLockedOut(boolean val)
    {
        // Passing false does nothing, so a READER role is not cleared. Unlocking needs
        // setForumRole.
        if(val)
        {
            setForumRole(ForumRole.READER);
        }
    }

    /**
     * Returns a flag indicating whether the user is a forum administrator for
     * the given forum.
     */
    public boolean getAdminInd()
    {
        ForumRole fr = (ForumRole) _bbAttributes
            .getBbEnum(UserForumSettingsDef.FORUM_ROLE);
        // Only MANAGER counts as admin. BUILDER and MODERATOR do not.
        return fr == ForumRole.MANAGER;
    }

    /**
     * Sets the administrator indicator for the user.
     *
     * @param val A flag indicating whether this user is a forum administrator
     *              in the given forum under this course.
     */
    public void setAdminInd(boolean val)
    {
        // Passing false leaves the role unchanged, so an existing MANAGER role stays.
        if(val)
        {
            _bbAttributes
                .setBbEnum(UserForumSettingsDef.FORUM_ROLE, ForumRole.MANAGER);
        }
    }

    /**
     * Returns the forum preference for the user alias.
     *
     * @return The user-defined alias used to pose the message.
     */
    public String getAlias()
    {
        return _bbAttributes.getSafeString(UserForumSettingsDef.ALIAS);
    }

    /**
     * Define an alias that will be used in place of the user's first and last
     * name when posting an article.
     *
     * @param val The user's alias
     */
    public void setAlias(String val)
    {
        _bbAttributes.setString(UserForumSettingsDef.ALIAS, val);
    }

    /**
     * Get the type of access the user has for the forum
     *
     * @return The type of role the user holds with the forum
     * @see ForumRole
     */
    public ForumRole getForumRole()
    {
        return (ForumRole) _bbAttributes
            .getBbEnum(UserForumSettingsDef.FORUM_ROLE);
    }

    /**
     * Set the role the user holds for the forum
     *
     * @param val The desired forum role to set
     * @see ForumRole
     */
    public void setForumRole(ForumRole val)
    {
        _bbAttributes.setBbEnum(UserForumSettingsDef.FORUM_ROLE, val);
    }

    /**
     * Retrieve the last time the user visited the forum
     *
     * @return The date and time the user last visited the forum
     */
    public Calendar getDtLastVisit()
    {
        return _bbAttributes.getCalendar(UserForumSettingsDef.DT_LAST_VISIT);
    }

    /**
     * Set the date and time the user last visited the forum.
     *
     */
    public void setDtLastVisit(Calendar val)
    {
        _bbAttributes.setCalendar(UserForumSettingsDef.DT_LAST_VISIT, val);
    }

    /**
     * use setUser instead
     *
     * @param user The user value
     * @see #setUser(User)
     */
    @Deprecated
    public void setUserInfo(User user)
    {
        // Stores under the same key as setUser, so the two methods are interchangeable.
        _bbAttributes.setBbObject(UserForumSettingsDef.USER, user);
    }

    /**
     * Sets the user.
     *
     * @param user The user object
     * @see User
     */
    public void setUser(User user)
    {
        _bbAttributes.setBbObject(UserForumSettingsDef.USER, user);
    }

    /**
     * Gets the user.
     *
     * @return The user value
     * @see User
     */
    public User getUser()
    {
        return (User) _bbAttributes.getBbObject(UserForumSettingsDef.USER);
    }

    /**
     * Get the subscribed value for this topic
     */
    public String getSubscribedInd()
    {
        return _bbAttributes.getSafeString(UserForumSettingsDef.SUBSCRIBED_IND);
    }

    /**
     * Set a subscribed value for this topic
     */
    public void setSubscribedInd(String subscribedInd)
    {
        _bbAttributes.setString(UserForumSettingsDef.SUBSCRIBED_IND,
            subscribedInd);
    }

    /**
     * This enumeration of types is used to specify the roles a user holds
     * with a given forum.
     */
    public static final class ForumRole
        extends BbEnum
    {

        /**
         * Define {@link ForumRole} external value <i>moderator</i>. Users
         * with this role are allowed to view, add, and reply to threads. A
         * moderator can also view information about the users of the forum.
         * However, a moderator does not have the authority to modify the
         * settings of the categories within the forum.
         */
        public static final ForumRole MODERATOR =
            new ForumRole("MODERATOR");
        /**
         * Define {@link ForumRole} external value <i>reader</i>. Users with
         * this role may only read threads--they can not post.
         */
        public static final ForumRole READER =
            new ForumRole("READER");
        /**
         * Define {@link ForumRole} external value <i>manager</i>. Users with
         * this role have authority to view, add, and reply to threads and
         * they have authority to make display changes as well as category
         * changes within the forum.
         */
        public static final ForumRole MANAGER =
            new ForumRole("MANAGER");
        /**
         * Define {@link ForumRole} external value <i>builder</i>. Users with
         * this role have authority to view, add, and reply to threads. 
         * Builders have authority to make display changes to the forum. 
         * Builders do not have authority to make category changes within the
         * forum.
         */
        public static final ForumRole BUILDER =
            new ForumRole("BUILDER");
        /**
         * Define {@link ForumRole} external value <i>grader</i>.
         */
        public static final ForumRole GRADER =
            new ForumRole("GRADER");
        /**
         * Define {@link ForumRole} external value <i>participant</i>. Users with
         * this role are allowed to view, add, and reply to threads. A
         * participant cannot alter thread information (create and delete
         * threads) or alter the forum settings.
         */
        public static final ForumRole PARTICIPANT =
            new ForumRole("PARTICIPANT");
        /**
         * Define {@link ForumRole} external value <i>blocked</i>. Users
         * with this role are completely shut out of the forum.
         */
        public static final ForumRole BLOCKED =
            new ForumRole("BLOCKED");

        /**
         * The default <code>ForumRole</code>.
         */
        public static final ForumRole DEFAULT =
            (ForumRole) defineDefault(PARTICIPANT);

        /**
         * Creates a forum role with the given field name.
         */
        private ForumRole(String enumFieldName)
        {
            super(enumFieldName);
        }

        /**
         * Get database values of {@link ForumRole}.
         */
        public static ForumRole[] getValues()
        {
            // Lists the roles from most to least access, ending with READER and BLOCKED.
            return new ForumRole[] { MANAGER, BUILDER, MODERATOR, GRADER,
                PARTICIPANT, READER, BLOCKED };
        }

        /**
         * Get {@link ForumRole} value from external value.
         *
         * @param externalString Sting to get {@link ForumRole} value from.
         */
        public static ForumRole fromExternalString(String externalString)
            throws IllegalArgumentException
        {
            // A null or empty string maps to DEFAULT (PARTICIPANT) instead of failing the lookup.
            if(externalString == null || externalString.equals(""))
            {
                return DEFAULT;
            }

            return (ForumRole)
                BbEnum.fromExternalString(externalString, ForumRole.class);
        }

        /**
         * Get localized {@link ForumRole} name.
         */
        public String getLocalizedName()
        {
            BbResourceBundle dbBundle = BundleManagerFactory
                .getInstance().getBundle("discussion_board");
            // The bundle key is built from the field name, e.g. "manage.forum.users.role.MANAGER".
            // A new role needs a matching entry in the "discussion_board" bundle.
            return dbBundle.getString("manage.forum.users.role." + this.toFieldName());
        }

        /**
         * Get {@link ForumRole} name.
         */
        public String getName()
        {
            return this.toFieldName();
        }

    }

    /**
     * Gathers every failed check before throwing, so one exception reports all of the problems
     * together.
     */
    @Override
    public void validate()
        throws ValidationException
    {
        ValidationException ve = new ValidationException();

        if(! this.getUserId().isSet())
        {
            ve.addWarning(new ValidationWarning("Required field not set",
                "users_pk1 must be set"));
        }
        if(! this.getForumId().isSet())
        {
            ve.addWarning(new ValidationWarning("Required field not set",
                "forummain_pk1 must be set"));
        }

        // The alias may be null, but it may not exceed 255 characters.
        if(this.getAlias() != null && this.getAlias().length() > 255)
        {
            ve.addWarning(new ValidationWarning(
                "Alias exceeds max length", "alias must be 255 characters or less."));
        }

        if(ve.getWarnings().size() > 0)
        {
            throw ve;
        }

    }

}
