/*
 * Gives the reporting service its stored-report operations: loading reports by id, status, work
 * context or current user; saving a report with its tags and parameter values; removing reports
 * along with their stored files; and reading tags. Loads go through the default ReportDbLoader and
 * writes through ReportDbPersister, and every public method wraps any failure in a
 * ReportingException. Multi-step writes run inside one ConnectionManager transaction and pass its
 * Connection down to the private helpers. Tag and parameter links are replaced as a whole: the
 * report's existing rows are deleted before the new ones are inserted.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportTag;
import blackboard.platform.reporting.ReportingEntitlement;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportDbLoader;
import blackboard.platform.reporting.service.ReportDbPersister;
import blackboard.platform.reporting.service.ReportManager;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbLoader;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.platform.tagging.service.TagDbPersister;
import blackboard.platform.workctx.WorkContextMembershipConfiguration;
import blackboard.util.FileUtil;

import java.io.File;
import java.sql.Connection;
import java.util.List;

/**
 * Implementation of the ReportManager interface.
 */
public class ReportManagerImpl implements ReportManager
{
  /**
   * Looks up a report by report id.
   */
  public Report loadById(Id id) throws ReportingException
  {
    try
    {
      return ReportDbLoader.Default.getInstance().loadById(id);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Looks up a report by report id including all tags and parameters if requested
   */
  public Report loadById(Id id, boolean bLoadTags, boolean bLoadParameters) throws ReportingException
  {
    try
    {
      return ReportDbLoader.Default.getInstance().loadById(id, null, bLoadTags, bLoadParameters);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Retrieves all reports that are pending execution.
   * 
   * @return A list of pending reports.
   * @throws ReportingException
   */
  public List<Report> loadPendingReports() throws ReportingException
  {
    try
    {
      // Passes false as onlyInQueue, so pending reports count whether or not they are queued, and
      // false for the tag flag that loadWithTagsByStatus sets to true.
      return ReportDbLoader.Default.getInstance().loadByStatus(ReportSearch.Status.Pending, false, false);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Loads all reports with the given status and the tags.
   * 
   * @throws blackboard.platform.reporting.ReportingException
   */
  public List<Report> loadWithTagsByStatus(ReportSearch.Status status, boolean onlyInQueue) throws ReportingException
  {
    try
    {
      return ReportDbLoader.Default.getInstance().loadByStatus(status, onlyInQueue, true);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Loads all reports with tags for the given work context, restricted by the given search.
   * 
   * @throws ReportingException
   */
  public List<Report> loadWithTagsByWorkContextId(Id workContextId, ReportSearch search) throws ReportingException
  {
    try
    {
      // Visibility starts at its narrowest setting: only public reports, nothing secure, and no
      // publications.
      boolean onlyShowPublic = true;
      boolean showSecure = false;
      boolean includePublications = false;

      // For example, a user entitled to ViewStoredReports but not ViewSecureStoredReports ends up
      // with onlyShowPublic false, includePublications true and showSecure false, so non-public
      // reports appear but secure ones stay hidden.
      if (ReportingEntitlement.ViewStoredReports.isEntitled())
      {
        onlyShowPublic = false; // non-public reports are shown too
        includePublications = true; // publications are included as well
      }

      // This check is independent of the one above, so a user who holds only
      // ViewSecureStoredReports sees secure reports but is still limited to public ones and gets
      // no publications.
      if (ReportingEntitlement.ViewSecureStoredReports.isEntitled())
      {
        showSecure = true;
      }

      return ReportDbLoader.Default.getInstance().loadWithTagsByWorkContextId(workContextId, includePublications, onlyShowPublic, showSecure, search);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Loads all reports created by the current user
   * 
   * @return A list of reports.
   * @throws ReportingException
   */
  public List<Report> loadAllForUser(ReportSearch search, WorkContextMembershipConfiguration membershipConfig) throws ReportingException
  {
    try
    {
      // The user id comes from the current context, so the list always belongs to whoever is
      // calling.
      Context context = ContextManagerFactory.getInstance().getContext();
      boolean showSecure = false;
      if (ReportingEntitlement.ViewSecureStoredReports.isEntitled())
      {
        showSecure = true;
      }
      return ReportDbLoader.Default.getInstance().loadAllForUser(context.getUserId(), true, showSecure, search, membershipConfig);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Saves the report.
   * 
   * @param report
   * @throws ReportingException
   */
  public void save(Report report) throws ReportingException
  {
    // Both shorter overloads pass null for the lists they don't take, and the full save treats
    // null as leaving the report's existing rows alone.
    save(report, null, null);
  }

  /**
   * Saves the report.
   * 
   * @param report
   * @throws ReportingException
   */
  public void save(Report report, List<Tag> tags) throws ReportingException
  {
    save(report, tags, null);
  }

  /**
   * Saves the report.
   * 
   * @param report
   * @throws ReportingException
   */
  public void save(final Report report, final List<Tag> tags, final List<ParameterValue> parameters) throws ReportingException
  {
    try
    {
      // Persisting the report, its tags and its parameters share one transaction connection, and
      // any exception from them surfaces here as a ReportingException.
      getConnectionManager().performTransaction(new DatabaseTransaction("ReportManagerImpl.save")
      {
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          ReportDbPersister.Default.getInstance().persist(report, con);
          // These steps run after persist and only then read report.getId(). A null list leaves
          // the report's existing rows unchanged, while an empty list deletes them all and inserts
          // nothing.
          if (tags != null)
          {
            tag(report.getId(), tags, con);
          }
          if (parameters != null)
          {
            setParameters(report.getId(), parameters, con);
          }
        }
      });
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void removeReports(final List<Id> reportIds) throws ReportingException
  {
    try
    {
      getConnectionManager().performTransaction(new DatabaseTransaction("ReportManagerImpl.removeReports")
      {
        public void run(Connection con) throws PersistenceException
        {
          Report report;
          for (Id id : reportIds)
          {
            // Each report is reloaded on the transaction's connection to get its execution date
            // and file name; getReportFile returns null when dateExecuted is null, so a report
            // that was never executed has no directory to delete.
            report = ReportDbLoader.Default.getInstance().loadById(id, con);
            File reportFile = ReportFileFactory.getReportFile(report);
            if (reportFile != null)
            {
              // The parent is the year/month/day/reportId directory that ReportFileFactory builds,
              // which is specific to this report, and that whole directory is what gets passed to
              // FileUtil.delete.
              FileUtil.delete(reportFile.getParentFile());
            }
            ReportDbPersister.Default.getInstance().deleteById(id, con);
          }
        }
      });
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public List<Tag> loadTags(Id reportId) throws ReportingException
  {
    try
    {
      SimpleJoinQuery query = new SimpleJoinQuery(TagDbMap.MAP, "t");
      // An inner join of report-tag rows (alias rt) to tags (alias t) on rt.tagId = t.id, filtered
      // on rt.reportId, returns only this report's tags, sorted by their value.
      query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportTagMappingFactory.getMap(), "rt", "tagId", "id", false);

      CriterionBuilder builder = query.getCriteria().createBuilder("rt");
      query.getCriteria().add(builder.equal("reportId", reportId));

      OrderBy order = query.getOrderBy();
      order.ascending("value");

      query.setSingleObject(true);

      getBbPm().runDbQuery(query);

      QueryLoader<Tag> tagLoader = new QueryLoader<Tag>();
      return tagLoader.getResults(query);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public List<Tag> loadAllReferencedTags() throws ReportingException
  {
    try
    {
      SimpleJoinQuery query = new SimpleJoinQuery(TagDbMap.MAP, "t");

      // The subquery selects the tagId of every report-tag row, so the IN condition keeps each tag
      // linked to at least one report, and returns it once however many reports use it.
      DbObjectMapSubquery subQuery = new DbObjectMapSubquery(query, ReportTagMappingFactory.getMap(), "rt", "tagId");

      query.getCriteria().add(query.getCriteria().in("id", new Object[] { subQuery }));

      query.setSingleObject(true);

      getBbPm().runDbQuery(query);

      QueryLoader<Tag> tagLoader = new QueryLoader<Tag>();
      return tagLoader.getResults(query);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  private void tag(final Id reportId, final List<Tag> tags, Connection con) throws PersistenceException, ValidationException
  {
    // Only the link rows for this report are deleted; the Tag rows themselves stay, because other
    // reports may still point to them.
    DeleteQuery query = new DeleteQuery(ReportTagMappingFactory.getMap());
    query.getCriteria().add(query.getCriteria().equal("reportId", reportId));

    getBbPm().runDbQuery(query, con);

    for (Tag tag : tags)
    {
      addTag(reportId, tag.getValue(), con);
    }
  }

  private void addTag(Id reportId, String tag, Connection con) throws PersistenceException, ValidationException
  {
    Tag aTag = null;
    try
    {
      // Tags are shared by value. A KeyNotFoundException means no tag has this text yet, so one is
      // created on the same connection and its id is used for the link.
      aTag = TagDbLoader.Default.getInstance().loadByTagValue(tag, con);
    }
    catch (KeyNotFoundException knfe)
    {
      aTag = new Tag(tag);
      TagDbPersister.Default.getInstance().persist(aTag, con);
    }

    ReportTag rTag = new ReportTag(reportId, aTag.getId());
    InsertQuery query = new InsertQuery(ReportTagMappingFactory.getMap(), rTag);

    getBbPm().runDbQuery(query, con);
  }

  private void setParameters(final Id reportId, final List<ParameterValue> parameters, Connection con) throws PersistenceException
  {
    // Parameter values follow the same replace pattern as tags: every row whose REPORT_ID matches
    // is deleted, then each entry in the list is inserted.
    DeleteQuery query = new DeleteQuery(ReportParameterValueMappingFactory.getMap());
    query.getCriteria().add(query.getCriteria().equal(ReportParameterValueDef.REPORT_ID, reportId));

    getBbPm().runDbQuery(query, con);

    for (ParameterValue parameter : parameters)
    {
      addParameter(reportId, parameter, con);
    }
  }

  private void addParameter(Id reportId, ParameterValue parameter, Connection con) throws PersistenceException
  {
    // Only the name and value are copied from the incoming ParameterValue into a new row bound to
    // this report id.
    ReportParameterValue rpValue = new ReportParameterValue(reportId, parameter.getName(), parameter.getValue());
    InsertQuery query = new InsertQuery(ReportParameterValueMappingFactory.getMap(), rpValue);

    getBbPm().runDbQuery(query, con);
  }

  private BbPersistenceManager getBbPm()
  {
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  private ConnectionManager getConnectionManager()
  {
    // The connection manager is reached through the same persistence manager that runs the
    // queries, by way of its database container.
    return ((DatabaseContainer) getBbPm().getContainer()).getBbDatabase().getConnectionManager();
  }
}
