/*
 * Loads AttemptFile records by joining the files table with the attempt_files join table. Rows can
 * be picked by file id, by attempt id, by attempt id and file type, by attempt id, type and file
 * name, or by an outcome-definition id reached through attempt and gradebook_grade. Each public
 * overload passes down to the form that takes a Connection and a heavy flag, which builds one of
 * the private query classes and hands it to the base loader's loadObject or loadList. Every query
 * unmarshalls the files columns through AttemptFileDbMap.MAP under the "f" alias, then sets the
 * attempt id and file type from the join-table columns. A heavy load then attaches each file's
 * registry.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.AttemptFile.FileType;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.AttemptFileDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.registry.FileRegistryEntryDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

/**
 * Loads information about student attempt files persisted in the database.
 * 
 */
public class AttemptFileDbLoaderImpl extends NewBaseDbLoader<AttemptFile> implements AttemptFileDbLoader
{
	public AttemptFileDbLoaderImpl()
	{

	}

	public AttemptFile loadById(Id id) throws KeyNotFoundException, PersistenceException
	{
		// Light load; the connection and heavy flag are filled in by the deeper overloads, which
		// end at the four-argument form.
		return loadById(id, null);
	}

	public AttemptFile loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, con, false);
	}

	public AttemptFile loadById(Id id, boolean bHeavy) throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, null, bHeavy);
	}

	public AttemptFile loadById(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException,
			PersistenceException
	{
		LoadByIdQuery query = new LoadByIdQuery(id);
		// loadObject maps the single row the query yields, since files_pk1 picks one file.
		AttemptFile attemptFile = super.loadObject(query, con);
		// Registry data is only loaded on request, as it costs one extra registry lookup per file.
		if (bHeavy)
			return fillInTheRest(attemptFile, con);
		return attemptFile;
	}

	public List<AttemptFile> loadByAttemptId(Id id) throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptId(id, null);
	}

	public List<AttemptFile> loadByAttemptId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptId(id, con, false);
	}

	public List<AttemptFile> loadByAttemptId(Id id, boolean bHeavy) throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptId(id, null, bHeavy);
	}

	public List<AttemptFile> loadByAttemptId(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException,
			PersistenceException
	{
		LoadByAttemptIdQuery query = new LoadByAttemptIdQuery(id);
		// The list holds one entry per attempt_files row for this attempt.
		List<AttemptFile> list = super.loadList(query, con);

		// Heavy loading fills in every element of the list in place and returns that same list.
		if (bHeavy)
			return fillInTheRest(list, con);
		return list;
	}

	public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType) throws KeyNotFoundException,
			PersistenceException
	{
		return loadByAttemptIdAndFileType(id, fileType, null);
	}

	public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType, Connection con)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdAndFileType(id, fileType, con, false);
	}

	public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType, boolean bHeavy)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdAndFileType(id, fileType, null, bHeavy);
	}

	public List<AttemptFile> loadByAttemptIdAndFileType(Id id, FileType fileType, Connection con, boolean bHeavy)
			throws KeyNotFoundException, PersistenceException
	{
		// The type is turned into its stored code inside the query, so only rows of that one type
		// come back.
		LoadByAttemptIdAndFileTypeQuery query = new LoadByAttemptIdAndFileTypeQuery(id, fileType);
		List<AttemptFile> list = super.loadList(query, con);

		if (bHeavy)
			return fillInTheRest(list, con);
		return list;
	}

	/* (non-Javadoc)
	 * @see blackboard.persist.gradebook.ext.AttemptFileDbLoader#loadByOutcomeDefinitionId(blackboard.persist.Id, java.sql.Connection)
	 */
	public List<AttemptFile> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefinitionId);
		List<AttemptFile> list = super.loadList(query, con);
		// Unlike the other finders, this one has no light form: every file found gets its registry
		// loaded.
		return fillInTheRest(list, con);
	}

	

	public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdFileTypeAndFileName(id, fileType, fileName, null);
	}
	
	
	public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName, Connection con)
	throws KeyNotFoundException, PersistenceException
{
return loadByAttemptIdFileTypeAndFileName(id, fileType, fileName, con, false);
}
	
	public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType, String fileName, boolean bHeavy)
			throws KeyNotFoundException, PersistenceException
	{
		return loadByAttemptIdFileTypeAndFileName(id, fileType, fileName, null, bHeavy);
	}

	public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id id, FileType fileType , String fileName, Connection con, boolean bHeavy)
			throws KeyNotFoundException, PersistenceException
	{
		// Adds an exact file_name match to the attempt and type filters, so usually zero or one
		// file comes back.
		LoadByAttemptIdFileTypeAndFileNameQuery query = new LoadByAttemptIdFileTypeAndFileNameQuery(id, fileType, fileName);
		List<AttemptFile> list = super.loadList(query, con);

		if (bHeavy)
			return fillInTheRest(list, con);
		return list;
	}

	
	private AttemptFile fillInTheRest(AttemptFile attemptFile, Connection con) throws KeyNotFoundException,
			PersistenceException
	{
		// The registry loader is looked up by name on each call.
		FileRegistryEntryDbLoader loader = (FileRegistryEntryDbLoader) getLoader("FileRegistryEntryDbLoader");

		// The registry is keyed by the file's own id, which is the files pk1 that the query
		// unmarshalled.
		Registry registry = loader.loadRegistryByFileId(attemptFile.getId(), con);
		attemptFile.setRegistry(registry);

		return attemptFile;
	}

	/**
	 * Fills each element in turn and returns the same list; an empty list comes back unchanged.
	 */
	private List<AttemptFile> fillInTheRest(List<AttemptFile> list, Connection con) throws KeyNotFoundException,
			PersistenceException
	{
		Iterator<AttemptFile> i = list.iterator();
		while (i.hasNext())
		{
			fillInTheRest(i.next(), con);
		}
		return list;
	}

	/**
	 * Loads AttemptFile instances from the database using an AttemptFile's ID.
	 * 
	 */
	private static class LoadByIdQuery extends SelectQuery
	{
		/**
		 * Starts unset, so a query built with an unset id fails at assertIsSet rather than
		 * running.
		 */
		Id _id = Id.UNSET_ID;

		DbUnmarshaller _um = null;

		public LoadByIdQuery(Id id)
		{
			_id = id;
		}

		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			// The unmarshaller is built lazily on the first row because init needs the live
			// ResultSet; later rows reuse it, so its column setup happens once per query.
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			// Fills the fields that MAP declares from the "f"-prefixed files columns.
			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();

			// attempt_pk1 is aliased as atpk1 in the select list, and this column name must match
			// that alias.
			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE, getContainer()));
			// The empty prefix matches the unprefixed file_type alias; the column's code, for
			// example "S", becomes FileType.STUDENT through the bindings in AttemptFileDbMap.
			attemptFile.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));
			addResult(attemptFile);
		}

		protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
		{
			StringBuilder sql = new StringBuilder();
			// The two join columns come first with fixed aliases, followed by the files columns
			// that MAP produces for the "f" alias.
			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, "
					+ AttemptFileDbMap.MAP.getSelectColumnListSql("f");
			sql.append("SELECT " + selectList);
			sql.append(" FROM   files f, attempt_files atf ");
			sql.append(" WHERE  atf.files_pk1 = ? ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			// The id is checked before the statement is prepared, so an unset id fails without
			// opening a statement.
			_id.assertIsSet();
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			return stmt;
		}
	}

	/**
	 * Same row handling and select list as LoadByIdQuery, but the filter is on attempt_pk1, so it
	 * can return many rows.
	 */
	private static class LoadByAttemptIdQuery extends SelectQuery
	{
		Id _id = Id.UNSET_ID;

		DbUnmarshaller _um = null;

		public LoadByAttemptIdQuery(Id id)
		{
			_id = id;
		}

		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();

			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE, getContainer()));
			attemptFile.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));
			addResult(attemptFile);
		}

		protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
		{
			StringBuilder sql = new StringBuilder();
			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, "
					+ AttemptFileDbMap.MAP.getSelectColumnListSql("f");
			sql.append("SELECT " + selectList);
			sql.append(" FROM   files f, attempt_files atf ");
			// One attempt may own many attempt_files rows, and each one joins to its own files
			// row.
			sql.append(" WHERE  atf.attempt_pk1 = ? ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			_id.assertIsSet();
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			return stmt;
		}
	}

	/**
	 * Narrows LoadByAttemptIdQuery with a second bound parameter for the file type code.
	 */
	private static class LoadByAttemptIdAndFileTypeQuery extends SelectQuery
	{
		Id _id = Id.UNSET_ID;

		DbUnmarshaller _um = null;

		FileType _fileType = null;

		public LoadByAttemptIdAndFileTypeQuery(Id id, FileType fileType)
		{
			_id = id;
			_fileType = fileType;
		}

		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();

			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE, getContainer()));
			attemptFile.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));
			addResult(attemptFile);
		}

		protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
		{
			StringBuilder sql = new StringBuilder();
			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, "
					+ AttemptFileDbMap.MAP.getSelectColumnListSql("f");
			sql.append("SELECT " + selectList);
			sql.append(" FROM   files f, attempt_files atf ");
			sql.append(" WHERE  atf.attempt_pk1 = ? ");
			sql.append("  AND  atf.file_type = ? ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			_id.assertIsSet();
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			// Writes the code bound to the type into parameter 2, for example INSTRUCTOR_NOTES
			// becomes "N".
			AttemptFileDbMap.FILE_TYPE_MAPPING.marshall(getContainer(), stmt, 2, _fileType);
			return stmt;
		}
	}

	
	/**
	 * Adds a third parameter for the file name to the attempt-and-type filter.
	 */
	private static class LoadByAttemptIdFileTypeAndFileNameQuery extends SelectQuery
	{
		Id _id = Id.UNSET_ID;

		DbUnmarshaller _um = null;

		FileType _fileType = null;
		String _fileName = "";

		public LoadByAttemptIdFileTypeAndFileNameQuery(Id id, FileType fileType, String fileName)
		{
			_id = id;
			_fileType = fileType;
			_fileName = fileName;
		}

		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();

			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE, getContainer()));
			attemptFile.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));
			addResult(attemptFile);
		}

		protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
		{
			StringBuilder sql = new StringBuilder();
			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, "
					+ AttemptFileDbMap.MAP.getSelectColumnListSql("f");
			sql.append("SELECT " + selectList);
			sql.append(" FROM   files f, attempt_files atf ");
			sql.append(" WHERE  atf.attempt_pk1 = ? ");
			sql.append("  AND  atf.file_type = ? ");
			// Tabs act as ordinary whitespace in the SQL, so this clause joins the others like the
			// space-separated ones.
			sql.append("\tAND\tf.file_name = ? ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			_id.assertIsSet();
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			AttemptFileDbMap.FILE_TYPE_MAPPING.marshall(getContainer(), stmt, 2, _fileType);
			// Bound as a plain string, so the match is exact as far as the database's string
			// comparison goes.
			stmt.setString(3, _fileName);
			return stmt;
		}
	}

	
	/**
	 * Reaches files from a gradebook column: gradebook_grade rows of that column, their attempts,
	 * those attempts' attempt_files rows, then the files.
	 */
	private static class LoadByOutcomeDefinitionIdQuery extends SelectQuery
	{
		Id _id = Id.UNSET_ID;

		DbUnmarshaller _um = null;

		public LoadByOutcomeDefinitionIdQuery(Id id)
		{
			_id = id;
		}

		protected void processRow(ResultSet rst) throws SQLException, PersistenceException
		{
			if (_um == null)
			{
				_um = new DbBbObjectMapUnmarshaller(AttemptFileDbMap.MAP, "f");
				_um.init(getContainer(), rst);
			}

			AttemptFile attemptFile = (AttemptFile) _um.unmarshall();

			attemptFile.setAttemptId(Bb5Util.unmarshallId(rst, "atpk1", Attempt.DATA_TYPE, getContainer()));
			attemptFile.setFileType((FileType) AttemptFileDbMap.FILE_TYPE_MAPPING.unmarshall(getContainer(), rst, ""));
			addResult(attemptFile);
		}

		protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
		{
			StringBuilder sql = new StringBuilder();
			String selectList = "atf.attempt_pk1 atpk1, atf.file_type file_type, "
					+ AttemptFileDbMap.MAP.getSelectColumnListSql("f");
			sql.append("SELECT " + selectList);
			sql.append(" FROM   files f, attempt_files atf, attempt a, gradebook_grade gg ");
			// There is no trailing space here, but each following fragment starts with spaces, so
			// the clauses stay apart.
			sql.append(" WHERE gg.gradebook_main_pk1 = ?");
			sql.append("  AND  a.gradebook_grade_pk1 = gg.pk1");
			sql.append("  AND  atf.attempt_pk1 = a.pk1 ");
			sql.append("  AND  atf.files_pk1 = f.pk1 ");
			// Same unset-id guard as the other queries, applied to the outcome-definition id.
			_id.assertIsSet();
			PreparedStatement stmt = con.prepareStatement(sql.toString());
			Bb5Util.setId(stmt, 1, _id);
			return stmt;
		}
	}
}
