/*
 * Loads portfolio records and their related comments, reviews and report views. Most portfolio
 * lookups build a PortfolioQuery, which joins each portfolio row (alias "p") to a slim users
 * projection (alias "u") and attaches the owner, then pass it to the inherited loadObject or
 * loadList. Comment and review lookups go to the shared CommentDbLoader and ReviewDbLoader
 * singletons with portfolio-specific maps. Search methods run the search object's prepared query
 * through a QueryLoader bound to this loader. Each overload without a Connection forwards null as
 * the connection to its Connection-taking twin.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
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
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.service.EPortfolioResponseDetailQuery;
import blackboard.platform.portfolio.service.EPortfolioResponseDetailView;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioSubmissionSearch;
import blackboard.platform.portfolio.service.PortfolioView;
import blackboard.platform.portfolio.service.PortfolioViewQuery;
import blackboard.platform.portfolio.service.ReceivedPortfolioSearch;
import blackboard.platform.portfolio.service.ReceivedPortfolioView;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.util.List;

/**
 * @see blackboard.persist.impl.NewBaseDbLoader
 */
public class PortfolioDbLoaderImpl extends NewBaseDbLoader<Portfolio> implements PortfolioDbLoader
{

  /**
   * Loads object of persistable.
   *
   * @param id The persistable object identifier.
   * @return BbObject A non-null object identified by the key.
   *
   * @exception PersistenceException All persistence exceptions are generally wrapped in this
   * exception. Subclasses may throw more deriven classes of the same exception.
   * @exception KeyNotFoundException Some errors result from Key not representing any persisted
   * entity. It can be a null key or a persisted key.
   */
  public Portfolio loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    // Forwards a null connection. Every Connection-less overload below uses the same pattern, so
    // the choice of connection is left to the loading code.
    return loadById(id, null);
  }

  /**
   * Loads object of persistable.
   *
   * @param id The persistable object identifier.
   * @return BbObject A non-null object identified by the key.
   *
   * @exception PersistenceException All persistence exceptions are generally wrapped in this
   * exception. Subclasses may throw more deriven classes of the same exception.
   * @exception KeyNotFoundException Some errors result from Key not representing any persisted
   * entity. It can be a null key or a persisted key.
   */
  public Portfolio loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Passing true makes transformRow return the Portfolio itself rather than the row list, which
    // loadObject needs to produce a single Portfolio.
    PortfolioQuery query = new PortfolioQuery(true);
    Criteria c = query.getCriteria();
    // The "p" alias ties the filter to the portfolio table; the joined users map also has an "id"
    // property, so leaving the alias off would make the column ambiguous.
    c.add(c.createBuilder("p").equal("id", id));
    return loadObject(query, con);
  }

  public List<Portfolio> loadByParentId(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByParentId(id, null);
  }

  public List<Portfolio> loadByParentId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    PortfolioQuery query = new PortfolioQuery(true);
    Criteria c = query.getCriteria();
    // Matches portfolios whose parentId is the given id. No OrderBy is added, so this method does
    // not fix the list order.
    c.add(c.createBuilder("p").equal("parentId", id));
    return loadList(query, con);
  }

  /**
   * Loads all objects of for a persistence definition.
   *
   * @return List A non-null list of BbObject.
   *
   * @throws PersistenceException An error occurred retrieving all persistable objects.
   * @throws KeyNotFoundException If id cannot be found.
   */
  public List<Portfolio> loadAll()
      throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /**
   * Loads all objects of for a persistence definition.
   *
   * @return List A non-null list of BbObject.
   *
   * @throws PersistenceException An error occurred retrieving all persistable objects.
   * @throws KeyNotFoundException If id cannot be found.
   */
  public List<Portfolio> loadAll(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // No criteria are added, so every portfolio row is loaded, each with its owner attached when
    // the users join finds one.
    PortfolioQuery query = new PortfolioQuery(true);
    return loadList(query, con);
  }

  public List<Comment> loadComments(Id pId, Connection con)
      throws PersistenceException
  {
    // The comment map tells the shared comment loader which storage to read for portfolio
    // comments; pId is the portfolio whose comments are returned.
    return CommentDbLoader.Default.getInstance().loadByEntityId(pId, PortfolioDbMap.PORTFOLIO_COMMENT_MAP, con);
  }

  public Comment loadCommentById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadCommentById(id, null);
  }

  public Comment loadCommentById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Looks up a single comment by its own id, not by portfolio, using the same portfolio comment
    // map.
    return CommentDbLoader.Default.getInstance().loadByCommentId(id, PortfolioDbMap.PORTFOLIO_COMMENT_MAP, con);
  }

  public List<Comment> loadComments(Id pId)
      throws PersistenceException
  {
    return loadComments(pId, null);
  }

  public List<ReceivedPortfolioView> searchReceivedPortfolios(ReceivedPortfolioSearch query)
      throws KeyNotFoundException, PersistenceException
  {
    return searchReceivedPortfolios(query, null);
  }

  public List<ReceivedPortfolioView> searchReceivedPortfolios(ReceivedPortfolioSearch query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The row shape and filters come entirely from the search object's query; this loader is
    // passed in so QueryLoader can run it.
    return new QueryLoader<ReceivedPortfolioView>().loadList(this, query.getQuery(), con);
  }

  public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch query)
      throws KeyNotFoundException, PersistenceException
  {
    return searchSubmission(query, null);
  }

  public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return new QueryLoader<PortfolioView>().loadList(this, query.getQuery(), con);
  }

  public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery query)
      throws KeyNotFoundException, PersistenceException
  {
    return searchSubmissionDetail(query, null);
  }

  public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return new QueryLoader<EPortfolioResponseDetailView>().loadList(this, query.getQuery(), con);
  }

  public List<PortfolioView> search(PortfolioViewQuery query, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return new QueryLoader<PortfolioView>().loadList(this, query.getQuery(), con);
  }

  public List<PortfolioView> search(PortfolioViewQuery query)
      throws KeyNotFoundException, PersistenceException
  {
    return search(query, null);
  }

  public List<Portfolio> loadReceivedPortfoliosByUserId(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadReceivedPortfoliosByUserId(userId, null);
  }

  public List<Portfolio> loadReceivedPortfoliosByUserId(Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Rooted at the portfolio-user link table (alias "pu") and inner-joined to portfolios (alias
    // "m") on m.id = pu.portfolioId. Link rows without a matching portfolio therefore drop out.
    SimpleJoinQuery query = new SimpleJoinQuery(PortfolioUserDbMap.MAP, "pu");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioDbMap.MAP, "m", "id", "portfolioId", false);
    Criteria c = query.getCriteria();
    // Filters on the link table's userId, i.e. the user the portfolio was shared with, not the
    // portfolio's owner.
    c.add(c.createBuilder("pu").equal("userId", userId));
    // Asks the join to yield one object per row instead of a list of joined objects, matching the
    // List<Portfolio> return type. Unlike PortfolioQuery, no users join is added here, so owners
    // are not attached.
    query.setSingleObject(true);
    return loadList(query, con);
  }

  public List<Portfolio> loadByUserIdAndType(Id userId, boolean personal)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdAndType(userId, personal, null);
  }

  public List<Portfolio> loadByUserIdAndType(Id userId, boolean personal, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // A plain select on the portfolio map with no users join, so the loaded portfolios carry no
    // attached User. No alias is needed because there is only one table.
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioDbMap.MAP);
    Criteria c = query.getCriteria();
    Criterion userCriterion = c.createBuilder().equal("userId", userId);
    // For example, personal = true keeps only rows whose basic flag is true.
    Criterion portfolioCriterion = c.createBuilder().equal("basic", Boolean.valueOf(personal));
    // Keeps only top-level portfolios, leaving out the child rows that loadByParentId and
    // loadSubmissionsById return.
    Criterion liveCriterion = c.createBuilder().isNull("parentId");
    // All three conditions are combined with AND into a single criterion.
    c.add(c.and(userCriterion, portfolioCriterion, liveCriterion));
    return loadList(query, con);
  }

  public PortfolioReview loadReviewById(Id reviewId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // ReviewDbLoader returns a general review type. The cast relies on PORTFOLIO_REVIEW_MAP
    // building PortfolioReview objects and would throw ClassCastException otherwise.
    return (PortfolioReview) ReviewDbLoader.Default.getInstance().loadById(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, reviewId, con);
  }

  public PortfolioReview loadReviewById(Id reviewId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadReviewById(reviewId, null);
  }

  public PortfolioReview loadReview(Id pId, Id reviewerId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Finds the review that one reviewer left on the portfolio submission pId.
    return (PortfolioReview) ReviewDbLoader.Default.getInstance().loadReviewBySubmissionAndReviewer(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, pId, reviewerId, con);
  }

  public PortfolioReview loadReview(Id pId, Id reviewerId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadReview(pId, reviewerId, null);
  }

  public PortfolioReview loadSelfReview(Id pId, Connection con)
      throws PersistenceException
  {
    // Loads the owner's self review for submission pId through the shared review loader.
    return (PortfolioReview) ReviewDbLoader.Default.getInstance().loadSelfReviewBySubmissionId(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, pId, con);
  }

  public PortfolioReview loadSelfReview(Id pId)
      throws PersistenceException
  {
    return loadSelfReview(pId, null);
  }

  public List<PortfolioReview> loadReviews(Id pId, Connection con)
      throws PersistenceException
  {
    // The list cast is unchecked, so element types are not verified here; a wrong element would
    // surface only when a caller reads it as a PortfolioReview.
    return (List<PortfolioReview>) ReviewDbLoader.Default.getInstance().loadReviewsBySubmissionId(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, pId, con);
  }

  public List<PortfolioReview> loadReviews(Id pId)
      throws PersistenceException
  {
    return loadReviews(pId, null);
  }

  public List<PortfolioReview> loadPublishedReviews(Id pId, Connection con)
      throws PersistenceException
  {
    // Same as loadReviews but limited to reviews the review loader treats as published.
    return (List<PortfolioReview>) ReviewDbLoader.Default.getInstance().loadPublishedReviewsBySubmissionId(
                                                                                                     PortfolioDbMap.PORTFOLIO_REVIEW_MAP, pId, con);
  }

  public List<PortfolioReview> loadPublishedReviews(Id pId)
      throws PersistenceException
  {
    return loadPublishedReviews(pId, null);
  }

  public List<PortfolioReview> loadPublishedUnreadReviews(Id eaId, Connection con)
      throws PersistenceException
  {
    // eaId is passed as the submission id. The result is narrowed further to published reviews not
    // yet marked read.
    return (List<PortfolioReview>) ReviewDbLoader.Default.getInstance().loadPublishedUnreadReviewsBySubmissionId(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, eaId, con);
  }

  public List<PortfolioReview> loadPublishedUnreadReviews(Id eaId)
      throws PersistenceException
  {
    return loadPublishedUnreadReviews(eaId, null);
  }

  public List<PortfolioReview> loadAllPublishedReviews(Id eaId)
      throws PersistenceException
  {
    return loadAllPublishedReviews(eaId, null);
  }

  public List<PortfolioReview> loadAllPublishedReviews(Id eaId, Connection con)
      throws PersistenceException
  {
    // Unlike the single-submission variants, this call also passes the portfolio map, giving the
    // review loader the portfolio table to relate reviews to eaId.
    return (List<PortfolioReview>) ReviewDbLoader.Default.getInstance().loadAllPublishedReviews(PortfolioDbMap.PORTFOLIO_REVIEW_MAP,
                                                                                                PortfolioDbMap.MAP, eaId, con);
  }

  public List<PortfolioReview> loadAllPublishedUnreadReviews(Id eaId, Connection con)
      throws PersistenceException
  {
    // Unread counterpart of loadAllPublishedReviews, with the same pair of maps.
    return (List<PortfolioReview>) ReviewDbLoader.Default.getInstance().loadAllPublishedUnreadReviews(PortfolioDbMap.PORTFOLIO_REVIEW_MAP,
                                                                                                      PortfolioDbMap.MAP, eaId, con);
  }

  public List<PortfolioReview> loadAllPublishedUnreadReviews(Id eaId)
      throws PersistenceException
  {
    return loadAllPublishedUnreadReviews(eaId, null);
  }

  public List<Portfolio> loadSubmissionsById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Submissions are stored as child portfolios of the id. They must match the parent, be flagged
    // submitted, and carry a submitted date.
    PortfolioQuery query = new PortfolioQuery(true);
    Criteria c = query.getCriteria();
    CriterionBuilder cb = c.createBuilder("p");
    c.add(cb.equal("parentId", id));
    c.add(cb.equal("isSubmitted", Boolean.valueOf(true)));
    // Rows flagged submitted but with a null date are excluded, so the ordering below never meets
    // a null date.
    c.add(cb.isNotNull("submittedDate"));
    OrderBy ob = query.getOrderBy();
    // Sorts earliest submission first, so the last list element is the most recent submission.
    ob.add(ob.createBuilder("p").ascending("submittedDate"));
    return loadList(query, con);
  }

  public List<Portfolio> loadSubmissionsById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadSubmissionsById(id, null);
  }


  public Portfolio loadByTemplateIdAndResponseIdForUserId(Id templateId, Id responseId, Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Finds the user's working copy for a template and response. It must be unsubmitted,
    // non-basic, without a submitted date and top-level; loadObject expects at most one such row.
    PortfolioQuery query = new PortfolioQuery(true);
    Criteria c = query.getCriteria();
    CriterionBuilder cb = c.createBuilder("p");
    c.add(cb.equal("portfolioTemplateId", templateId));
    c.add(cb.equal("responseId", responseId));
    c.add(cb.equal("userId", userId));
    c.add(cb.equal("isSubmitted", Boolean.valueOf(false)));
    c.add(cb.equal("basic", Boolean.valueOf(false)));
    c.add(cb.isNull("submittedDate"));
    c.add(cb.isNull("parentId"));
    return loadObject(query, con);
  }

  public Portfolio loadByTemplateIdAndResponseIdForUserId(Id templateId, Id responseId, Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    // Same forwarding pattern as the other overloads, with a null connection.
    return this.loadByTemplateIdAndResponseIdForUserId(templateId, responseId, userId, null);
  }

  /**
   * A JoinQuery loading Portfolio + User.
   */
  private static final class PortfolioQuery extends SimpleJoinQuery
  {
    /**
     * The outer methods build criteria with the literal "p", which must match this alias.
     */
    private static final String PORTFOLIO = "p";
    private static final String USER = "u";
    /**
     * Set only by the constructors. It decides whether transformRow hands back the Portfolio or
     * the row list.
     */
    private boolean _singleObject = false;

    /**
     * A reduced User mapping over the "users" table. Only the columns listed below are read, so
     * other User fields are not filled from this join.
     */
    private static final DbObjectMap USER_NAME_MAP = new DbBbObjectMap(User.class, "users");

    static
    {
      // The primary key pk1 maps to the User id that the join matches against the portfolio's
      // userId.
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

    private PortfolioQuery()
    {
      // Defaults to list mode, so transformRow returns the row list rather than the bare
      // Portfolio.
      this(false);
    }

    private PortfolioQuery(boolean singleObject)
    {
      // The portfolio map is the base of the join under alias "p", so each row's first object is a
      // Portfolio.
      super(PortfolioDbMap.MAP, PORTFOLIO);
      _singleObject = singleObject;
      // A left outer join on u.id = p.userId, so portfolios whose userId matches no users row are
      // still returned, with a null User in the row.
      addJoin(SimpleJoinQuery.JoinType.LeftOuter, USER_NAME_MAP, USER, "id", "userId", true);
    }

    @Override
    protected Object transformRow(List<Object> objects)
    {
      // Position 0 always holds the base portfolio; position 1, when present, holds the joined
      // user.
      Portfolio p = (Portfolio) objects.get(0);
      if (objects.size() > 1)
      {
        User u = (User) objects.get(1);
        // A null here means the outer join found no user, and the portfolio's user is left as it
        // was.
        if (u != null)
        {
          p.setUser(u);
        }
        // Removes the user from the row in place. For example, [p, u] becomes [p], so list mode
        // also yields only the portfolio, now carrying its user.
        objects.remove(1);
      }
      // true returns p directly, for loadObject and loadList over single portfolios; false returns
      // the trimmed row list.
      return _singleObject ? p : objects;
    }
  }
}
