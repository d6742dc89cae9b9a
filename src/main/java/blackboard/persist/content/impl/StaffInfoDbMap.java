/*
 * Maps staff information objects to columns of the staffinformation table and chooses the concrete
 * class for each row. MAP is built once in the static block, and both the loader and the persister
 * use it. newObjectInstance reads the folder flag from the current row, so folder rows become
 * StaffInfoFolder and all other rows become StaffInfo. The property names registered here ("id",
 * "ParentId", "IsFolder", "Position") are the ones the loader's queries and filtered field list
 * refer to.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

public class StaffInfoDbMap extends DbBbObjectMap
{
	public StaffInfoDbMap(Class<?> objectClass, String strTableName)
	{
		super(objectClass, strTableName);
	}


	/**
	 * @see blackboard.persist.impl.mapping.DbObjectMap#newObjectInstance(java.sql.ResultSet, java.lang.String)
	 */
	public Object newObjectInstance(ResultSet rst, String strTableAlias)
	throws SQLException, PersistenceException
	{
		// if it's a folder, create that type, otherwise create a plain staffinfo
		DbMapping map = getMapping("IsFolder");

		// Reads folder_ind through the IsFolder mapping with the caller's table alias, so the
		// column has to be present in every result set this map unmarshalls.
		Boolean isFolder = (Boolean)map.unmarshall(null, rst, strTableAlias);

		return (isFolder.booleanValue() ? new StaffInfoFolder() : new StaffInfo());
	}


	/** The staff information object map */
	public static final DbObjectMap MAP;

	static
	{
		// The loader's hand-written SQL also names pk1, crsmain_pk1, parent_pk1 and position
		// directly. Renaming a column here does not change those queries.
		MAP = new StaffInfoDbMap(StaffInfo.class,	"staffinformation");

		// The id maps to pk1 with use flags that differ from all the other mappings.
		MAP.addMapping(new DbIdMapping("id", StaffInfo.DATA_TYPE, "pk1",
			DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified",
			DbMapping.Use.NONE, DbMapping.Use.NONE, false));
		MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		// A null parent marks the course's top folder.
		MAP.addMapping(new DbIdMapping("ParentId", StaffInfo.DATA_TYPE, "parent_pk1",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("IsFolder", "folder_ind",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		// Position is the sort key for siblings, both in loadByParentId and in the course tree
		// query.
		MAP.addMapping(new DbPositionMapping("Position", "position",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbStringMapping("TitleColor", "font_color",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Title", "title",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

		MAP.addMapping(new DbStringMapping("Phone", "phone",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("Sirtitle", "sirtitle",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("GivenName", "first_name",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("FamilyName", "last_name",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("Email", "email",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("OfficeHours", "office_hours",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("OfficeAddress", "office_address",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

		// The image is held as a file reference stored in the image column.
		MAP.addMapping(new DbBbFileMapping("ImageFile", "image", null, DbMapping.Use.INPUT,
			DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("HomePageUrl", "homepage_url",
			DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// The biography text is stored in a clob column, and its format is stored separately in
		// text_format_type.
		MAP.addMapping(new DbFormattedTextClobMapping("Biography", "biography",
			"text_format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
	}

}
