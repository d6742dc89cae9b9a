/*
 * Loads cartridge download records through SimpleDAO queries over the CartridgeDownload mapping,
 * filtering by course, session id or download status. The single-result lookups turn
 * KeyNotFoundException into a null return, while the list methods return whatever the query
 * matches. The pending list joins each download to its course so that course rows can be filtered
 * too.
 */
package blackboard.persist.cartridge;

import blackboard.data.cartridge.CartridgeDownload;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

import java.util.List;

public final class CartridgeDownloadDAO extends SimpleDAO<CartridgeDownload>
{
  /**
   * A new DAO is built on every call; no instance is cached.
   */
  public static CartridgeDownloadDAO getInstance()
  {
    return new CartridgeDownloadDAO();
  }

  private CartridgeDownloadDAO()
  {
    super(CartridgeDownload.class, "CartridgeDownload");
  }

  public List<CartridgeDownload> loadByCourseId(Id courseId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "cd");
    Criteria c = q.getCriteria();
    c.add(c.equal("courseId", courseId));
    return getDAOSupport().loadList(q);
  }

  public CartridgeDownload loadActiveByCourseId(Id courseId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "cd");
    Criteria c = q.getCriteria();
    c.add(c.equal("courseId", courseId));
    // A download counts as active while Pending, InProgress or ProcessingCartridge; other statuses
    // such as Hidden or FailedRetry are not matched.
    c.add(c.or(c.equal("downloadStatus", CartridgeDownload.DownloadStatus.Pending),
        c.equal("downloadStatus", CartridgeDownload.DownloadStatus.InProgress),
        c.equal("downloadStatus", CartridgeDownload.DownloadStatus.ProcessingCartridge)));
    try
    {
      return (CartridgeDownload)getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      // Callers get null, not an exception, when no active download exists for the course.
      return null;
    }
  }

  public List<CartridgeDownload> loadAllExceptHidden()
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "cd");
    Criteria c = q.getCriteria();
    c.add(c.notEqual("downloadStatus", CartridgeDownload.DownloadStatus.Hidden));
    return getDAOSupport().loadList(q);
  }

  public CartridgeDownload loadByCartridgeSessionId(String cartridgeSessionId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "cd");
    Criteria c = q.getCriteria();
    c.add(c.equal("cartridgeSessionId", cartridgeSessionId));
    try
    {
      return (CartridgeDownload)getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  public List<CartridgeDownload> loadAllPendingDownload()
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "car");
    query.setSingleObject(true);
    // The inner join pairs each download's courseId with a course's id, so downloads whose course
    // row is absent drop out of the result.
    query.addJoin(
        SimpleJoinQuery.JoinType.Inner,
        CourseDbMap.MAP,
        "cm",
        "id",
        "courseId",
        false);
    Criteria c = query.getCriteria();
    // Rows must have RowStatus 0, a CourseId other than SYSTEM and a status of Pending or
    // FailedRetry, so failed downloads marked for retry are picked up along with new requests.
    c.add(c.createBuilder().equal("RowStatus", Integer.valueOf(0)));
    c.add(c.createBuilder().notEqual("CourseId", "SYSTEM"));
    c.add(c.or(c.equal("downloadStatus", CartridgeDownload.DownloadStatus.Pending),
        c.equal("downloadStatus", CartridgeDownload.DownloadStatus.FailedRetry)));
    return getDAOSupport().loadList(query);
  }

}
