package blackboard.data;

import blackboard.base.BbEnum;

import java.util.Calendar;

/**
 *  BbAttribute is a container class for a single
 *  attribute. This class defines all of the information
 *  that is required to describe a single attribute.
 */
public class BbAttribute
{

	/**
	 * Constructor is given a name and value
	 * to define the attribute.
	 *
	 * @param strName  attribute name
	 * @param val      attribute value
	 */
	protected BbAttribute( Type eType, String strName, Object val, BbAttributes parent )
	{
		// A new attribute starts set and dirty.
		_eType = eType;
		_strName = strName;
		_value = val;
		_parent = parent;

		// setIsDirty also marks _parent dirty, so a null parent throws NullPointerException here.
		setIsDirty( true );
		setIsSet( true );
	}

	/**
	 * Get the name of the attribute
	 *
	 * @return The name value.
	 */
	public String getName() { return _strName; }

	/**
	 * Get the type of the attribute
	 *
	 * @return The type.
	 */
	public Type getType() { return _eType; }


	public boolean getIsReadOnly() { return _bIsReadOnly; }


	public void setIsReadOnly( boolean r ) { _bIsReadOnly = r; }


	/**
	 * Get the value
	 *
	 * @return The value object.
	 */
	public Object getValue() { return _value; }


	/**
	 * Clears the value and marks the attribute as unset.
	 */
	protected void setValue()
	{
		// An attribute that is already unset is left alone, and its dirty flag does not change.
		if ( getIsReadOnly() )
			throw new ImmutableException();
		if ( getIsSet() )
		{
			_value = null;
			setIsSet( false );
			setIsDirty( true );
		}
	}


	/**
	 * Set the value
	 *
	 * @param val set the value
	 */
	public void setValue( Object val )
	{
		// An unset attribute takes any value, including null, and becomes set and dirty.
		if ( getIsReadOnly() )
			throw new ImmutableException();
		if ( getIsSet() == false )
		{
			_value = val;
			setIsSet( true );
			setIsDirty( true );
		}
		else
		{
			// Check to see if the objects are equal...
			// Note: if one is null, and the other is not,
			//       the objects are not the same, and not equal
			//       therefore setting the value.
			if ( _value == null && val == null )
			{
				// If they are both null,
				// then they are the same, and don't need to be set.
			}
			else if ( ( _value == null && val != null )
					|| ( _value != null && val == null ) )
			{
				// The dirty flag rises only on a real change. Two null values, or values that are
				// equal, keep the old instance and leave the flag as it was.
				_value = val;
				setIsDirty( true );
			}
			else
			{
				// both values are not null - compare them
				try
				{
					// Note: the values may not be of type _eType!
					if ( ( _value == val )
							|| ( _value.equals( val ) ) )
					{
						// the objects are the same, and don't need to be set
					}
					else
					{
						// the objects are different
						_value = val;
						setIsDirty( true );
					}
				}
				catch ( Exception e )
				{
					// when an exception occurs when comparing the objects
					// assume they are the different, and set the value
					_value = val;
					// Any exception thrown by equals is treated as a change.
					setIsDirty( true );
				}
			}
		}
	}


	/**
	 * Tests to see if the attribute has a value set
	 */
	public boolean getIsSet() { return _bIsSet; }


	protected void setIsSet( boolean bIsSet )
	{
		_bIsSet = bIsSet;
	}


	/**
	 * Test to see if the attribute is dirty
	 *
	 * @return True if this BbAttribute has been modified.
	 */
	public boolean getIsDirty() { return _bIsDirty; }


	/**
	 * Set the dirty flag; marking it dirty also marks the parent dirty.
	 *
	 * @param bIsDirty The new dirty flag state.
	 */
	public void setIsDirty( boolean bIsDirty )
	{
		// Marking dirty propagates up to the parent; clearing the flag never touches the parent.
		_bIsDirty = bIsDirty;
		if ( bIsDirty )
		{
			_parent.setIsDirty( true );
		}
	}


	/**
	 * Returns the attribute as "name: value"
	 *
	 * @return String representation of this attribute
	 */
	public String toString()
	{
		// An unset attribute shows a placeholder. A BBOBJECT value prints only its own toString,
		// without the name.
		if ( getIsSet() == false )
			return (getName() + ": " + "{UNSET VALUE}");
		else if ( getType() == Type.CALENDAR )
			return( getName() + ": " + (getValue() == null ? null : ((Calendar)getValue()).getTime()) );
		else if (getType() == Type.BBOBJECT)
			return (getValue() == null ? getName() + ": null" : getValue().toString());
		else
			return( getName() + ": " + getValue() );
	}


	/**
	 * BbAttributes compares Type values with != and ==. Each constant must therefore stay a single
	 * shared instance.
	 */
	@SuppressWarnings("serial")
	public static final class Type extends BbEnum
	{
		public static final Type INTEGER = new Type( "INTEGER" );
		public static final Type LONG = new Type( "LONG" );
		public static final Type FLOAT = new Type( "FLOAT" );
		public static final Type DOUBLE = new Type( "DOUBLE" );
		public static final Type BOOLEAN = new Type( "BOOLEAN" );
		public static final Type STRING = new Type( "STRING" );
		public static final Type CALENDAR = new Type( "CALENDAR" );
		public static final Type OBJECT = new Type( "OBJECT" );
		public static final Type ID = new Type( "ID" );
		public static final Type BBENUM = new Type( "BBENUM" );
		public static final Type FORMATTEDTEXT = new Type( "FORMATTEDTEXT" );
        public static final Type BBOBJECT = new Type( "BBOBJECT" );
        public static final Type JAVAENUM = new Type( "JAVAENUM" );

		/**
		 * An attribute built without an explicit type is OBJECT.
		 */
		public static final Type DEFAULT = (Type)defineDefault( OBJECT );


		private Type( String enumFieldName )
		{
			super( enumFieldName );
		}


		public static Type[] getValues()
		{
			return (Type[])BbEnum.getValues( Type.class );
		}


		public static Type fromExternalString( String externalString )
			throws IllegalArgumentException
		{
			return (Type)BbEnum.fromExternalString( externalString, Type.class );
		}

	}


	/**
	 * The name (identifier) associated
	 * with this attribute.
	 */
	private String _strName = null;

	/**
	 * The value associated with this attribute.
	 */
	private Object _value = null;

	/**
	 * The type of the value
	 */
	private Type _eType = Type.DEFAULT;

	/**
	 * A flag that describes if this BbAttribute
	 * has been modified.
	 */
	private boolean _bIsDirty = false;

	/**
	 * A flag that describes if this BbAttribute
	 * is set.  When a new property is constructed,
	 * it is considered to be set.  When it
	 * is reset, it is considered to be unset.
	 */
	private boolean _bIsSet = false;

	/**
	 * If this attribute is immutable
	 */
	private boolean _bIsReadOnly = false;

	/**
	 * A reference to the BbAttributes that is the
	 * parent of this object
	 */
	private BbAttributes _parent = null;

}
