/*
 * Reads OutcomeDefinitionCategory rows from the table mapped by OutcomeDefinitionCategoryDbMap.
 * Categories can be loaded by id, by course and title, or as a course's list ordered
 * case-insensitively by name. Each overload without a connection delegates with null. Single-row
 * lookups build SimpleSelectQuery filters from property names, while the course list uses a
 * hand-written SelectQuery so it can control ordering. isInUse asks the OutcomeDefinitionDbLoader
 * registered in the persistence manager for definitions in the category.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Loader for <code>OutcomeDefinitionCategory</code> objects
 * 
 */
public class OutcomeDefinitionCategoryDbLoaderImpl extends NewBaseDbLoader<OutcomeDefinitionCategory> implements
        OutcomeDefinitionCategoryDbLoader
{
    
    /**
     * Create a new <code>OutcomeDefinitionCategoryDbLoaderImpl</code> object
     */
    public OutcomeDefinitionCategoryDbLoaderImpl()
    {
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader#loadById(blackboard.persist.Id)
     */
    public OutcomeDefinitionCategory loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader#loadById(blackboard.persist.Id,
     *      java.sql.Connection)
     */
    public OutcomeDefinitionCategory loadById(Id id, Connection con) throws KeyNotFoundException,
            PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionCategoryDbMap.MAP);
        // "id" is a property name, which the map resolves to the pk1 column.
        query.addWhere("id", id);
        return super.loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader#loadByCourseIdAndTitle(blackboard.persist.Id,
     *      java.lang.String)
     */
    public OutcomeDefinitionCategory loadByCourseIdAndTitle(Id courseId, String title) throws KeyNotFoundException,
            PersistenceException
    {
        return loadByCourseIdAndTitle(courseId, title, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader#loadByCourseIdAndTitle(blackboard.persist.Id,
     *      java.lang.String, java.sql.Connection)
     */
    public OutcomeDefinitionCategory loadByCourseIdAndTitle(Id courseId, String title, Connection con)
            throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionCategoryDbMap.MAP);
        // Both filters apply together; "title" resolves to the name column through the map.
        query.addWhere("courseId", courseId);
        query.addWhere("title", title);
        return super.loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader#loadByCourseId(blackboard.persist.Id)
     */
    public List<OutcomeDefinitionCategory> loadByCourseId(Id courseId) throws KeyNotFoundException,
            PersistenceException
    {
        return loadByCourseId(courseId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader#loadByCourseId(blackboard.persist.Id,
     *      java.sql.Connection)
     */
    public List<OutcomeDefinitionCategory> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException,
            PersistenceException
    {
        // A custom query is used instead of SimpleSelectQuery so the rows come back sorted by
        // name.
        LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
        return super.loadList(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader#isInUse(blackboard.persist.Id)
     */
    public boolean isInUse(Id categoryId) throws KeyNotFoundException, PersistenceException
    {
        return isInUse(categoryId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader#isInUse(blackboard.persist.Id,
     *      java.sql.Connection)
     */
    public boolean isInUse(Id categoryId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The definition loader is looked up by name and cast. A category counts as in use when at
        // least one definition references it, so an empty list gives false.
        OutcomeDefinitionDbLoader odLoader = (OutcomeDefinitionDbLoader)_pm.getLoader("OutcomeDefinitionDbLoader");
        List<OutcomeDefinition> odList = odLoader.loadByCategoryId(categoryId, con);
        return 0 < odList.size();
    }

    /** Local query class for loading <code>OutcomeDefinitionCategory</code> objects by CourseId */
    private static class LoadByCourseIdQuery extends SelectQuery
    {
        /** The course ID */
        private final Id _courseId;
        /** The alias of the category table */
        private final String _tableAlias = "o";
        /** Unmarshaller for the category objects */
        DbBbObjectMapUnmarshaller _categoryUnmarshaller;
        
        /** Create a new <code>LoadByCourseIdQuery</code> object */
        public LoadByCourseIdQuery(Id courseId)
        {
            // Only the course id is kept. The unmarshaller is created lazily once the first result
            // row is available.
            _courseId = courseId;
        }

        /* (non-Javadoc)
         * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
         */
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            StringBuilder sqlColumns = new StringBuilder();
            StringBuilder sql = new StringBuilder();

            // Every column from the map is selected, prefixed with the alias "o", so the
            // unmarshaller can read them under the same alias.
            sqlColumns.append(OutcomeDefinitionCategoryDbMap.MAP.getSelectColumnListSql(_tableAlias));

            sql.append("select " + sqlColumns.toString());
            sql.append(" from ").append(OutcomeDefinitionCategoryDbMap.MAP.getTableName()).append(" ").append(
                    _tableAlias);
            // crsmain_pk1 is the column mapped to courseId. It is the statement's only
            // placeholder, bound at position 1 below.
            sql.append(" where ").append(_tableAlias).append(".crsmain_pk1 = ? ");
            // upper() makes the order case-insensitive. For example, "exams" and "Quizzes" sort as
            // EXAMS before QUIZZES, whereas a plain comparison could put the capitalised title
            // first.
            sql.append(" order by upper(").append(_tableAlias).append(".name)");

            PreparedStatement stmt = con.prepareStatement(sql.toString());

            Bb5Util.setId(stmt, 1, _courseId);

            return stmt;
        }

        /* (non-Javadoc)
         * @see blackboard.persist.impl.SelectQuery#processRow(java.sql.ResultSet)
         */
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException
        {
            // The unmarshaller is built from the first row's result set and reused for every later
            // row. When no rows match, it is never created and the list stays empty.
            if (null == _categoryUnmarshaller)
            {
                _categoryUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionCategoryDbMap.MAP,
                        _tableAlias);
                _categoryUnmarshaller.init(getContainer(), rst);
            }

            // Each row becomes one category, appended in the SQL order.
            OutcomeDefinitionCategory category = (OutcomeDefinitionCategory)_categoryUnmarshaller.unmarshall();
            addResult(category);

        }
    }
}
