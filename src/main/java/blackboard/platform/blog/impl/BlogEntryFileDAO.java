package blackboard.platform.blog.impl;

import blackboard.data.content.ContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.impl.ContentFileDbMap;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * Specific DAO for BlogEntryFile objects.
 */
public final class BlogEntryFileDAO extends SimpleDAO<BlogEntryFile>
{

  /**
   * Default constructor.
   */
  private BlogEntryFileDAO()
  {
    super(BlogEntryFile.class, "BlogEntryFile");
  }

  /**
   * Creates an instance of this class.
   *
   * @return The instance.
   */
  public static BlogEntryFileDAO get()
  {
    return new BlogEntryFileDAO();
  }

  /**
   * Retrieves the entry files for a particular blog entry.
   *
   * @param blogEntryId The entry id.
   * @return A list of entry files.
   */
  public List<BlogEntryFile> loadByBlogEntryId(Id blogEntryId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();

    c.add(cb.equal("blogEntryId", blogEntryId));

    return getDAOSupport().loadList(q);
  }

  /**
   * Load a list of blog entry files that are within a particular course.
   *
   * @param courseId The course id
   * @return The list of files
   */
  public List<BlogEntryFile> loadByCourseId(Id courseId)
  {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "bef");
    q.addJoin(SimpleJoinQuery.JoinType.Inner, BlogEntryDAO.get().getBlogLiteUpdateDAOSupport().getMap(), "be", "id", "blogEntryId", false);
    SimpleJoinQuery.Join blogJoin = q.addJoin(SimpleJoinQuery.JoinType.Inner, BlogDAO.get().getBlogLiteUpdateDAOSupport().getMap(), "b", "id", "be", "blogId", false);

    Criteria c = blogJoin.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseId", courseId));

    return getDAOSupport().loadList(q);
  }

  @Override
  public void deleteById(Id blogEntryFileId)
  {
    try
    {
      BlogEntryFile file = loadById(blogEntryFileId);

      SimpleDeleteQuery befDeleteQuery = new SimpleDeleteQuery(BlogEntryFileDbMap.MAP);
      befDeleteQuery.addWhere("id", blogEntryFileId);
      getDAOSupport().execute(befDeleteQuery);

      DeleteProcedureQuery query2 = new DeleteProcedureQuery(ContentFileDbMap.MAP);
      query2.addParameter("id", file.getFileId());
      getDAOSupport().execute(query2);
    }
    catch (KeyNotFoundException e)
    {
      LogServiceFactory.getInstance().logError("", e);
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public void persist(BlogEntryFile file)
  {
    ContentFile contentFile = new ContentFile();
    contentFile.setName(file.getName());
    contentFile.setLinkName(file.getLinkName());
    contentFile.setSize(file.getSize());

    DAOSupport<ContentFile> fileSupport = new DAOSupport<ContentFile>(ContentFileDbMap.MAP);
    fileSupport.persist(contentFile);

    file.setFileId(contentFile.getId());
    DAOSupport<BlogEntryFile> befSupport = new DAOSupport<BlogEntryFile>(BlogEntryFileDbMap.MAP);
    befSupport.persist(file);
  }

}
