package blackboard.persist.navigation.impl;

import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.DesignTemplateCourseTocDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads DesignTemplateCourseToc rows through DesignTemplateCourseTocDbMap.
 */
public class DesignTemplateCourseTocDbLoaderImpl extends NewBaseDbLoader<DesignTemplateCourseToc> implements DesignTemplateCourseTocDbLoader
{
  //
  // DesignTemplateCourseToc Load Methods
  //

  /**
   *
   * @see blackboard.persist.navigation.DesignTemplateCourseTocDbLoader#loadById(Id)
   */
  @Override
  public final DesignTemplateCourseToc loadById(Id id)
  throws KeyNotFoundException, PersistenceException
  {
    // A null connection lets the base loader pick its own connection.
    return loadById(id, (Connection)null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final DesignTemplateCourseToc loadById(Id id, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DesignTemplateCourseTocDbMap.MAP);
    // Filters on the mapped id property, which maps to pk1.
    query.addWhere("id", id);

    // loadObject yields one object, for lookup by primary key.
    return super.loadObject(query, con);
  }

  /**
   * Loads Keys by TemplateUid
   *
   * @param templateUid The key to load.
   * @return {@link DesignTemplateCourseToc} Keys with matching templateUid, ordered by position.
   * @throws PersistenceException if a failure occurred while interacting with persistent storage.
   * @throws KeyNotFoundException if the given search criteria wasn't found.
   */
  @Override
  public final List<DesignTemplateCourseToc> loadByTemplateUid(String templateUid)
  throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection, as loadById does.
    return loadByTemplateUid(templateUid, (Connection)null);
  }

  /**
   * Loads Keys by TemplateUid
   *
   * @param templateUid The key to load.
   * @param con the database connection to use for this query
   * @return {@link DesignTemplateCourseToc} Keys with matching templateUid, ordered by position.
   * @throws PersistenceException if a failure occurred while interacting with persistent storage.
   * @throws KeyNotFoundException if the given search criteria wasn't found.
   */
  @Override
  public final List<DesignTemplateCourseToc> loadByTemplateUid(String templateUid, Connection con)
  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DesignTemplateCourseTocDbMap.MAP);
    // Matches the TemplateUid property, stored in template_uid.
    query.addWhere("TemplateUid", templateUid);
    // Sorting on Position keeps entries in template display order.
    query.addOrderBy("Position");

    return super.loadList(query, con);
  }
}
