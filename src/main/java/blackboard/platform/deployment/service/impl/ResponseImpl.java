/*
 * Holds one response in memory: the deployment and list it belongs to, a token, a status, an email
 * address or user id, a received date, and whether it counts in reports. New instances start with
 * includeInReports true, and the no-argument constructor also starts them Pending. ResponseDbMap
 * maps these properties to the deployment_response table. equals and hashCode compare the same
 * seven fields and leave out the received date and user id.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.Response;
import blackboard.util.UuidFactory;

import java.util.Calendar;

/**
 * Contains the attributes pertaining to a response object
 */
public class ResponseImpl implements Response
{
    /** The data type. */
    public static final DataType DATA_TYPE = new DataType(ResponseImpl.class);

    /**
     * No constructor assigns it, and neither does injectBaseAttributes, so a new or copied
     * instance has a null id until it is set.
     */
    protected Id _id;
    protected Id _materializedListId;
    protected String _token;
    protected Status _status;
    protected Id _deploymentId;
    /**
     * The user id is not part of equals, hashCode or toString, and the copy constructor does not
     * copy it.
     */
    protected Id _userId;
    protected String _email;
    /**
     * Left out of equals and hashCode, so two responses that differ only in received date are
     * equal.
     */
    protected Calendar _receivedDate;
    protected boolean _includeInReports;

    /**
     * Leaves the token and all ids null.
     */
    public ResponseImpl()
    {
        super();
        this._status = Status.Pending;
        this._includeInReports = true;
    }

    /**
     * Each call draws a fresh formatted UUID for the token; the received date and user id stay
     * null.
     */
    public ResponseImpl(Id deploymentId, Id parentMaterializedListId, Status status, String email)
    {
        super();
        this._deploymentId = deploymentId;
        this._materializedListId = parentMaterializedListId;
        this._token = UuidFactory.createFormattedUuid();
        this._status = status;
        this._email = email;
        this._includeInReports = true;
    }

    /**
     * Copies the base fields through injectBaseAttributes but not the id or user id.
     * includeInReports is set to true whatever the source held, so the copy is not equal to a
     * ResponseImpl source whose id is set.
     */
    public ResponseImpl(Response response)
    {
        super();
        injectBaseAttributes(response);
        this._includeInReports = true;
    }

    /* (non-Javadoc)
     * @see blackboard.persist.BbObject#getBaseId()
     */
    @Override
    public Id getBaseId()
    {
        // Returns the same field as getId.
        return _id;
    }

    /**
     * Fill in the base attributes from the given base <code>Response</code> instance
     *
     * @param base
     */
    protected final void injectBaseAttributes(Response base)
    {
        // Overwrites six fields from base's getters; the id, user id and includeInReports keep
        // their current values, and base must not be null.
        this._deploymentId = base.getDeploymentId();
        this._materializedListId = base.getParentMaterializedListId();
        this._token = base.getToken();
        this._status = base.getStatus();
        this._email = base.getEmailAddress();
        this._receivedDate = base.getReceivedDate();
    }

	/**
	 * Clears the two fields that identify a person; the token, status, ids and received date
	 * remain.
	 */
	public void anonymize() 
	{
		setEmailAddress(null);
		setUserId(null);
	}

    @Override
    public String getOwnerTitle(InstrumentType instrumentType) throws KeyNotFoundException, PersistenceException {
        // No owner title
        return "";
    }

    /**
     * Both name lookups on this class return null.
     */
    @Override
    public String getPersonName() {
        return null;
    }

    @Override
    public String getLSUserName() {
        return null;
    }

    @Override
    public Id getUserId()
    {
        return _userId;
    }
   

    @Override
    public Id getDeploymentId()
    {
        return _deploymentId;
    }

    @Override
    public Id getParentMaterializedListId()
    {
        return _materializedListId;
    }

    @Override
    public Id getId()
    {
        return _id;
    }

    @Override
    public Status getStatus()
    {
        return _status;
    }

    @Override
    public String getToken()
    {
        return _token;
    }

    @Override
    public String getEmailAddress()
    {
        return _email;
    }

    @Override
    public Calendar getReceivedDate()
    {
        return _receivedDate;
    }

    @Override
    public boolean getIncludeInReports()
    {
        return _includeInReports;
    }

    public void setDeploymentId(Id deploymentId)
    {
        this._deploymentId = deploymentId;
    }

    public void setParentMaterializedListId(Id materializedListId)
    {
        this._materializedListId = materializedListId;
    }

    public void setId(Id id)
    {
        this._id = id;
    }

    public void setStatus(Status status)
    {
        this._status = status;
    }

    public void setToken(String token)
    {
        this._token = token;
    }

    public void setEmailAddress(String email)
    {
    	this._email = email;
     }

    @Override
    public void setReceivedDate(Calendar receivedDate)
    {
        this._receivedDate = receivedDate;
    }

    public void setIncludeInReports(boolean includeInReports)
    {
        this._includeInReports = includeInReports;
    }

    public void setUserId(Id _userId)
    {
    	this._userId = _userId;
    }
    
    @Override
    public String toString()
    {
        // Lists every field except the user id.
        StringBuilder str = new StringBuilder();
        str.append("ResponseImpl [id: ");
        str.append(getId());
        str.append("; deploymentId: ");
        str.append(getDeploymentId());
        str.append("; parentMaterializedListId: ");
        str.append(getParentMaterializedListId());
        str.append("; status: ");
        str.append(getStatus());
        str.append("; token: ");
        str.append(getToken());
        str.append("; email: ");
        str.append(getEmailAddress());
        str.append("; receivedDate: ");
        str.append(getReceivedDate());
        str.append("; includeInReports: ");
        str.append(getIncludeInReports());
        str.append("]");

        return str.toString();
    }

    @Override
    public int hashCode()
    {
        // Combines the same seven fields equals compares, with each null counting 0. With every
        // field null and includeInReports true, the running value goes 31, 961, 29791, 923521,
        // 28629151, 887503681, and then 31*887503681+1 wraps in int arithmetic to 1742810336.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((_deploymentId == null) ? 0 : _deploymentId.hashCode());
        result = PRIME * result + ((_id == null) ? 0 : _id.hashCode());
        result = PRIME * result + ((_status == null) ? 0 : _status.hashCode());
        result = PRIME * result + ((_token == null) ? 0 : _token.hashCode());
        result = PRIME * result + ((_materializedListId == null) ? 0 : _materializedListId.hashCode());
        result = PRIME * result + ((_email == null) ? 0 : _email.hashCode());
        result = PRIME * result + (_includeInReports ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        // Because of instanceof, a subclass instance can compare equal to a ResponseImpl with the
        // same field values.
        if (!(obj instanceof ResponseImpl))
        {
            return false;
        }
        ResponseImpl other = (ResponseImpl) obj;
        // Each field is checked for null first, so two nulls match and a null never matches a
        // value.
        if (_deploymentId == null)
        {
            if (other._deploymentId != null)
            {
                return false;
            }
        }
        else if (!_deploymentId.equals(other._deploymentId))
        {
            return false;
        }
        if (_id == null)
        {
            if (other._id != null)
            {
                return false;
            }
        }
        else if (!_id.equals(other._id))
        {
            return false;
        }
        if (_status == null)
        {
            if (other._status != null)
            {
                return false;
            }
        }
        else if (!_status.equals(other._status))
        {
            return false;
        }
        if (_token == null)
        {
            if (other._token != null)
            {
                return false;
            }
        }
        else if (!_token.equals(other._token))
        {
            return false;

        }
        if (_email == null)
        {
            if (other._email != null)
            {
                return false;
            }
        }
        else if (!_email.equals(other._email))
        {
            return false;
        }
        if (_materializedListId == null)
        {
            if (other._materializedListId != null)
            {
                return false;
            }
        }
        else if (!_materializedListId.equals(other._materializedListId))
        {
            return false;
        }
        if (_includeInReports != other._includeInReports)
        {
            return false;
        }
        return true;
    }

}
