/*
 * Loads evidence areas, their reviews and comments, and several search views from the database.
 * Most direct loads build an EvidenceAreaQuery, add criteria on its evidence area alias "e", and
 * pass it to the inherited loadObject or loadList. That query joins each evidence area row to a
 * narrow view of its owning user and folds the user into the evidence area as each row is read.
 * Search methods run a query built elsewhere through QueryLoader, with this loader as its context.
 * Review and comment methods hand off to the shared ReviewDbLoader and CommentDbLoader, passing
 * the evidence area review or comment map so those loaders read evidence area tables.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbLoader;
import blackboard.platform.contentarea.service.ReviewDbLoader;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.evidencearea.service.EvidenceAreaDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaPickerSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaResponseDetailQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaResponseDetailView;
import blackboard.platform.evidencearea.service.EvidenceAreaSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaSubmissionSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaView;
import blackboard.platform.portfolio.service.impl.PortfolioDbMap;
import blackboard.platform.portfolio.service.impl.PortfolioPageEvidenceAreaTemplateDbMap;
import blackboard.platform.portfolio.service.impl.PortfolioPageTemplateDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;

import java.sql.Connection;
import java.util.List;

public class EvidenceAreaDbLoaderImpl extends NewBaseDbLoader<EvidenceArea> implements EvidenceAreaDbLoaderEx
{
    
    /* (non-Javadoc)
     * @see blackboard.platform.evidencearea.service.EvidenceAreaDbLoader#loadById(blackboard.persist.Id)
     */
    @Override
    public EvidenceArea loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        // With singleObject true, each row becomes just the EvidenceArea, with its user already
        // attached by transformRow.
        final EvidenceAreaQuery query = new EvidenceAreaQuery(true);

        final Criteria c = query.getCriteria();
        // The criterion is on the primary key of alias "e", so at most one evidence area row is
        // expected.
        c.add(c.createBuilder(EvidenceAreaQuery.EVIDENCE_AREA).equal("id", id));
        
        return loadObject(query, null);
    }
    
    @Override
    public List<EvidenceArea> loadAll() throws KeyNotFoundException, PersistenceException
    {
        // No criteria are added, so every evidence area row is read, each with its user.
        final EvidenceAreaQuery query = new EvidenceAreaQuery(true);

        return loadList(query, null);
    }

	@SuppressWarnings("unchecked")
	@Override
	public List<Comment> loadComments(Id eaId) throws PersistenceException
	{
		// The comment map passed here tells the shared comment loader which comment table to read
		// for this entity id.
		return CommentDbLoader.Default.getInstance().loadByEntityId(eaId, EvidenceAreaDbMap.EVIDENCE_AREA_COMMENT_MAP, null);
	}

	@Override
	public List<EvidenceArea> loadChildrenById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    	final EvidenceAreaQuery query = new EvidenceAreaQuery(true);

        final Criteria c = query.getCriteria();
        // Children are evidence areas whose parentId equals the given id. The caller's connection
        // is passed through, so this load can run on the same connection the caller is already
        // using.
        c.add(c.createBuilder(EvidenceAreaQuery.EVIDENCE_AREA).equal("parentId", id));

        return loadList(query, con);
    }
    /**
     * returns an evidence area list of all submissions for the given container. 
     */
    @Override
    public List<EvidenceArea> loadSubmissionsById(Id id) throws KeyNotFoundException, PersistenceException {
        final EvidenceAreaQuery query = new EvidenceAreaQuery(true);
        final Criteria c = query.getCriteria();
        // One builder on alias "e" serves all three criteria. Together they select children of id
        // that are flagged as submitted and also have a submitted date.
        final CriterionBuilder cb = c.createBuilder(EvidenceAreaQuery.EVIDENCE_AREA);
        c.add(cb.equal("parentId", id));
        c.add(cb.equal("submitted", true));
        c.add(cb.isNotNull("submittedDate"));
        final OrderBy ob = query.getOrderBy();
        // Ascending submittedDate puts the oldest submission first.
        ob.add(ob.createBuilder(EvidenceAreaQuery.EVIDENCE_AREA).ascending("submittedDate"));        
        return loadList(query, null);
    }

    /**
     * Searches for any evidence area containers for the current user
     * @param query 
     * @return list of evidence area containers for user
     * @throws PersistenceException 
     */
    @Override
    public List<EvidenceAreaView> search(EvidenceAreaSearch query) throws PersistenceException
    {
        // The search object builds the SQL itself; QueryLoader runs it and returns each row as an
        // EvidenceAreaView.
        return (new QueryLoader<EvidenceAreaView>()).loadList(this, query.getQuery(), null);
    }


    /**
     * Searches for any evidence area containers that match the picker criteria
     * @param query 
     * @return list of evidence area containers for user that match the picker criteria
     * @throws PersistenceException 
     */
    @Override
    public List<EvidenceAreaView> pickerSearch(EvidenceAreaPickerSearch query) throws PersistenceException
    {
        return new QueryLoader<EvidenceAreaView>().loadList(this, query.getQuery(), null);
    }   
    /**
     * Searches for all containers for a portfolio container in a portfolio container form container list. 
     * @param query 
     * @return list of evidence area containers for user that match the picker criteria
     * @throws PersistenceException 
     */
    @Override
    public List<EvidenceAreaView> versionpickerSearch(UnmarshallSelectQuery query) throws PersistenceException
    {
        // Unlike the other searches, this one takes a query that is already built rather than a
        // search wrapper.
        return new QueryLoader<EvidenceAreaView>().loadList(this, query, null);
    }
    
    /**
     * Searches for any evidence area containers for a given course
     * @param query 
     * @return list of evidence area containers for user that match the search
     * @throws PersistenceException 
     */
    @Override
    public List<EvidenceAreaView> searchSubmission(EvidenceAreaSubmissionSearch query) throws PersistenceException
    {
        return new QueryLoader<EvidenceAreaView>().loadList(this, query.getQuery(), null);
    }

    /**
     * Returns a list of evidence areas based on the query
     * @param query
     * @return the list of evidence areas
     * @throws PersistenceException 
     * @throws KeyNotFoundException 
     */
    @Override
    public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(EvidenceAreaResponseDetailQuery query) throws KeyNotFoundException, PersistenceException {
        return new QueryLoader<EvidenceAreaResponseDetailView>().loadList(this, query.getQuery(), null);                
    }
    
    @Override
    public EvidenceAreaReview loadReviewById(Id reviewId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The review map picks the evidence area review table; the shared loader's result is cast
        // to EvidenceAreaReview.
        return (EvidenceAreaReview) ReviewDbLoader.Default.getInstance().loadById(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, reviewId, con);
    }

    @Override
    public EvidenceAreaReview loadReviewById(Id reviewId) throws KeyNotFoundException, PersistenceException
    {
        // Passes a null connection, the same value the other review loads below pass.
        return loadReviewById(reviewId, null);
    }
   
    @Override
    public EvidenceAreaReview loadSelfReview(Id eaId) throws KeyNotFoundException, PersistenceException
    {
        // Looks up the self review by submission id, using the evidence area's own id as that
        // submission id.
        return (EvidenceAreaReview)ReviewDbLoader.Default.getInstance().loadSelfReviewBySubmissionId(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, eaId, null);
    }

    @Override
    public EvidenceAreaReview loadReview(Id eaId, Id reviewerId) throws KeyNotFoundException, PersistenceException
    {
        // Selects the one review for this submission that the given reviewer wrote.
        return (EvidenceAreaReview)ReviewDbLoader.Default.getInstance().loadReviewBySubmissionAndReviewer(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, eaId, reviewerId, null);
    }

    @Override
    public List<EvidenceAreaReview> loadReviews(Id eaId) throws PersistenceException
    {
        return (List<EvidenceAreaReview>)ReviewDbLoader.Default.getInstance().loadReviewsBySubmissionId(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, eaId, null);
    }

    @Override
    public List<EvidenceAreaReview> loadPublishedReviews(Id eaId) throws PersistenceException
    {

        return (List<EvidenceAreaReview>)ReviewDbLoader.Default.getInstance().loadPublishedReviewsBySubmissionId(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, eaId, null);
    }

    @Override
    public List<EvidenceAreaReview> loadPublishedUnreadReviews(Id eaId) throws PersistenceException
    {
        return (List<EvidenceAreaReview>)ReviewDbLoader.Default.getInstance().loadPublishedUnreadReviewsBySubmissionId(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, eaId, null);
    }
    
    @Override
    public List<EvidenceAreaReview> loadAllReviews(EvidenceArea ea) throws PersistenceException {
        // Reviews here are collected by response id rather than by evidence area id. An invalid id
        // is rejected with an unchecked IllegalArgumentException before any query runs.
        Id responseId = ea.getResponseId();
        if (!Id.isValid(responseId))
            throw new IllegalArgumentException("No responseId provided");
        
        // Both the review map and the evidence area map are passed, so the shared loader can
        // connect reviews to evidence areas through the response id.
        return (List<EvidenceAreaReview>)ReviewDbLoader.Default.getInstance().loadAllReviewsByResponseId(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, EvidenceAreaDbMap.MAP, responseId);
    }
    
    @Override
    public List<EvidenceAreaReview> loadAllPublishedReviews(Id eaId) throws PersistenceException
    {
        // As in loadAllReviews, the evidence area map is passed as well as the review map; here
        // the lookup key is the evidence area id.
        return (List<EvidenceAreaReview>)ReviewDbLoader.Default.getInstance().loadAllPublishedReviews(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, EvidenceAreaDbMap.MAP, eaId, null);
    }

    @Override
    public List<EvidenceAreaReview> loadAllPublishedUnreadReviews(Id eaId) throws PersistenceException
    {
        return (List<EvidenceAreaReview>)ReviewDbLoader.Default.getInstance().loadAllPublishedUnreadReviews(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, EvidenceAreaDbMap.MAP, eaId, null);
    }
    
    @Override
    public List<List<?>> loadArtifactInfo(Id id) throws PersistenceException
    {
        // Starts from template titles "a" and walks through the page-template link "b" and page
        // template "c" to portfolio "d", which is limited to the given id. It then left-joins the
        // evidence areas "e" made from each template and their reviews "f". No row transform is
        // set up, so each result comes back as a list of the joined objects.
        SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaTemplateDbMap.TITLE_MAP, "a");
        query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageEvidenceAreaTemplateDbMap.MAP, "b", "evidenceAreaTemplateId", "id", true);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageTemplateDbMap.MAP, "c", "id", "b", "portfolioPageTemplateId", true);
        
        Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioDbMap.MAP, "d", "portfolioTemplateId", "c", "portfolioTemplateId", true).getCriteria();
        jc.add(jc.createBuilder("d").equal("id", id));
        jc = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, EvidenceAreaDbMap.LIST_VIEW_MAP, "e", "evidenceAreaTemplateId", "id", true).getCriteria();
        // This user condition sits in the join criteria of "e", not in the main criteria. A
        // template with no evidence area for the portfolio's owner therefore still yields a row,
        // with "e" and "f" empty.
        jc.add(jc.createBuilder("d").equal("userId", new Reference("e", "userId")));        
        query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, "f", "submissionId", "e", "id", true);
        
        return (List<List<?>>)(new QueryLoader<List<?>>()).loadList(this, query, null);
    }
    
    /**
     * @see blackboard.platform.evidencearea.service.EvidenceAreaDbLoader#loadLiveArtifactsForPortfolioTemplate(blackboard.persist.Id, blackboard.persist.Id)
     */
    @Override
    public List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(Id templateId, Id userId) throws PersistenceException
    {
        SimpleJoinQuery query = new SimpleJoinQuery(EvidenceAreaDbMap.MAP, "a");
        // Single-object mode makes each row yield only the evidence area from "a", not the
        // template and page objects joined below.
        query.setSingleObject(true);
         
        query.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDbMap.MAP, "b", "id", "evidenceAreaTemplateId", false);
        query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageEvidenceAreaTemplateDbMap.MAP, "c", "evidenceAreaTemplateId", "b", "id", false);
        Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageTemplateDbMap.MAP, "d", "id", "c", "portfolioPageTemplateId", false).getCriteria();
        // Limiting the page template to templateId restricts results to evidence areas built from
        // templates that appear on that portfolio template's pages.
        jc.add(jc.createBuilder("d").equal("portfolioTemplateId", templateId));
        
        Criteria c = query.getCriteria();
        CriterionBuilder cb = c.createBuilder("a");
        // Submissions are stored as children with a parentId, so requiring a null parentId keeps
        // only top-level evidence areas.
        c.add(cb.isNull("parentId"));
        c.add(cb.equal("userId", userId));
        
        return this.loadList(query, null);
    }
    
    /**
     * @see blackboard.platform.evidencearea.service.EvidenceAreaDbLoader#loadByResponse(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id)
     */
    @Override
    public EvidenceArea loadByResponse(Id eatId, Id responseId, Id userId) throws KeyNotFoundException, PersistenceException {
        final EvidenceAreaQuery query = new EvidenceAreaQuery(true);
        final Criteria c = query.getCriteria();
        final CriterionBuilder cb = c.createBuilder(EvidenceAreaQuery.EVIDENCE_AREA);
        // Matches the top-level, not yet submitted evidence area for this template, response and
        // user. The submitted flag, the null submittedDate and the null parentId all rule out
        // submission copies.
        c.add(cb.equal("evidenceAreaTemplateId", eatId));
        c.add(cb.equal("responseId", responseId));
        c.add(cb.equal("userId", userId));
        c.add(cb.equal("submitted", false));
        c.add(cb.isNull("submittedDate"));
        c.add(cb.isNull("parentId"));
        
        return loadObject(query, null);
    }

    /**
     * Query for search by single data id
     */
    private static final class EvidenceAreaQuery extends SimpleJoinQuery
    {
        /**
         * Alias for the evidence area table; callers use it when building criteria. The user join
         * below uses the literal "u" rather than USER.
         */
        private static final String EVIDENCE_AREA = "e";
        private static final String USER = "u";
        
        /**
         * Chooses what transformRow returns: the evidence area alone, or the row's object list
         * with the user removed.
         */
        private boolean _singleObject = false;
        
        /**
         * A reduced User mapping on the users table. It is filled by the static block below, which
         * may run after this initializer because static code runs in textual order.
         */
        private static final DbObjectMap USER_NAME_MAP = new DbBbObjectMap(User.class, "users");
        
        /**
         * Constructor to create an instance of the class with the evidence area and its user
         * as the joined tables for the query
         * @param singleObject if true, return only the EvidenceArea, otherwise return the row's
         * object list without the User
         */
        protected EvidenceAreaQuery(boolean singleObject)
        {
            super(EvidenceAreaDbMap.MAP, EVIDENCE_AREA);
            _singleObject = singleObject;
            
            // A left outer join, so an evidence area with no matching user row still loads; its
            // user is then null and left unset.
            addJoin(JoinType.LeftOuter, USER_NAME_MAP, "u", "id", "userId", true);
        }
        
        static
        {
            //  Mapping for the user's name
            USER_NAME_MAP.addMapping(new DbIdMapping("id", User.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
            USER_NAME_MAP.addMapping(new DbStringMapping("BatchUid", "batch_uid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
            USER_NAME_MAP.addMapping(new DbStringMapping("UserName", "user_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
            USER_NAME_MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
            USER_NAME_MAP.addMapping(new DbStringMapping("JobTitle", "job_title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
            USER_NAME_MAP.addMapping(new DbStringMapping("GivenName", "firstname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
            USER_NAME_MAP.addMapping(new DbStringMapping("MiddleName", "middlename", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
            USER_NAME_MAP.addMapping(new DbStringMapping("FamilyName", "lastname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
            USER_NAME_MAP.addMapping(new DbStringMapping("Email", "email", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
            USER_NAME_MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
            USER_NAME_MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        }
        
        /* (non-Javadoc)
         * @see blackboard.persist.impl.SimpleJoinQuery#transformRow(java.util.List)
         */
        @Override
        protected Object transformRow(List<Object> objects)
        {
            // The evidence area is always first in the row; the joined user, if any, is second.
            EvidenceArea ea = (EvidenceArea) objects.get(0);

            // Guards against a row that holds only the evidence area.
            if (objects.size() > 1)
            {
                User u = (User) objects.get(1);
                if (u != null)
                    ea.setUser(u);
                // Removing the user shifts any later objects down by one index. In list mode the
                // caller then gets the row without the user, and the user is reachable only
                // through the evidence area.
                objects.remove(1);
            }            
            
            // For example, a row holding an evidence area and a user returns just the evidence
            // area in single-object mode, and otherwise a one-element list holding it.
            return _singleObject ? ea : objects;
        }

    }
}
