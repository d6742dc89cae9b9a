/*
 * Holds one portfolio template's settings: its work context and style Ids, its name, title,
 * description and instructions, and its created and modified dates. Three flags cover
 * availability, page customizing and comments. The Id fields start as Id.UNSET_ID rather than
 * null, while strings and dates start null and the booleans start false. The class also carries
 * five free-form tag status strings for SequenceMapData, and each one is simply stored and
 * returned. getStringId is the only derived value, and it reads the external string of the current
 * Id.
 */
package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.data.SequenceMapData;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * This class represents portfolio template
 *
 */
public class PortfolioTemplate implements Identifiable, SequenceMapData {

    /**
     * Built from this class and returned by getDataType.
     */
    public static final DataType DATA_TYPE = new DataType(PortfolioTemplate.class);

    /**
     * Starts as Id.UNSET_ID rather than null, so getStringId only hits a null reference if setId
     * is given null.
     */
    private Id _id = Id.UNSET_ID;
	private Id _workContextId = Id.UNSET_ID;
	private Id _portfolioStyleId = Id.UNSET_ID;
	private Calendar _createdDate = null;
	private Calendar _modifiedDate = null;
	/**
	 * Title and name are separate fields with separate setters, and nothing keeps them in sync.
	 */
	private String _title = null;
	private String _name = null;
	private String _description = null;
	private String _instructions = null;
	/**
	 * All three flags start false, so a new template is unavailable, not page-customizable and
	 * closed to comments until they are set.
	 */
	private boolean _available = false;
	private boolean _pageCustomizable = false;
	private boolean _commentAllowed = false;
    
    @Override
    public DataType getDataType() {
        return DATA_TYPE;
    }

    public boolean isAvailable() {
        return _available;
    }
    
    public void setAvailable(boolean avail) {
        _available = avail;
    }

    /**
     * 
     * @return Id
     */
    public Id getWorkContextId()
    {
        // Returns Id.UNSET_ID until a context is set, and nothing here checks for that.
        return _workContextId;
    }

    public void setWorkContextId(Id workContextId)
    {
        _workContextId = workContextId;
    }
    
    public boolean isCommentAllowed() {
        return _commentAllowed;
    }
    
    /**
     * Despite the parameter name, this sets only the comment flag and leaves _available untouched.
     */
    public void setCommentAllowed(boolean avail) {
        _commentAllowed = avail;
    }
    
    public Calendar getCreatedDate() {
        return _createdDate;
    }
    
    /**
     * The Calendar is kept by reference, so if the caller later changes that object, this
     * template's date changes too.
     */
    public void setCreatedDate(Calendar createdDate) {
        _createdDate = createdDate;
    }

    public String getDescription() {
        return _description;
    }
    
    public void setDescription(String description) {
        _description = description;
    }
    
    /**
	 * {@inheritDoc}
	 */
	@Override
	public Id getId() {
		return _id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setId(Id id) {
		_id = id;
	}
	
    /**
     * Goes through getId() and reads its external string, so it throws NullPointerException if
     * setId was given null.
     */
    public String getStringId() {
        return getId().getExternalString();
    }

    public String getInstructions() {
        return _instructions;
    }
    
    public void setInstructions(String instructions) {
        _instructions = instructions;
    }
    
    public Calendar getModifiedDate() {
        return _modifiedDate;
    }
    
    public void setModifiedDate(Calendar modifiedDate) {
    	// Like the created date, this is stored by reference with no check against the created
    	// date.
    	_modifiedDate = modifiedDate;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setName(String name) {
        _name = name;
    }
    
    public boolean isPageCustomizable() {
        return _pageCustomizable;
    }
    
    public void setPageCustomizable(boolean pageCustomizable) {
        _pageCustomizable = pageCustomizable;
    }
    
    public Id getPortfolioStyleId() {
        return _portfolioStyleId;
    }
    
    public void setPortfolioStyleId(Id portfolioStyleId) {
        // Refers to a PortfolioStyle record by its Id and starts as Id.UNSET_ID.
        _portfolioStyleId = portfolioStyleId;
    }
    
    public String getTitle() {
        return _title;
    }
    
    public void setTitle(String title) {
        _title = title;
    }

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#getTagStatusStyle()
     */
	@Override
	public String getTagStatusStyle() {
		// The tag status fields are declared at the end of the class, but like the others they are
		// null when the object is built.
		return _tagstatusstyle;
	}

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#setTagStatusStyle(java.lang.String)
     */
	@Override
	public void setTagStatusStyle(String tagstatusstyle) {
		// Stored as given, with no check on the value, as in each tag status setter.
		_tagstatusstyle = tagstatusstyle;

	}

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#getTagStatusBuild()
     */
	@Override
	public String getTagStatusBuild() {
		return _tagstatusbuild;
	}

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#setTagStatusBuild(java.lang.String)
     */
	@Override
	public void setTagStatusBuild(String tagstatusbuild) {
		_tagstatusbuild = tagstatusbuild;

	}

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#getTagStatusBenchmark()
     */
	@Override
	public String getTagStatusBenchmark() {
		return _tagstatusbenchmark;
	}

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#setTagStatusBenchmark(java.lang.String)
     */
	@Override
	public void setTagStatusBenchmark(String tagstatusbenchmark) {
		_tagstatusbenchmark = tagstatusbenchmark;

	}

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#getTagStatusRubric()
     */
	@Override
	public String getTagStatusRubric() {
		return _tagstatusrubric;
	}

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#setTagStatusRubric(java.lang.String)
     */
	@Override
	public void setTagStatusRubric(String tagstatusrubric) {
		_tagstatusrubric = tagstatusrubric;

	}

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#getTagStatusSettings()
     */
	@Override
	public String getTagStatusSettings() {
		return _tagstatussettings;
	}

    /* (non-Javadoc)
     * @see blackboard.data.SequenceMapData#setTagStatusSettings(java.lang.String)
     */
	@Override
	public void setTagStatusSettings(String tagstatussettings) {
		_tagstatussettings = tagstatussettings;
	}
	
	/**
	 * These five strings back the SequenceMapData accessors, and each getter returns null until
	 * its setter is called.
	 */
	private String _tagstatusstyle = null;
	private String _tagstatusbuild = null;
	private String _tagstatusbenchmark = null;
	private String _tagstatusrubric = null;
	private String _tagstatussettings = null;
 }
