package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.util.lang.Prerelease;

/**
 * User Message States here
 */
@Prerelease
public class UserMsgState extends BbObject
{
    /**
     * Create a data type object for forum message states.
     */
    public static final DataType DATA_TYPE = new DataType(UserMsgState.class);

    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    /**
     * Forum message state constructor
     *
     */
    public UserMsgState()
    {
        super();

        // Both ids start unset, so validate() rejects the object until both are assigned.
        this._bbAttributes.setId(UserMsgStateDef.USER_ID, Id.UNSET_ID);
        this._bbAttributes.setId(UserMsgStateDef.MSGMAIN_ID, Id.UNSET_ID);
        // The important and subscribed flags are "N"/"Y"-style strings, unlike the boolean read
        // state.
        this._bbAttributes.setString(UserMsgStateDef.IMPORTANT_IND, "N");
        this._bbAttributes.setInteger(UserMsgStateDef.MSG_READ_COUNT, 0);
        // The rating starts at 0, which passes validate(). Only negative ratings are rejected.
        this._bbAttributes.setInteger(UserMsgStateDef.RATING, 0);
        this._bbAttributes.setString(UserMsgStateDef.SUBSCRIBED_IND, "N");
        this._bbAttributes.setBoolean(UserMsgStateDef.READ_STATE_IND, false);
        this._bbAttributes.setBbObject(UserMsgStateDef.USER, null);
    }

    /**
     * Gets the user Id
     *
     * @return The userId value
     */
    public Id getUserId()
    {
        return _bbAttributes.getSafeId(UserMsgStateDef.USER_ID);
    }

    /**
     * Sets the user Id
     *
     * @param iUserId The user id
     */
    public void setUserId(Id iUserId)
    {
        _bbAttributes.setId(UserMsgStateDef.USER_ID, iUserId);
    }

    /**
     * Gets the message Id
     *
     * @return The messageId value
     */
    public Id getMsgMainId()
    {
        return _bbAttributes.getSafeId(UserMsgStateDef.MSGMAIN_ID);
    }

    /**
     * Sets the message Id
     *
     * @param iMsgMainId The message id
     */
    public void setMsgMainId(Id iMsgMainId)
    {
        _bbAttributes.setId(UserMsgStateDef.MSGMAIN_ID, iMsgMainId);
    }

    /**
     * Returns the hit count for the message
     * @return nHitCount
     */
    public int getMsgReadCount()
    {
        // getSafeInteger is used here, unlike the cast-and-unbox reads in MessageStatus.
        return _bbAttributes.getSafeInteger(UserMsgStateDef.MSG_READ_COUNT);
    }

    /**
     * Sets the hit count for the message
     * @param nHitCount
     */
    public void setMsgReadCount(int nHitCount)
    {
        _bbAttributes.setInteger(UserMsgStateDef.MSG_READ_COUNT, nHitCount);
    }

    /**
     * Returns the indicator that shows whether the user is subscribed
     * to a topic or not
     * @return indicator
     */
    public String getSubscribedInd()
    {
        return _bbAttributes.getSafeString(UserMsgStateDef.SUBSCRIBED_IND);
    }

    /**
     * Sets the indicator that tells whether the user is subscribed
     * to a topic or not
     */
    public void setSubscribedInd(String subscribedInd)
    {
        _bbAttributes.setString(UserMsgStateDef.SUBSCRIBED_IND, subscribedInd);
    }

    /**
     * Gets the indicator that tells whether the message is important or not
     * @return important indicator
     */
    public String getImportantInd()
    {
        return _bbAttributes.getSafeString(UserMsgStateDef.IMPORTANT_IND);
    }

    /**
     * Sets the indicator that the message is important
     */
    public void setImportantInd(String importantInd)
    {
        _bbAttributes.setString(UserMsgStateDef.IMPORTANT_IND, importantInd);
    }

    /**
     * Gets the current rating for this message
     * @return rating
     */
    public int getRating()
    {
        return _bbAttributes.getSafeInteger(UserMsgStateDef.RATING);
    }

    /**
     * Sets the current rating for this message
     */
    public void setRating(int rating)
    {
        _bbAttributes.setInteger(UserMsgStateDef.RATING, rating);
    }

    /**
     * Returns an indicator that informs whether the message has been read
     * or not
     * @return true/false
     */
    public boolean getReadState()
    {
        return _bbAttributes.getBoolean(UserMsgStateDef.READ_STATE_IND);
    }

    /**
     * Sets an indicator to signify the message has been read or not
     * @param readState
     */
    public void setReadState(boolean readState)
    {
        _bbAttributes.setBoolean(UserMsgStateDef.READ_STATE_IND, readState);
    }

    /**
     * Sets the user this message state belongs to
     * @param user
     */
    public void setUser(User user)
    {
        _bbAttributes.setBbObject(UserMsgStateDef.USER, user);
    }

    /**
     * Returns the user this message state belongs to
     * @return the user
     */
    public User getUser()
    {
        return (User) _bbAttributes.getBbObject(UserMsgStateDef.USER);
    }

    /**
     * Collects every warning before throwing once at the end.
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
        if(! this.getMsgMainId().isSet())
        {
            ve.addWarning(new ValidationWarning("Required field not set",
               "msgmain_pk1 must be set"));
        }
        // Zero is accepted, so in practice the rule is "not negative" rather than "positive".
        if(this.getRating() < 0)
        {
            ve.addWarning(new ValidationWarning(
               "Rating must be a positive value"));
        }

        if(ve.getWarnings().size() > 0)
           throw ve;
    }
}
