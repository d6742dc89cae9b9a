/*
 * Loads Review records through query objects, where every query is a ReviewQuery over the review
 * table (alias r) that left-outer-joins the users table on the reviewer id and attaches the
 * matched User to each Review in transformRow. The public loaders build their filters and ordering
 * through buildBaseQuery, add an inner join to a caller-supplied entity map when filtering by
 * response or parent, and hand the query to loadObject, loadList or QueryLoader. Each query
 * carries its own Criteria and OrderBy, so calls share nothing but the static user column map.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.contentarea.Review;
import blackboard.platform.contentarea.service.ReviewDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBuilder;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.util.List;

public class ReviewDbLoaderImpl extends NewBaseDbLoader<Review> implements
        ReviewDbLoader
{
  private static final class ReviewQuery extends SimpleJoinQuery
  {
    private final static String REVIEW_ALIAS = "r";

    private final boolean _singleObject;

    /**
     * Column map for the users table, used only by the reviewer join; it is filled once in the
     * static block, so every ReviewQuery shares it and only the columns listed there are mapped
     * onto the reviewer User.
     */
    private static final DbObjectMap USER_NAME_MAP = new DbBbObjectMap(
        User.class, "users");

    static
    {
      // This is the id that addJoin in the constructor pairs with the review's "reviewerId".
      USER_NAME_MAP.addMapping(new DbIdMapping("id", User.DATA_TYPE, "pk1",
          DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("BatchUid", "batch_uid",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("UserName", "user_id",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT,
          DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("JobTitle", "job_title",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("GivenName", "firstname",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("MiddleName", "middlename",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("FamilyName", "lastname",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
      USER_NAME_MAP.addMapping(new DbStringMapping("Email", "email",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status",
          DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
      USER_NAME_MAP.addMapping(new DbBooleanMapping("IsAvailable",
          "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    }

    private static final String USER_ALIAS = "u";

    private ReviewQuery(DbObjectMap map, boolean singleObject)
    {
      super(map, REVIEW_ALIAS);

      _singleObject = singleObject;

      // Joins users as alias u on u.id = r.reviewerId; the conditions below go into the join's own
      // criteria, not the main criteria, and transformRow copes with a null user.
      Criteria c = addJoin(JoinType.LeftOuter,
          ReviewQuery.USER_NAME_MAP, USER_ALIAS, "id",
          "reviewerId", true).getCriteria();

      CriterionBuilder user = c.createBuilder(USER_ALIAS);
      // A reviewer counts as matched only when available_ind is true and row_status is 0.
      c.add(c.and(user.equal("IsAvailable", Boolean.valueOf(true)),
          user.equal("RowStatus", Integer.valueOf(0))));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object transformRow(List<Object> objects)
    {
      // Row objects arrive in join order: index 0 is the Review from the main map, index 1 the
      // User from the reviewer join.
      Review review = (Review) objects.get(0);
      if (objects.size() > 1)
      {
        User u = (User) objects.get(1);

        // Only put the user in the review object if it wasn't null (joined
        // Users table when it was possibly null)
        if (u != null)
        {
          review.setReviewer(u);
        }
        // Drops the user entry so that, if the list is returned, it holds only the Review.
        objects.remove(1);
      }

      // loadById and buildBaseQuery both construct with singleObject true, so each row becomes a
      // bare Review.
      return _singleObject ? review : objects;
    }
  }

  @Override
  public Review loadById(DbObjectMap map, Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    ReviewQuery query = new ReviewQuery(map, true);

    Criteria c = query.getCriteria();
    // Filters on the review's own id under alias r; the reviewer join still applies.
    c.add(c.createBuilder(ReviewQuery.REVIEW_ALIAS).equal("id", id));

    return loadObject(query, con);
  }

  @Override
  public Review loadSelfReviewBySubmissionId(DbObjectMap map, Id submissionId,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    // No reviewer filter, unread and published unrestricted, selfReview true, so only the
    // submission's self review is matched.
    ReviewQuery query = buildBaseQuery(map, submissionId, null, false, false,
        true);

    return loadObject(query, con);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends Review> T loadReviewBySubmissionAndReviewer(
      DbObjectMap map, Id submissionId, Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Adds a reviewerId filter with selfReview false, so a self review is never returned here.
    ReviewQuery query = buildBaseQuery(map, submissionId, userId, false, false,
        false);

    // Goes through QueryLoader to return the caller's Review subtype; the cast is unchecked.
    return (T) new QueryLoader<T>().loadObject(this, query, con);
  }

  @Override
  public List<? extends Review> loadReviewsBySubmissionId(DbObjectMap map,
      Id submissionId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // selfReview false leaves self reviews out of this list.
    ReviewQuery query = buildBaseQuery(map, submissionId, null, false, false,
        false);

    return loadList(query, con);
  }

  @Override
  public List<? extends Review> loadPublishedReviewsBySubmissionId(
      DbObjectMap map, Id submissionId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    ReviewQuery query = buildBaseQuery(map, submissionId, null, false, true,
        false);

    return loadList(query, con);
  }

  @Override
  public List<? extends Review> loadPublishedUnreadReviewsBySubmissionId(
      DbObjectMap map, Id submissionId, Connection con)
      throws PersistenceException
  {
    // Both flags true: adds read = false and published = true.
    ReviewQuery query = buildBaseQuery(map, submissionId, null, true, true,
        false);

    return loadList(query, con);
  }

  /**
   * Load all reviews for the specified response id
   */
  @Override
  public List<? extends Review> loadAllReviewsByResponseId(DbObjectMap map,
      DbObjectMap entityMap, Id responseId) throws PersistenceException
  {
    // No submission filter here; the entity join below narrows the rows instead.
    ReviewQuery query = buildBaseQuery(map, null, null, false, false, false);

    // Inner join on e.id = r.submissionId, so reviews with no matching entity row are dropped.
    Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, entityMap, "e", "id",
        "submissionId", false).getCriteria();

    jc.add(jc.createBuilder("e").equal("responseId", responseId));

    // Passes no connection, unlike the other list loaders.
    return loadList(query, null);
  }

  @Override
  public List<? extends Review> loadAllPublishedReviews(DbObjectMap map,
      DbObjectMap entityMap, Id eaId, Connection con)
      throws PersistenceException
  {
    ReviewQuery query = buildBaseQuery(map, null, null, false, true, false);

    Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, entityMap, "e", "id",
        "submissionId", false).getCriteria();

    // Matches eaId against the entity's parentId, gathering published reviews across all entities
    // under that parent.
    jc.add(jc.createBuilder("e").equal("parentId", eaId));

    return loadList(query, con);
  }

  @Override
  public List<? extends Review> loadAllPublishedUnreadReviews(DbObjectMap map,
      DbObjectMap entityMap, Id eaId, Connection con)
      throws PersistenceException
  {
    ReviewQuery query = buildBaseQuery(map, null, null, true, true, false);

    Criteria jc = query.addJoin(SimpleJoinQuery.JoinType.Inner, entityMap, "e", "id",
        "submissionId", false).getCriteria();

    jc.add(jc.createBuilder("e").equal("parentId", eaId));

    return loadList(query, con);
  }

  private ReviewQuery buildBaseQuery(DbObjectMap map, Id submissionId,
      Id reviewerId, boolean unreadOnly, boolean publishedOnly,
      boolean selfReview)
  {
    ReviewQuery query = new ReviewQuery(map, true);

    Criteria c = query.getCriteria();
    CriterionBuilder cb = c.createBuilder(ReviewQuery.REVIEW_ALIAS);

    // A null submissionId or reviewerId adds no filter; the entity-join loaders pass null and
    // filter through their join.
    if (null != submissionId)
    {
      c.add(cb.equal("submissionId", submissionId));
    }

    if (null != reviewerId)
    {
      c.add(cb.equal("reviewerId", reviewerId));
    }

    if (unreadOnly)
    {
      c.add(cb.equal("read", Boolean.valueOf(false)));
    }

    if (publishedOnly)
    {
      c.add(cb.equal("published", Boolean.valueOf(true)));
    }

    // Always added, so every query built here returns either only self reviews or only non-self
    // reviews, never both.
    c.add(cb.equal("selfReview", Boolean.valueOf(selfReview)));

    // order by submission id, modified date, then created date
    OrderBy o = query.getOrderBy();
    OrderBuilder ob = o.createBuilder(ReviewQuery.REVIEW_ALIAS);
    // All three keys descend: within one submission the more recently modified review comes first,
    // and creation time breaks ties.
    o.add(ob.descending("submissionId"));
    o.add(ob.descending("modifiedDate"));
    o.add(ob.descending("createdDate"));

    return query;
  }

}
