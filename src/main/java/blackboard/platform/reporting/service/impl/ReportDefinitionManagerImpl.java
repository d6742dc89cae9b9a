/*
 * Service over report definitions that reads through the default ReportDefinitionDbLoader and
 * writes through the definition, context-association and tag persisters, usually rethrowing
 * persistence failures wrapped in ReportingException. Multi-row writes (save, remove, context
 * association and dissociation, availability updates) each run inside a DatabaseTransaction taken
 * from the database's ConnectionManager. Lists meant for display pass through every registered
 * ReportDefinitionDisplayFilter extension, which can drop entries. Tags are kept as join rows
 * between tag ids and definition ids. Saving with a tag list replaces all of a definition's join
 * rows and creates missing Tag rows by value.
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
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportDefinitionDisplayFilter;
import blackboard.platform.reporting.ReportDefinitionTag;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportDefContextAssociationDbLoader;
import blackboard.platform.reporting.service.ReportDefContextAssociationDbPersister;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionDbPersister;
import blackboard.platform.reporting.service.ReportDefinitionManager;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbLoader;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.platform.tagging.service.TagDbPersister;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *
 * The implementation of report definition manager.
 *
 */
public class ReportDefinitionManagerImpl implements ReportDefinitionManager
{
  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#loadAll()
   */
  public List<ReportDefinition> loadAll() throws ReportingException
  {
    try
    {
      return ReportDefinitionDbLoader.Default.getInstance().loadAll();
    }
    catch (PersistenceException pe)
    {
      // Only PersistenceException is wrapped here, whereas loadById and the write methods catch
      // any Exception, runtime ones included.
      throw new ReportingException(pe);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#loadAvailable(blackboard.platform.reporting.ReportType, blackboard.persist.Id)
   */
  public List<ReportDefinition> loadAvailable(ReportType type, Id workContextId) throws ReportingException
  {
    try
    {
      return ReportDefinitionDbLoader.Default.getInstance().loadAvailableDefinitions(type, workContextId);
    }
    catch (PersistenceException pe)
    {
      throw new ReportingException(pe);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#loadByPlugIn(blackboard.persist.Id, java.sql.Connection)
   */
  public List<ReportDefinition> loadByPlugIn(Id plugInId, Connection conn) throws PersistenceException
  {
    // Unlike its neighbours, this method lets PersistenceException propagate unwrapped and runs on
    // the caller's connection.
    return ReportDefinitionDbLoader.Default.getInstance().loadByPlugIn(plugInId, conn);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#loadById(blackboard.persist.Id)
   */
  public ReportDefinition loadById(Id id) throws ReportingException
  {
    try
    {
      return ReportDefinitionDbLoader.Default.getInstance().loadById(id);
    }
    catch (Exception pe)
    {
      // Any Exception is wrapped, so a missing definition also surfaces as ReportingException.
      throw new ReportingException(pe);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#loadDefinitions(blackboard.platform.reporting.ReportType, blackboard.persist.Id)
   */
  public List<ReportDefinition> loadDefinitions(ReportType type, Id workContextId)
  {
    List<ReportDefinition> definitions;
    try
    {
      ReportDefinitionDbLoader loader = ReportDefinitionDbLoader.Default.getInstance();
      // A null or unset id means no context filter: for example, a null id loads every definition
      // of the type, while a set id loads only those associated with that work context.
      if(workContextId != null && workContextId.isSet())
      {
        definitions = loader.loadAvailableDefinitions(type, workContextId);
      }
      else
      {
        definitions = loader.loadByReportType(type);
      }
    }
    catch (PersistenceException e)
    {
      // This method declares no checked exception, so the failure is rethrown as the runtime
      // PersistenceRuntimeException.
      throw new PersistenceRuntimeException(e);
    }

    return filterDefintionsForDisplay(definitions);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#loadByReportDefinitionSearch(blackboard.platform.reporting.service.impl.ReportDefinitionSearch)
   */
  @SuppressWarnings("unchecked")
  public List<ReportDefinition> loadByReportDefinitionSearch(ReportDefinitionSearch search) throws ReportingException
  {
    List<ReportDefinition> definitions;
    try
    {
      SelectQuery query = search.getQuery();
      BbPersistenceManager bbPm = getBbPm();
      // The query must be executed on the database persistence manager before QueryLoader can read
      // its results.
      bbPm.runDbQuery(query);
      definitions = new QueryLoader<ReportDefinition>().getResults(query);
    }
    catch (PersistenceException pe)
    {
      throw new ReportingException(pe);
    }
    return filterDefintionsForDisplay(definitions);
  }

  /**
   * Filters a collection of ReportDefinition for display. This is done by:</br>
   * </br>
   * 1) Iterating on all ReportDefinitionDisplayFilter extensions to find all
   * the ones that are not displayable.
   * </br>
   * 2) All found are removed from the provided collection.
   *
   * @param definitions The list to be filtered.
   * @return The filtered list.
   */
  private List<ReportDefinition> filterDefintionsForDisplay(List<ReportDefinition> definitions)
  {
    // The filters are looked up afresh on every call, so extensions registered under this point id
    // take effect without any caching here.
    Collection<ReportDefinitionDisplayFilter> filters = ExtensionRegistryFactory.getInstance().
          getExtensions("blackboard.platform.reportDefinitionDisplayFilter");
    // Entries are removed in place through the iterator, so the list that is passed in must be
    // mutable, and the same object is returned.
    Iterator<ReportDefinition> i = definitions.iterator();
    while(i.hasNext())
    {
      ReportDefinition definition = i.next();
      for(ReportDefinitionDisplayFilter filter : filters)
      {
        // The first filter that rejects a definition removes it. With no registered filters,
        // nothing is removed.
        if(!filter.isDisplayable(definition))
        {
          i.remove();
          // The break stops any further filter from calling remove on the same element, which
          // would make the iterator throw IllegalStateException.
          break;
        }
      }
    }
    return definitions;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#save(blackboard.platform.reporting.ReportDefinition, java.util.List)
   */
  public void save(final ReportDefinition reportDef, final List<Tag> tags) throws ReportingException
  {
    try
    {
      // The definition write and the tag rewrite both run on the one connection that this
      // transaction supplies.
      getConnectionManager().performTransaction(new DatabaseTransaction("ReportDefinitionManagerImpl.save")
      {
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          // The definition is persisted before tagging because tag() keys the join rows by
          // reportDef.getId(). A null tag list leaves the existing tags alone, whereas an empty
          // list deletes them all.
          ReportDefinitionDbPersister.Default.getInstance().persist(reportDef, con);

          // Save tags.
          if (tags != null)
            tag(reportDef.getId(), tags, con);
        }
      });
    }
    catch (Exception pe)
    {
      throw new ReportingException(pe);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#remove(java.util.List)
   */
  public void remove(final List<Id> defsToRemove) throws ReportingException
  {
    try
    {
      getConnectionManager().performTransaction(new DatabaseTransaction("ReportDefinitionManagerImpl.remove")
      {
        public void run(Connection con1) throws PersistenceException
        {
          ReportDefinitionDbPersister persister = ReportDefinitionDbPersister.Default.getInstance();
          // Ids are deleted one at a time in list order, and an empty list deletes nothing.
          for(Id id : defsToRemove)
          {
            persister.deleteById(id);
          }
        }
      });
    }
    catch (Exception pe)
    {
      throw new ReportingException(pe);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#associateWithContexts(blackboard.persist.Id, java.util.Collection)
   */
  public void associateWithContexts(Id reportDef, Collection<Id> contexts) throws ReportingException
  {
    // The public form passes no connection. updateAvailability instead calls the private form with
    // its own transaction's connection.
    associateWithContexts(reportDef, contexts, null);
  }

  private void associateWithContexts(final Id reportDef, final Collection<Id> contexts, Connection con) throws ReportingException
  {
    try
    {
      getConnectionManager().performTransaction(
          new DatabaseTransaction("ReportDefinitionManager.associateWithContexts")
          {
            public void run(Connection con1) throws PersistenceException, ValidationException
            {
              ReportDefContextAssociationDbPersister p = ReportDefContextAssociationDbPersister.Default.getInstance();
              for (Id id : contexts)
              {
                // One association row is persisted for each context id, so an id repeated in the
                // collection is persisted more than once.
                ReportDefContextAssociation assoc = new ReportDefContextAssociation(reportDef, id);
                p.persist(assoc, con1);
              }
            }
          }, con);
    }
    catch (Exception err)
    {
      throw new ReportingException(err);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#dissociateFromContexts(blackboard.persist.Id, java.util.Collection)
   */
  public void dissociateFromContexts(Id reportDef, Collection<Id> contexts) throws ReportingException
  {
    dissociateFromContexts(reportDef, contexts, null);
  }

  private void dissociateFromContexts(final Id reportDef, final Collection<Id> contexts, Connection con) throws ReportingException
  {
    try
    {
      getConnectionManager().performTransaction(
          new DatabaseTransaction("ReportDefinitionManager.dissociateFromContexts")
          {
            public void run(Connection con1) throws PersistenceException
            {
              ReportDefContextAssociationDbPersister p = ReportDefContextAssociationDbPersister.Default.getInstance();
              for (Id id : contexts)
              {
                // Only the row that matches both this definition and this context is deleted.
                p.deleteByDefAndContext(reportDef, id, con1);
              }
            }
          }, con);
    }
    catch (Exception err)
    {
      throw new ReportingException(err);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#loadTags(blackboard.persist.Id)
   */
  @SuppressWarnings("unchecked")
  public List<Tag> loadTags(Id reportDefId) throws ReportingException
  {
    try
    {
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("report/manager/load.report.def.tags");
      query.addMap(TagDbMap.MAP);
      // Both maps are added so that the external query's columns can be mapped to Tag and join-row
      // objects.
      query.addMap(ReportDefinitionTagMappingFactory.getMap());
      query.setValue("reportDefinitionId", reportDefId);
      // The query is run before its results are read.
      query.run();
      return new QueryLoader<Tag>().getResults(query);
    }
    catch (Exception pe)
    {
      throw new ReportingException(pe);
    }
  }

  @SuppressWarnings("unchecked")
  public void loadTagsInto(List<ReportDefinition> defs) throws ReportingException
  {
    // Returning early for null or empty input also means no query is built with an empty id list.
    if (defs == null || defs.size() == 0)
      return;

    try
    {
      int i = 0;
      // The array is passed below as Object[] so that each id becomes a separate value in the IN
      // criterion.
      Id[] reportDefIds = new Id[defs.size()];
      for (ReportDefinition def : defs)
      {
        reportDefIds[i++] = def.getId();
      }

      SimpleJoinQuery query = new SimpleJoinQuery(TagDbMap.MAP, "t");
      // The join row table is joined under alias "rdt" on its tagId and the tag id, so each result
      // row holds a Tag and its ReportDefinitionTag.
      query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportDefinitionTagMappingFactory.getMap(), "rdt",
          "tagId", "id", true);
      CriterionBuilder builder = query.getCriteria().createBuilder("rdt");
      query.getCriteria().add(builder.in("reportDefinitionId", (Object[])reportDefIds));
      OrderBy order = query.getOrderBy();
      // Rows come back sorted by tag value, so each definition receives its tags in ascending
      // value order.
      order.add(order.ascending("value"));
      getBbPm().runDbQuery(query);
      // Each result is a list with one object for each joined map, with the tag first and the join
      // row second.
      List<List<?>> results = query.getResults();
      if (results.size() > 0)
      {
        // Map each definition id to its definition.
        HashMap<Id, ReportDefinition> idToDef = new HashMap<Id, ReportDefinition>();
        for (ReportDefinition def : defs)
        {
          // If two entries share an equal id, the later one replaces the earlier one in this map,
          // so only the later object receives tags.
          idToDef.put(def.getId(), def);
        }

        for (List<?> list : results)
        {
          if (list.size() != 2)
          {
            // Rows that do not hold exactly one tag and one join row are skipped.
            continue;
          }

          Tag tag = (Tag)list.get(0);
          ReportDefinitionTag defTag = (ReportDefinitionTag)list.get(1);
          // A tag shared by definitions A and B produces two rows, and each row adds the tag to
          // its own definition. This method does not clear tags already held.
          ReportDefinition def = idToDef.get(defTag.getReportDefinitionId());
          if (def != null)
          {
            def.addTag(tag);
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#updateAvailability(blackboard.platform.reporting.ReportDefinition, java.util.Collection, java.util.Collection)
   */
  public void updateAvailability(final ReportDefinition def, final Collection<Id> add,
      final Collection<Id> remove) throws ReportingException
  {
    try
    {
      getConnectionManager().performTransaction(new DatabaseTransaction("ReportDefinitionManager.updateAvailability")
      {
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          // The order is to save the definition, then remove associations, then add them. An id
          // that appears in both remove and add therefore ends up associated, because its delete
          // runs before its insert.
          ReportDefinitionDbPersister.Default.getInstance().persist(def, con);
          // The transaction's connection is passed down so that the nested association calls
          // receive it instead of null.
          dissociateFromContexts(def.getId(), remove, con);
          associateWithContexts(def.getId(), add, con);
        }
      });
    }
    catch (Exception err)
    {
      throw new ReportingException(err);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#updateLastRunStatistics(blackboard.persist.Id, java.util.Calendar, java.lang.Long)
   */
  public void updateLastRunStatistics(Id reportDefId, Calendar lastRunDate, Long lastRunDuration)
      throws ReportingException
  {
    try
    {
      // The full definition is loaded first so that persist writes back its other fields unchanged
      // along with the two run statistics.
      ReportDefinition def = ReportDefinitionDbLoader.Default.getInstance().loadById(reportDefId);
      def.setLastRunDate(lastRunDate);
      def.setLastRunDuration(lastRunDuration);
      ReportDefinitionDbPersister.Default.getInstance().persist(def);
    }
    catch (Exception err)
    {
      throw new ReportingException(err);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportDefinitionManager#getAssociatedContexts(blackboard.persist.Id, boolean)
   */
  public List<WorkContextInfo> getAssociatedContexts(Id defId, boolean includeChildren) throws ReportingException
  {
    try
    {
      // includeChildren is passed straight through to the association loader.
      return ReportDefContextAssociationDbLoader.Default.getInstance().loadAssociationsByReportDef(defId, includeChildren);
    }
    catch (PersistenceException pe)
    {
      throw new ReportingException(pe);
    }
  }

  /*
   * Set up tags on the specified report definition.  This will reset all tags for the report.
   */
  private void tag(Id reportDefId, List<Tag> tags, Connection con) throws PersistenceException, ValidationException
  {
    DeleteQuery query = new DeleteQuery(ReportDefinitionTagMappingFactory.getMap());
    // Deleting every existing join row for the definition first is what makes the given list
    // replace its tags rather than add to them.
    query.getCriteria().add(query.getCriteria().equal("reportDefinitionId", reportDefId));
    getBbPm().runDbQuery(query, con);

    for (Tag tag : tags)
    {
      // Only the tag value is used, so ids on the passed Tag objects are ignored and tags are
      // matched by value. A value that appears twice is inserted twice.
      addTag(reportDefId, tag.getValue(), con);
    }
  }

  /*
   * Add a new tag, creating a new tag with the specified value if it doesn't already exist.
   */
  private void addTag(Id reportDefId, String tag, Connection con) throws PersistenceException, ValidationException
  {
    Tag aTag = null;
    try
    {
      // KeyNotFoundException is the signal that no Tag with this value exists yet.
      aTag = TagDbLoader.Default.getInstance().loadByTagValue(tag, con);
    }
    catch (KeyNotFoundException knfe)
    {
      // The tag wasn't found, so create it.
      aTag = new Tag(tag);
      // The new tag is persisted before its id is used in the join row below.
      TagDbPersister.Default.getInstance().persist(aTag, con);
    }

    // Add the tag to the report definition.
    ReportDefinitionTag rdTag = new ReportDefinitionTag(reportDefId, aTag.getId());
    // One join row links the definition id to the existing or newly created tag id.
    InsertQuery query = new InsertQuery(ReportDefinitionTagMappingFactory.getMap(), rdTag);
    getBbPm().runDbQuery(query, con);
  }

  /*
  * @see blackboard.platform.reporting.service.ReportDefinitionManager#loadAllReferencedTags()
  */
  @SuppressWarnings("unchecked")
  public List<Tag> loadAllReferencedTags() throws ReportingException
  {
    try
    {
      SimpleJoinQuery query = new SimpleJoinQuery(TagDbMap.MAP, "t");
      DbObjectMapSubquery subQuery = new DbObjectMapSubquery(query, ReportDefinitionTagMappingFactory.getMap(), "rdt",
          "tagId");
      // The subquery selects the tagId of every join row, so only tags that at least one report
      // definition uses are returned.
      query.getCriteria().add(query.getCriteria().in("id", new Object[] { subQuery }));
      query.setSingleObject(true);
      getBbPm().runDbQuery(query);
      return new QueryLoader<Tag>().getResults(query);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /*
   * Get the database BbPersistenceManager.
   */
  private BbPersistenceManager getBbPm()
  {
    // The persistence manager is fetched from the factory on each call, not cached in a field.
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  /*
   * Get the ConnectionManager of the persistence manager's database.
   */
  private ConnectionManager getConnectionManager()
  {
    // The cast requires the persistence manager's container to be a DatabaseContainer, or a
    // ClassCastException is thrown.
    return ((DatabaseContainer) getBbPm().getContainer()).getBbDatabase().getConnectionManager();
  }
}
