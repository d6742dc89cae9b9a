/*
 * Defines the standard course item content type. Its constructor assigns the item content handler
 * and the regular render type. The restriction-date accessors read and write Content's own start
 * and end dates. The deprecated assessment, area and type accessors are kept only for
 * compatibility, together with their enum classes: the getters return fixed values and the setters
 * discard their arguments.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.util.Calendar;

public class CourseDocument extends Content 
{

	public CourseDocument() 
	{
		// Every new document starts with the item handler and the REGULAR render type in its
		// attribute map, and callers can override both afterwards.
		_bbAttributes.setString("ContentHandler", ContentHandlerInfo.Item.getHandle());
	    _bbAttributes.setBbEnum("RenderType", RenderType.REGULAR);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public Id getAsmtId()
	{
		// Always returns UNSET_ID; setAsmtId stores nothing, so a value set earlier is never read
		// back.
		return Id.UNSET_ID;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void setAsmtId(Id iAsmtId) {}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final class Area extends BbEnum 
	{
		private Area(String enumFieldName) 
		{
			super(enumFieldName);

		}
		
		public static final Area COURSE_INFORMATION = new Area("COURSE_INFORMATION");
		
		public static final Area COURSE_DOCUMENTS = new Area("COURSE_DOCUMENTS");
		
		public static final Area COURSE_ASSIGNMENTS = new Area("COURSE_ASSIGNMENTS");
		
		public static final Area COURSE_BOOKS = new Area("COURSE_BOOKS");

		/**
		 * The CONTENT_AREA_n constants are aliases that resolve to the four named areas in order,
		 * so for example CONTENT_AREA_2 is COURSE_DOCUMENTS.
		 */
		public static final Area CONTENT_AREA_1 = (Area) defineAlias(COURSE_INFORMATION);
		
		public static final Area CONTENT_AREA_2 = (Area) defineAlias(COURSE_DOCUMENTS);
				
		public static final Area CONTENT_AREA_3 = (Area) defineAlias(COURSE_ASSIGNMENTS);
		
		public static final Area CONTENT_AREA_4 = (Area) defineAlias(COURSE_BOOKS);
		
		/**
		 * COURSE_INFORMATION is registered as the enum's default.
		 */
		public static final Area DEFAULT = (Area) defineDefault(COURSE_INFORMATION);

		
		public static Area[] getValues() 
		{
			return (Area[])getValues(Area.class);
		}

		/**
		 * Maps an external string back to an Area through BbEnum's registry and throws
		 * IllegalArgumentException for an unknown string.
		 */
		public static Area fromExternalString(String externalString) throws IllegalArgumentException 
		{
			return (Area) fromExternalString(externalString, Area.class);
		}		
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public Area getArea()
	{
		// Always null, and setArea ignores its argument, so the area cannot be stored on a
		// document.
		return null;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void setArea(Area eArea) {}

	public Calendar getRestrictionStartDate()
	{
		// The restriction dates share storage with the start and end dates, so changing either
		// name changes both views.
		return getStartDate();
	}

	public void setRestrictionStartDate(Calendar cRestrictionStartDate)
	{
		setStartDate(cRestrictionStartDate);
	}

	public Calendar getRestrictionEndDate()
	{
		return getEndDate();
	}

	public void setRestrictionEndDate(Calendar cRestrictionEndDate)
	{
		setEndDate(cRestrictionEndDate);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public static final class Type extends BbEnum 
	{
		private Type(String enumFieldName) 
		{
			super(enumFieldName);
			
		}

		public static final Type CONTENT = new Type("CONTENT");
		
		public static final Type LESSON = new Type("LESSON");
		
		public static final Type FILE_ONLY_LESSON = new Type("FILE_ONLY_LESSON");
		
		/**
		 * CONTENT is registered as the default Type.
		 */
		public static final Type DEFAULT = (Type) defineDefault(CONTENT);


		public static Type[] getValues() 
		{
			return (Type[])getValues(Type.class);
		}

		public static Type fromExternalString(String externalString) throws IllegalArgumentException 
		{
			return (Type) fromExternalString(externalString, Type.class);
		}		
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public Type getType()
	{
		// Always null; setType likewise ignores its argument.
		return null;
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public void setType(Type eType) {}

	@Override
	public DataType getDataType()
	{
		// Returns the static DATA_TYPE; COURSE_DOCUMENT_DATA_TYPE refers to the same object.
		return DATA_TYPE;
	}

	// Static variables.
	public static final DataType DATA_TYPE = new DataType(CourseDocument.class);
    
    /**
     * @deprecated Migrate to <code>DATA_TYPE</code>.
     */
    @Deprecated
    public static final DataType COURSE_DOCUMENT_DATA_TYPE = DATA_TYPE; 
}
