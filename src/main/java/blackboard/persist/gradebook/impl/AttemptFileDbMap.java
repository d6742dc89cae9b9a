/*
 * Describes how an AttemptFile maps to two tables. MAP covers the files row, and ATTEMPT_FILES_MAP
 * covers the attempt_files join row that links a file to its attempt and file type.
 * FILE_TYPE_MAPPING turns FileType values into single-letter codes; the loader and persister use
 * it directly when they bind or read file_type. Static fields and the static block run in textual
 * order, so MAP exists before the block adds its mappings.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.AttemptFile.Action;
import blackboard.data.gradebook.impl.AttemptFile.FileType;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * This class describes the mapping between an <code>AttemptFile</code>'s
 * fields and the columns in the database.
 * 
 */
public class AttemptFileDbMap extends DbBbObjectMap
{
	/**
	 * Constructor
	 * @param objectClass
	 * @param strTableName
	 */
	public AttemptFileDbMap(Class<?> objectClass, String strTableName)
	{
		super(objectClass, strTableName);
	}

	/**
	 * Built before the static block, which adds every files-column mapping to this instance.
	 */
	public static final DbObjectMap MAP = new AttemptFileDbMap(AttemptFile.class, "files");

	public static final DbObjectMap ATTEMPT_FILES_MAP;

	public static final DbBbEnumMapping FILE_TYPE_MAPPING;

	static
	{
		// The id is read from pk1, which the loader uses as the AttemptFile's id.
		MAP.addMapping(new DbIdMapping("id", AttemptFile.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
		MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE, Use.NONE, false));
		MAP.addMapping(new DbIdMapping("ParentId", AttemptFile.DATA_TYPE, "parent_pk1", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbBooleanMapping("IsRecycled", "recycled", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbLongMapping("FileSize", "file_size", Use.INPUT, Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("Name", "file_name", Use.INPUT, Use.INPUT, false, true));
		MAP.addMapping(new DbStringMapping("LinkName", "link_name", Use.INPUT, Use.INPUT, false, true));
		// Action is stored under the names it is bound to, with Action.DEFAULT set as the default.
		DbBbEnumMapping mapping = new DbBbEnumMapping("Action",
				"file_action", Use.INPUT, Use.INPUT, false);
		mapping.bind(Action.EMBED, "EMBED");
		mapping.bind(Action.LINK, "LINK");
		mapping.bind(Action.PACKAGE, "PACKAGE");
		mapping.setDefault(Action.DEFAULT);
		MAP.addMapping(mapping);

		// This join-table map is used by the persister's delete to remove the attempt_files row by
		// id.
		ATTEMPT_FILES_MAP = new DbBbObjectMap(AttemptFile.class, "attempt_files");
		ATTEMPT_FILES_MAP.addMapping(new DbIdMapping("id", AttemptFile.DATA_TYPE, "files_pk1", Use.INPUT, Use.INPUT, false));
		ATTEMPT_FILES_MAP.addMapping(new DbIdMapping("AttemptId", Attempt.DATA_TYPE, "attempt_pk1", Use.INPUT, Use.INPUT, false));

		// Codes are S for student, C for instructor comments and N for instructor notes, with
		// FileType.DEFAULT set as the default.
		FILE_TYPE_MAPPING = new DbBbEnumMapping("FileType", "file_type", Use.INPUT, Use.INPUT, false);
		FILE_TYPE_MAPPING.bind(FileType.STUDENT, "S");
		FILE_TYPE_MAPPING.bind(FileType.INSTRUCTOR_COMMENTS, "C");
		FILE_TYPE_MAPPING.bind(FileType.INSTRUCTOR_NOTES, "N");
		FILE_TYPE_MAPPING.setDefault(FileType.DEFAULT);
		ATTEMPT_FILES_MAP.addMapping(FILE_TYPE_MAPPING);
	}
}
