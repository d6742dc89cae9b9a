/*
 * Loads ReportBundle records for one work context, filtered either by a single report type or by a
 * list of types. Each method builds a SimpleSelectQuery over the DAO support's map and passes it
 * back to that support for loading, using field names from ReportBundleDef.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportType;

import java.util.List;

public class ReportBundleDAO extends SimpleDAO<ReportBundle>
{
  public ReportBundleDAO()
  {
    super(ReportBundle.class, "ReportBundle");
  }

  /**
   * Returns a new DAO on every call rather than a shared instance.
   */
  public static final ReportBundleDAO getInstance()
  {
    return new ReportBundleDAO();
  }

  public List<ReportBundle> loadByTypeAndWorkCtxId(final ReportType type, final Id workCtxId)
  {
    final SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    final Criteria criteria = query.getCriteria();

    // Types are matched by their name string, not by the ReportType object.
    criteria.add(criteria.equal(ReportBundleDef.TYPE, type.getName()));
    criteria.add(criteria.equal(ReportBundleDef.WORK_CONTEXT_ID, workCtxId));
    return getDAOSupport().loadList(query);
  }

  /**
   * The types list must not be null, since size() is called on it first.
   */
  public List<ReportBundle> loadByTypesAndWorkCtxId(final List<ReportType> types, final Id workCtxId)
  {
    // Handle simple case
    if (types.size() == 1)
    {
      // A single type takes the equality query, whose results are not ordered by name, unlike the
      // list path below.
      return loadByTypeAndWorkCtxId(types.get(0), workCtxId);
    }
    // Otherwise query for the whole list
    String[] typeNames = new String[types.size()];
    int index = 0;
    // Copies names in list order, so two types give a two-element array for the in criterion.
    for (ReportType type : types)
      typeNames[index++] = type.getName();
    final SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    final Criteria criteria = query.getCriteria();

    criteria.add(criteria.in(ReportBundleDef.TYPE, typeNames));
    criteria.add(criteria.equal(ReportBundleDef.WORK_CONTEXT_ID, workCtxId));
    // order the results by name
    query.addOrderBy(ReportBundleDef.NAME);
    return getDAOSupport().loadList(query);
  }

}
