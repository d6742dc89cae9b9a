/*
 * Loads reports by building a SimpleJoinQuery on the report map and running it through
 * QueryLoader. Optional left joins bring in tag links, tags, parameter values, work-context info,
 * the membership map and the publication and closure maps. A joined query returns each row as a
 * list of mapped objects. unmarshallLoadWithTagsQuery folds those rows into one Report per id,
 * attaches tags, parameters and work-context info, and then applies the ReportSearch tag filter.
 * getLoadWithTagsQuery builds the shared base query; the per-context and per-user loaders add
 * membership rules and can append direct and inherited publications.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.DefaultLoadAllIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportingEntitlement;
import blackboard.platform.reporting.service.ReportDbLoader;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextMembershipConfiguration;
import blackboard.platform.workctx.service.impl.WorkContextDbMap;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends the load-all loader bound to the report mapping, so the inherited loadList used by
 * loadByWorkContextId reads the same map.
 */
public class ReportDbLoaderImpl extends DefaultLoadAllIdentifiableDbLoader<Report> implements ReportDbLoader {
    /**
     * Aliases, used to join multiple tables together. See @see SimpleJoinQuery documentation
     */
    private static final String REPORT_ALIAS = "r";
    private static final String REPORT_TAG_ALIAS = "rt";
    private static final String REPORT_PARAMETER_ALIAS = "rpr";
    private static final String TAG_ALIAS = "t";
    private static final String WORK_CTX_INFO_ALIAS = "wci";
    /**
     * Alias of the membership map that WorkContextMembershipConfiguration supplies; both the join
     * and the WHERE filters must use this alias to reach its columns.
     */
    private static final String WORK_CONTEXT_MEMBERSHIP_ALIAS = "m";
    private static final String REPORT_PUBLICATION_ALIAS = "rp";
    /**
     * Alias of the work-context closure map; its ancestorId/descendantId pairs let a publication
     * on one context reach that context's descendants.
     */
    private static final String X_WORK_CTX_VIEW_ALIAS = "xwcv";


    public ReportDbLoaderImpl() {
      super(ReportMappingFactory.getMap());
    }
    
    /**
     * Filters on the report id; tag and parameter joins are optional, and each one multiplies the
     * rows returned for that single report.
     */
    @Override
    public Report loadById(Id id, Connection con, boolean bLoadTags, boolean bLoadParameters) throws KeyNotFoundException, PersistenceException {
      SimpleJoinQuery query = new SimpleJoinQuery(ReportMappingFactory.getMap(), REPORT_ALIAS);
      query.getCriteria().add(query.getCriteria().equal("id", id));

      if(bLoadTags) {
        query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportTagMappingFactory.getMap(), REPORT_TAG_ALIAS, "reportId", "id", false);
        // The tag map joins to the rt link alias's tagId rather than to the report, so tags are
        // reached through the link table.
        query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, TagDbMap.MAP, TAG_ALIAS, "id", REPORT_TAG_ALIAS, "tagId", true);
      }
      if (bLoadParameters) {
        query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportParameterValueMappingFactory.getMap(), REPORT_PARAMETER_ALIAS, "reportId", "id", true);
      }
     
      // Passing no search and isPublication false means no tag filter is applied and no report is
      // flagged as a publication. With 2 tags and 3 parameters this single report comes back as 6
      // rows, which are merged into one Report.
      List<Report> list = unmarshallLoadWithTagsQuery( new QueryLoader<>().loadList(this, query, con) , null, false );
      
      // An empty list means no report has this id; a KeyNotFoundException with the localized
      // platform message is thrown instead of returning null.
      if(list.size() == 0) {
          BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("platform");
          throw new KeyNotFoundException(bundle.getString("db.persist.err.not.found"));
      }
      return list.get(0);
    }
    
    @Override
    public List<Report> loadByStatus(ReportSearch.Status status, boolean onlyInQueue, boolean includeTags) throws KeyNotFoundException, PersistenceException {
        return loadByStatus(status, onlyInQueue, includeTags, null);    
    }
    
    /**
     * Tags are joined only on request; without them the returned reports carry no tags.
     */
    @Override
    public List<Report> loadByStatus(ReportSearch.Status status, boolean onlyInQueue, boolean includeTags, Connection con) 
            throws KeyNotFoundException, PersistenceException {

        SimpleJoinQuery query = new SimpleJoinQuery(ReportMappingFactory.getMap(), REPORT_ALIAS);        

        if(includeTags) {
          query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportTagMappingFactory.getMap(), REPORT_TAG_ALIAS, "reportId", "id", false);
          query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, TagDbMap.MAP, TAG_ALIAS, "id", REPORT_TAG_ALIAS, "tagId", true);
        }
        Criteria crit = query.getCriteria();
        switch(status) {
            // Complete means the report has an execution date; Pending means it has none.
            case Complete:
                crit.add(crit.isNotNull(ReportDef.DATE_EXECUTED));
                break;
            case Pending:
                crit.add(crit.isNull(ReportDef.DATE_EXECUTED));
                break;
            // Any other status leaves the execution date unfiltered.
            default:
                break;
        }
        // When false, reports are returned whether or not they are queued.
        if(onlyInQueue) {
            crit.add(crit.equal(ReportDef.IS_IN_QUEUE, true));
        }
    
     return unmarshallLoadWithTagsQuery( new QueryLoader<>().loadList(this, query, con) , null, false );
    }

    @Override
    public List<Report> loadWithTagsByWorkContextId(Id workContextId,
            boolean includePublications, boolean onlyShowPublic,
            boolean showSecure, ReportSearch search)
            throws KeyNotFoundException, PersistenceException {
       return loadWithTagsByWorkContextId(workContextId, includePublications, onlyShowPublic, showSecure, search, null);
    }
    /**
     * The base query restricts to workContextId only when the id is valid; an invalid or null id
     * leaves every context in scope.
     */
    @Override
    public List<Report> loadWithTagsByWorkContextId(Id workContextId, boolean includePublications, boolean onlyShowPublic, boolean showSecure, ReportSearch search, Connection con) throws KeyNotFoundException, PersistenceException {

        List<Report> result = null;

        SimpleJoinQuery query = this.getLoadWithTagsQuery(workContextId, onlyShowPublic, showSecure, search);
        result = unmarshallLoadWithTagsQuery( new QueryLoader<>().loadList(this, query, con) , search, false );
        
        if(includePublications) {
            // No user or membership config is passed, so publications are matched by context id
            // alone. When the id is not valid, both publication loaders return empty lists.
            List<Report> publications = loadPublications(workContextId, null, null, showSecure, search, con);
            // Publications are appended after the context's own reports.
            result.addAll(publications);
        }
        
        return result;
    }


    @Override
    public List<Report> loadAllForUser(Id userId,
            boolean includePublications, boolean showSecure,
            ReportSearch search, WorkContextMembershipConfiguration membershipConfig)
            throws KeyNotFoundException, PersistenceException {
        return loadAllForUser(userId, includePublications, showSecure, search, membershipConfig, null);
    }
    @Override
    public List<Report> loadAllForUser(Id userId, boolean includePublications, boolean showSecure, ReportSearch search, WorkContextMembershipConfiguration membershipConfig, Connection con) throws KeyNotFoundException, PersistenceException {

        List<Report> result = null;
        // With no context id and onlyShowPublic false, the base query spans reports in every work
        // context.
        SimpleJoinQuery query = this.getLoadWithTagsQuery(null, false, showSecure, search);

        // The inner join that follows drops reports whose work context has no info row, which
        // includes reports with no work context. The membership join is a left outer join, so
        // reports survive it whether or not the user is a member.
        Criteria crit = query.getCriteria();

        //this is to get the workcontextinfo
        query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextInfoDbMapFactory.getMap(), WORK_CTX_INFO_ALIAS, "id", ReportDef.WORK_CONTEXT_ID, true);

        // this is to get work context membership
        SimpleJoinQuery.Join memberJoin = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, membershipConfig.getWorkContextMembershipDbMap(),
                WORK_CONTEXT_MEMBERSHIP_ALIAS, membershipConfig.getMembershipDefWorkContextIdValue(), ReportDef.WORK_CONTEXT_ID, false);

        //users entitled to view stored reports as admin see all reports regardless of membership
        if(!ReportingEntitlement.ViewStoredReportsAdmin.isEntitled()) {
            // The user condition goes into the join's own criteria, not the WHERE clause. The left
            // join therefore matches only this user's membership row and gives nulls otherwise,
            // instead of removing the report.
            Criteria joinCrit = memberJoin.getCriteria();
            CriterionBuilder memBuilder = joinCrit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS);
            Criterion isMemberCriterion = memBuilder.equal(membershipConfig.getMembershipDefUserIdValue(), userId);
            joinCrit.add(isMemberCriterion );

            //is user a member of the associated work context or is report public?
            CriterionBuilder repCrit = crit.createBuilder(REPORT_ALIAS);
            // A non-null membership user column therefore means this user belongs to the report's
            // work context.
            Criterion isMemberFilter = crit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS).isNotNull(membershipConfig.getMembershipDefUserIdValue());
            Criterion isPublicFilter = repCrit.equal(ReportDef.IS_PUBLIC, true);
            // A report is kept if the user is a member or the report is public. Users with the
            // admin entitlement skip both filters and see every report that passed the joins.
            crit.add(crit.or(isMemberFilter, isPublicFilter));
        }
       
        result = unmarshallLoadWithTagsQuery( new QueryLoader<>().loadList(this, query, con), search, false);

        if(includePublications) {
            // Publications here are filtered by this user's memberships through the config, not by
            // a context id.
            List<Report> publications = loadPublications(null, userId, membershipConfig, showSecure, search, con);
            result.addAll(publications);
        }

        return result;
    }


    /**
     * Runs a plain select with no tag joins, so the returned reports carry no tags.
     */
    @Override
    public List<Report> loadByWorkContextId(Id workCtxId,
            boolean onlyShowPublic, boolean showSecure, Connection conn)
            throws KeyNotFoundException, PersistenceException {

        SimpleSelectQuery query = new SimpleSelectQuery(ReportMappingFactory.getMap(), REPORT_ALIAS);
        Criteria crit = query.getCriteria();

        // Unlike getLoadWithTagsQuery, a null id here selects reports that have no work context,
        // rather than dropping the filter.
        if(workCtxId == null) {
            crit.add(crit.isNull(ReportDef.WORK_CONTEXT_ID));
        } else {
            crit.add(crit.equal(ReportDef.WORK_CONTEXT_ID, workCtxId));
        }

        if(onlyShowPublic) {
            crit.add(crit.equal(ReportDef.IS_PUBLIC, true));
        }
        if(!showSecure) {
            crit.add(crit.equal(ReportDef.IS_SECURE, false));
        }
       return super.loadList(query, conn);
    }

    @Override
    public List<Report> loadByWorkContextId(Id workCtxId, boolean onlyShowPublic, boolean showSecure) throws KeyNotFoundException, PersistenceException {
        return loadByWorkContextId(workCtxId, onlyShowPublic, showSecure, null);
    }
    
    /**
     * Direct publications come first in the list, then publications inherited from ancestor
     * contexts.
     */
    private List<Report> loadPublications(Id workContextId, Id userId, WorkContextMembershipConfiguration membershipConfig, boolean showSecure, ReportSearch search, Connection con) throws PersistenceException {
        List<Report> publications = new ArrayList<Report>();
        publications.addAll(loadDirectPublications(workContextId, userId, membershipConfig, showSecure, search, con));
        publications.addAll(loadInheritedPublications(workContextId, userId, membershipConfig, showSecure, search, con));
        return publications;
    }
    
    /**
     * Finds reports published on an ancestor context with includeDescendants set, and reaches the
     * target context through the closure map.
     */
    private List<Report> loadInheritedPublications(Id workContextId, Id userId, WorkContextMembershipConfiguration membershipConfig, boolean showSecure, ReportSearch search, Connection con) throws PersistenceException {
        
        SimpleJoinQuery query = this.getLoadWithTagsQuery(null, false, showSecure, search);
        Criteria crit = query.getCriteria();
        CriterionBuilder pubBuilder = crit.createBuilder(REPORT_PUBLICATION_ALIAS);
        CriterionBuilder xBuilder = crit.createBuilder(X_WORK_CTX_VIEW_ALIAS);
        
        //this is to get the Publications data
        query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportPublicationMappingFactory.getMap(), REPORT_PUBLICATION_ALIAS, "reportId", "id", false);
        
        // Matches the publication's context as ancestorId, giving one row for each descendant
        // listed for that ancestor.
        query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, WorkContextDbMap.getClosureMap(), X_WORK_CTX_VIEW_ALIAS, 
                "ancestorId", REPORT_PUBLICATION_ALIAS, "workContextId", false);
        // Publications not marked to include descendants are left to loadDirectPublications.
        crit.add(
                pubBuilder.equal("includeDescendants", true));
        
        if(Id.isValid(workContextId)) {
            // With a valid context, a publication is kept when that context is a listed descendant
            // of the publication's context.
            crit.add( xBuilder.equal("descendantId", workContextId));
        } else {
            
            // With no valid context, the only filter left is user membership; without a user and a
            // config there is nothing to match, so an empty list is returned.
            if(userId == null || membershipConfig == null) {
                //no user to filter on, so nothing to return
                return new ArrayList<Report>(0);
            }

            //this is to get the workcontextinfo
            query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextInfoDbMapFactory.getMap(), WORK_CTX_INFO_ALIAS, "id", X_WORK_CTX_VIEW_ALIAS, "descendantId", true);
            
            // this is to get work context membership
            SimpleJoinQuery.Join memberJoin = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, membershipConfig.getWorkContextMembershipDbMap(),
                    WORK_CONTEXT_MEMBERSHIP_ALIAS, membershipConfig.getMembershipDefWorkContextIdValue(), X_WORK_CTX_VIEW_ALIAS, "descendantId", false);

            
            
            // Uses the same ON-clause membership check as loadAllForUser, but against each
            // descendant context. A publication is kept when the user belongs to any descendant.
            Criteria joinCrit = memberJoin.getCriteria();
            CriterionBuilder memBuilder = joinCrit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS);
            Criterion isMemberCriterion = memBuilder.equal(membershipConfig.getMembershipDefUserIdValue(), userId);
            joinCrit.add(isMemberCriterion );
            Criterion isMemberFilter = crit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS).isNotNull(membershipConfig.getMembershipDefUserIdValue());
            crit.add(isMemberFilter);
            
        }
        
        // Passing true flags each report as a publication. Rows for several descendants share a
        // report id, so they collapse into one Report.
        List<Report> result = unmarshallLoadWithTagsQuery( new QueryLoader<>().loadList(this, query, con),search, true );
        return result;
    }
    
    /**
     * Finds reports published directly on a context, either the given one or any context the user
     * is a member of.
     */
    private List<Report> loadDirectPublications(Id workContextId, Id userId, WorkContextMembershipConfiguration membershipConfig, boolean showSecure, ReportSearch search, Connection con) throws PersistenceException {
        
        SimpleJoinQuery query = this.getLoadWithTagsQuery(null, false, showSecure, search);
        Criteria crit = query.getCriteria();
        CriterionBuilder pubBuilder = crit.createBuilder(REPORT_PUBLICATION_ALIAS);

        //this is to get the Publications data
        query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportPublicationMappingFactory.getMap(), REPORT_PUBLICATION_ALIAS, "reportId", "id", false);
        
        // A valid context id filters by the publication's own context, and the membership joins
        // are not added.
        if(Id.isValid(workContextId)) {
            crit.add(
                    pubBuilder.equal("workContextId", workContextId));
        } else {

            if(userId == null || membershipConfig == null) {
                //no user to filter on, so nothing to return
                return new ArrayList<Report>(0);
            }

            //this is to get the workcontextinfo
            query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextInfoDbMapFactory.getMap(), WORK_CTX_INFO_ALIAS, "id", REPORT_PUBLICATION_ALIAS, "workContextId", true);
            
            // this is to get work context membership
            SimpleJoinQuery.Join memberJoin = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, membershipConfig.getWorkContextMembershipDbMap(),
                    WORK_CONTEXT_MEMBERSHIP_ALIAS, membershipConfig.getMembershipDefWorkContextIdValue(), REPORT_PUBLICATION_ALIAS, "workContextId", false);

            
            
            // The membership row is matched on the publication's context; the WHERE clause then
            // keeps only rows where the user is a member there.
            Criteria joinCrit = memberJoin.getCriteria();
            CriterionBuilder memBuilder = joinCrit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS);
            Criterion isMemberCriterion = memBuilder.equal(membershipConfig.getMembershipDefUserIdValue(), userId);
            joinCrit.add(isMemberCriterion );
            Criterion isMemberFilter = crit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS).isNotNull(membershipConfig.getMembershipDefUserIdValue());
            crit.add(isMemberFilter);
            
        }
        
        // Passing true flags each report as a publication; duplicate rows per report are merged.
        List<Report> result = unmarshallLoadWithTagsQuery( new QueryLoader<>().loadList(this, query, con), search, true );
        return result;
    }
    
    /**
     * Builds the shared base query: tags are always left-joined, and the public, secure, context
     * and search filters are added as requested.
     */
    private SimpleJoinQuery getLoadWithTagsQuery(Id workContextId, boolean onlyShowPublic, boolean showSecure, ReportSearch search) {
        
        SimpleJoinQuery query = new SimpleJoinQuery(ReportMappingFactory.getMap(), REPORT_ALIAS);
        
        query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportTagMappingFactory.getMap(), REPORT_TAG_ALIAS, "reportId", "id", false);
        query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, TagDbMap.MAP, TAG_ALIAS, "id", REPORT_TAG_ALIAS, "tagId", true);
        
        Criteria crit = query.getCriteria();
        if(onlyShowPublic) {
            crit.add(crit.equal(ReportDef.IS_PUBLIC, true));
        }
        if(!showSecure) {
            crit.add(crit.equal(ReportDef.IS_SECURE, false));
        }
        
        // An invalid or null id adds no context restriction at all.
        if(Id.isValid(workContextId)) {
            crit.add(crit.equal(ReportDef.WORK_CONTEXT_ID, workContextId));
        }
        
        if(search != null) {
            boolean filterUntagged = search.getFilterUntagged();
            
            ReportSearch.SearchKey key = search.getSearchKey();
            SearchOperator op = search.getSearchOperator();
            String text = search.getSearchString();
            
            // Free-text search applies only when the key, the operator and a non-empty string are
            // all present. The operator builds its criterion on the key's attribute under the
            // report alias.
            if(key != null && op != null && StringUtil.notEmpty(text)) {
                CriterionBuilder reportCritBuilder = query.getCriteria().createBuilder(REPORT_ALIAS);
                crit.add(op.buildCriteria(reportCritBuilder, key.getAttributeName(), new Object[]{text}));
            }
            
            // Excludes any report whose id appears in the report-tag link table, so only untagged
            // reports remain.
            if(filterUntagged) {
                DbObjectMapSubquery subQuery = new DbObjectMapSubquery(query, ReportTagMappingFactory.getMap(), REPORT_TAG_ALIAS, "reportId");
                crit.add(crit.not(crit.in("id", new Object[]{subQuery})));
            }
        }
        return query;
    }

    /**
     * Each inner list is one query row of mapped objects. Tags, work-context info and parameters
     * in a row attach to the Report seen earlier in that row; objects that come before any Report
     * are ignored.
     */
    private List<Report> unmarshallLoadWithTagsQuery(List<List<?>> results, ReportSearch search, boolean isPublication) {
        List<Report> reports = new ArrayList<Report>();
        // Keyed by report id, this map keeps the first instance of each report. Later rows for the
        // same id attach their data to that first instance, and reports keeps the order of first
        // appearance.
        Map<Id, Report> reportHash = new HashMap<Id, Report>();
        for (List<?> result : results) {
            Report currentReport = null;
            for (Object obj : result) {
                if(obj instanceof Report) {
                    currentReport = ((Report)obj);
                    if(!reportHash.containsKey(currentReport.getId())) {
                        reports.add(currentReport);
                        if(isPublication) {
                            currentReport.setIsPublication(true);
                        }
                        reportHash.put(currentReport.getId(), currentReport);
                    } else {
                        currentReport = reportHash.get(currentReport.getId());
                    }
                } else if (obj instanceof Tag) {
                    if (currentReport != null) {
                        Tag tag = (Tag)obj;
                        // The contains check stops repeats that come from joined rows. For
                        // example, 2 tags times 3 parameters gives 6 rows, but each tag is added
                        // once.
                        if (currentReport.getTags() == null || !currentReport.getTags().contains(tag))
                        currentReport.addTag((Tag) obj);
                    } 
                } else if (obj instanceof WorkContextInfo) {
                    // Only the first work-context info seen for a report is kept.
                    if(currentReport != null && currentReport.getWorkContextInfo() == null) {
                        currentReport.setWorkContextInfo((WorkContextInfo) obj);
                    }
                } else if (obj instanceof ReportParameterValue) {
                    if (currentReport != null){
                        ReportParameterValue param = (ReportParameterValue)obj;
                        if (currentReport.getParameters() == null || !currentReport.getParameters().contains(param))
                        currentReport.addParameter(param);
                    }
                } 
            }
        }
        
        if(search != null) {
            boolean filterUntagged = search.getFilterUntagged();
            String tagFilter = search.getTagFilter();
            
            // The tag filter runs only when untagged filtering is off and a tag value is given. It
            // works in memory after merging, so a matching report still carries all of its tags.
            if(!filterUntagged && StringUtil.notEmpty(tagFilter)) {
                for(Iterator<Report> it = reports.iterator(); it.hasNext();) {
                    Report report = it.next();
                    boolean hasRequiredTag = false;
                    List<Tag> tags = report.getTags();
                    if(tags != null) {
                        for(Tag tag : tags) {
                            // The match is exact and case-sensitive on the tag value; reports with
                            // no tags never match.
                            if(tag.getValue().equals(tagFilter)) {
                                hasRequiredTag = true;
                                break;
                            }
                        }
                    }
                    if(!hasRequiredTag) {
                        // Removing through the iterator lets reports be dropped while the list is
                        // being walked.
                        it.remove();
                    }
                }
            }
        }
        
        return reports;
    }
}
