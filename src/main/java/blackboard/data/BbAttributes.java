package blackboard.data;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *  Container class for a collection of strongly typed
 *  name/value pairs.
 */
@SuppressWarnings("deprecation")
public class BbAttributes implements Cloneable
{

	/*
	 * Default values for when there is no set value
	 */
	public static final Integer SAFE_INTEGER = -1;

	/**
	 * As with SAFE_INTEGER, getSafeLong returns -1 both for a missing value and for a stored -1.
	 */
	public static final Long SAFE_LONG = -1L;

	public static final Float SAFE_FLOAT = new Float( -1 );

	public static final Double SAFE_DOUBLE = new Double( -1 );

	public static final Boolean SAFE_BOOLEAN = false;

	public static final String SAFE_STRING = "";

	public static final Id SAFE_ID = Id.UNSET_ID;

	/**
	 * The same instance is returned for every missing formatted text.
	 */
	public static final FormattedText SAFE_FORMATTED_TEXT = new FormattedText();


	/**
	 * Constructor builds Map of BbAttribute objects
	 *
	 */
	public BbAttributes()
	{
		init();
	}

	private void init()
	{
		// LinkedHashMap keeps insertion order. getBbAttributeList and toString list attributes in
		// the order they were first set.
		_map = new LinkedHashMap<String,BbAttribute>();
	}


	/**
	 * Returns the attribute value. Returns
	 * null if no object exists for this name.
	 *
	 * @param strName attribute name to return
	 * @param eType   expected attribute type
	 * @return attribute value for the key
	 */
	protected Object getValue( String strName, BbAttribute.Type eType )
		throws BbAttributeException
	{
		// A missing name returns null without any type check. An existing attribute must have
		// exactly the requested Type.
		BbAttribute attrib = getBbAttribute( strName );
		if ( attrib != null )
		{
			if ( attrib.getType() != eType )
			{
				throw new BbAttributeException( "The requested attribute \"" + strName + "\" can not be retrieved as the specified type. "
						+ "The attribute is of type " + attrib.getType() + " and is being retrieved as type " + eType + "." );
			}
			return attrib.getValue();
		}
		return null;
	}

	public boolean hasAttribute(String name) {
	    return _map.containsKey(name);
	}
	
	/**
	 * Sets a name, value pair into Map of
	 * BbAttribute objects.
	 *
	 * @param strName attribute name to store
	 * @param val     attribute value to store
	 * @param eType   attribute type
	 */
	protected void setValue( String strName, Object val, BbAttribute.Type eType )
		throws BbAttributeException
	{
		// The first set fixes an attribute's type. A later set with another type throws and leaves
		// the value unchanged.
		BbAttribute attrib = getBbAttribute( strName );
		if ( attrib != null )
		{
			if ( attrib.getType() != eType )
			{
				throw new BbAttributeException( "The requested attribute \"" + strName + "\" can not be set because the provided value is the wrong type. "
						+ "The attribute is of type " + attrib.getType() + " and the provided value is of type " + eType + "." );
			}
			attrib.setValue( val );
		}
		else
		{
			// The new attribute's constructor marks this container dirty through its parent
			// reference.
			_map.put( strName, new BbAttribute( eType, strName, val, this ) );
		}
	}


	public Integer getInteger( String strName )
		throws BbAttributeException
	{
		return (Integer)getValue( strName, BbAttribute.Type.INTEGER );
	}

	public Integer getSafeInteger( String strName )
		throws BbAttributeException
	{
		// null stands for both a missing attribute and a stored null, and both give the default.
		Integer val = getInteger( strName );
		if ( val == null )
			return SAFE_INTEGER;
		else
			return val;
	}

	public void setInteger( String strName, int val )
		throws BbAttributeException
	{
		setInteger( strName, Integer.valueOf( val ) );
	}


	public void setInteger( String strName, Integer val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.INTEGER );
	}


	public Long getLong( String strName )
		throws BbAttributeException
	{
		return (Long)getValue( strName, BbAttribute.Type.LONG );
	}

	public Long getSafeLong( String strName )
		throws BbAttributeException
	{
		Long val = getLong( strName );
		if ( val == null )
			return SAFE_LONG;
		else
			return val;
	}

	public void setLong( String strName, long val )
		throws BbAttributeException
	{
		setLong( strName, Long.valueOf( val ) );
	}


	public void setLong( String strName, Long val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.LONG );
	}


	public Float getFloat( String strName )
		throws BbAttributeException
	{
		return (Float)getValue( strName, BbAttribute.Type.FLOAT );
	}

	public Float getSafeFloat( String strName )
		throws BbAttributeException
	{
		Float val = getFloat( strName );
		if ( val == null )
			return SAFE_FLOAT;
		else
			return val;
	}

	public void setFloat( String strName, float val )
		throws BbAttributeException
	{
		setFloat( strName, new Float( val ) );
	}


	public void setFloat( String strName, Float val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.FLOAT );
	}


	public Double getDouble( String strName )
		throws BbAttributeException
	{
		return (Double)getValue( strName, BbAttribute.Type.DOUBLE );
	}

	public Double getSafeDouble( String strName )
		throws BbAttributeException
	{
		Double val = getDouble( strName );
		if ( val == null )
			return SAFE_DOUBLE;
		else
			return val;
	}

	public void setDouble( String strName, double val )
		throws BbAttributeException
	{
		setDouble( strName, new Double( val ) );
	}


	public void setDouble( String strName, Double val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.DOUBLE );
	}


	public Boolean getBoolean( String strName )
		throws BbAttributeException
	{
		return (Boolean)getValue( strName, BbAttribute.Type.BOOLEAN );
	}

	public Boolean getSafeBoolean( String strName )
		throws BbAttributeException
	{
		Boolean val = getBoolean( strName );
		if ( val == null )
			return SAFE_BOOLEAN;
		else
			return val;
	}

	public void setBoolean( String strName, boolean val )
		throws BbAttributeException
	{
		setBoolean( strName, Boolean.valueOf( val ) );
	}


	public void setBoolean( String strName, Boolean val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.BOOLEAN );
	}


	public String getString( String strName )
		throws BbAttributeException
	{
		return (String)getValue( strName, BbAttribute.Type.STRING );
	}

	public String getSafeString( String strName )
		throws BbAttributeException
	{
		String val = getString( strName );
		if ( val == null )
			return SAFE_STRING;
		else
			return val;
	}

	public void setString( String strName, String val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.STRING );
	}


	public Calendar getCalendar( String strName )
		throws BbAttributeException
	{
		return (Calendar)getValue( strName, BbAttribute.Type.CALENDAR );
	}


	public void setCalendar( String strName, Calendar val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.CALENDAR );
	}


	public Object getObject( String strName )
		throws BbAttributeException
	{
		return getValue( strName, BbAttribute.Type.OBJECT );
	}


	public void setObject( String strName, Object val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.OBJECT );
	}

	/**
	 * Creates the named attribute if needed and leaves it
	 * without a value.
	 */
	public void setObject( String strName )
		throws BbAttributeException
	{
		// If the name already exists with another type, this throws before any clearing.
		setValue( strName, null, BbAttribute.Type.OBJECT );
		// A read-only attribute throws ImmutableException here.
		getBbAttribute( strName ).setValue(); // force to unset value
	}


	public Id getId( String strName )
		throws BbAttributeException
	{
		return (Id)getValue( strName, BbAttribute.Type.ID );
	}

	public Id getSafeId( String strName )
		throws BbAttributeException
	{
		Id val = getId( strName );
		if ( val == null )
			return SAFE_ID;
		else
			return val;
	}

	public void setId( String strName, Id val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.ID );
	}


	public BbEnum getBbEnum( String strName )
		throws BbAttributeException
	{
		return (BbEnum)getValue( strName, BbAttribute.Type.BBENUM );
	}


	public void setBbEnum( String strName, BbEnum val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.BBENUM );
	}

	/**
	 * There is no throws clause, but a type mismatch still throws BbAttributeException, since it
	 * is unchecked.
	 */
	public Enum<?> getJavaEnum(String strName)
	{
	  return (Enum<?>)getValue( strName, BbAttribute.Type.JAVAENUM );
	}

	public void setJavaEnum( String strName, Enum<?> val )
	{
	  setValue( strName, val, BbAttribute.Type.JAVAENUM );
	}


	public FormattedText getFormattedText( String strName )
		throws BbAttributeException
	{
		return (FormattedText)getValue( strName, BbAttribute.Type.FORMATTEDTEXT );
	}

	public FormattedText getSafeFormattedText( String strName )
		throws BbAttributeException
	{
		FormattedText val = getFormattedText( strName );
		if ( val == null )
			return SAFE_FORMATTED_TEXT;
		else
			return val;
	}

	public void setFormattedText( String strName, FormattedText val )
		throws BbAttributeException
	{
		setValue( strName, val, BbAttribute.Type.FORMATTEDTEXT );
	}

    public IBbObject getBbObject( String strName )
        throws BbAttributeException
    {
        return (IBbObject)getValue( strName, BbAttribute.Type.BBOBJECT );
    }
    
    public void setBbObject( String strName, IBbObject val )
        throws BbAttributeException
    {
        setValue( strName, val, BbAttribute.Type.BBOBJECT );
    }
    
    /**
     * Creates the named attribute if needed and leaves it
     * without a value.
     */
    public void setBbObject( String strName )
        throws BbAttributeException
    {
        setValue( strName, null, BbAttribute.Type.BBOBJECT );
        getBbAttribute( strName ).setValue(); // force to unset value
    }
    
	@Deprecated
	public void addBbAttribute( BbAttribute theAttrib )
	{
		// An existing attribute with the same name is kept. The added attribute still reports
		// dirtiness to its own parent, not necessarily this object.
		if ( !_map.containsKey( theAttrib.getName() ) )
		{
			_map.put( theAttrib.getName(), theAttrib );
			setIsDirty( true );
		}
	}


	public void addBbAttributes( BbAttributes attribs )
	{
		// Same-named attributes are replaced. The BbAttribute instances become shared with
		// attribs, so a change made through either container shows in both. Dirtiness on them
		// still goes to their original parent.
		_map.putAll( attribs._map );
		setIsDirty( true );
	}


	/**
	 * Removes an attribute from the list
	 *
	 * @param strName attribute name to remove
	 */
	public void removeBbAttribute( String strName )
	{
		// Removing an attribute does not mark this object dirty.
		BbAttribute attrib = getBbAttribute( strName );
		if ( attrib == null )
			return;
		_map.remove( strName );
	}


	/**
	 *  Returns the attribute with the given name from the map.
	 *  Returns null if no object exists for this name.
	 *
	 * @param strName attribute name to return
	 * @return BbAttribute attribute for the key
	 */
	public BbAttribute getBbAttribute( String strName )
	{
		return _map.get( strName );
	}


	/**
	 * Test to see if the attribute is dirty. An
	 * BbAttribute object is responsible for
	 * indicating it's dirty status.
	 *
	 * @return True if this BbAttributes has been modified.
	 */
	public boolean getIsDirty() { return _bIsDirty; }


	/**
	 * Set the dirty flag for this BbAttributes object;
	 * clearing it also clears the flag on all attributes.
	 *
	 * @param bIsDirty The new dirty flag state.
	 */
	public void setIsDirty( boolean bIsDirty )
	{
		_bIsDirty = bIsDirty;

		// Only clearing cascades to the attributes; marking dirty leaves them as they are.
		if ( !bIsDirty )
		{
			// Clear the dirty flag on all attributes
			Iterator<BbAttribute> itr = _map.values().iterator();
			while ( itr.hasNext() )
				itr.next().setIsDirty( false );
		}
	}


	/**
	 * Set the dirty flag for this BbAttributes object,
	 * and the area it is observing. Propogate the value
	 * down for all objects in the map.
	 *
	 * @param bIsDirty The new dirty flag state.
	 */
	public void setIsDirtyCascading( boolean bIsDirty )
	{
		_bIsDirty = bIsDirty;

		// Propagate the dirty flag to all attributes
		Iterator<BbAttribute> itr = _map.values().iterator();
		// Each attribute marked dirty calls back setIsDirty(true) on its own parent.
		while ( itr.hasNext() )
			itr.next().setIsDirty( bIsDirty );
	}


	/**
	 * Set the "is set" flag on all objects in the map.
	 *
	 * @param bIsSet The new "is set" flag state.
	 */
	public void setIsSetCascading( boolean bIsSet )
	{
		// Values and dirty flags are untouched. An attribute marked unset keeps its value.
		Iterator<BbAttribute> itr = _map.values().iterator();
		while ( itr.hasNext() )
			itr.next().setIsSet( bIsSet );
	}


	/**
	 * Resets this attributes object and all of
	 * its children with the dirty flag set false.
	 *
	 */
	public void reset()
	{
		// Values are kept but marked unset. The next setValue on each attribute then counts as a
		// change, even when the value is equal.
		_bIsDirty = false;
		for ( BbAttribute attrib : _map.values() )
		{
			attrib.setIsDirty( false );
			attrib.setIsSet( false );
		}
	}


	/**
	 *  Returns array list of BbAttribute objects
	 *
	 *
	 * @return ArrayList of BbAttribute objects
	 */
	public List<BbAttribute> getBbAttributeList()
	{
		// The list is a copy, so adding to or removing from it leaves the map alone. The
		// attributes in it are shared.
		return new ArrayList<BbAttribute>( _map.values() );
	}

	// ---------------------------------------------------------------------------
	// -------- BEGIN OVERRIDDEN CLONE METHODS -----------------------------------
	// ---------------------------------------------------------------------------

	public Object clone()
		throws CloneNotSupportedException
	{
		// super.clone copies only the map reference. init() then gives the copy its own map, so
		// the two objects stay independent.
		BbAttributes bbAtts = null;

		// ------ out of the box semantics ------
		bbAtts = (BbAttributes)super.clone();

		// ------ custom semantics ------
		bbAtts.init();
		// Each attribute is rebuilt with the copy as its parent, starting set and dirty. This
		// holds even if the original was unset or read-only; those flags are not copied.
		Iterator<BbAttribute> itr = _map.values().iterator();
		while ( itr.hasNext() )
		{
			BbAttribute bbAtt = itr.next();
			bbAtts.setValue( bbAtt.getName(), bbAtt.getValue(), bbAtt.getType() );
		}

		return bbAtts;
	}

	// ---------------------------------------------------------------------------
	// -------- END OVERRIDDEN CLONE METHODS -------------------------------------
	// ---------------------------------------------------------------------------


	/**
	 * Returns blackboard attributes list as a comma delimited string
	 *
	 *
	 * @return String Blackboard attributes as comma delimited string
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		// Printed through each BbAttribute's toString, for example {size=size: 3}.
		buf.append( _map.toString() );
		return buf.toString();
	}

	/**
	 * Java Map of name/value pairs
	 */
	private Map<String,BbAttribute> _map;

	/**
	 * indicates whether this object has been modified
	 */
	private boolean _bIsDirty = true;

}
