/*
 * Stores and loads the file records attached to group attempts. Each record points at a separate
 * content file row. persist writes that content file first and then links its id, while deleteById
 * removes the link row and then the content file. The load methods filter by group attempt, and
 * optionally also by file type and name.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.ContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.impl.ContentFileDbMap;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * GroupAttemptFile object DAO
 */
public final class GroupAttemptFileDAO extends SimpleDAO<GroupAttemptFile>
{ 
  
  private GroupAttemptFileDAO()
  {
    super(GroupAttemptFile.class);
  }
  
  /**
   * Builds a new DAO on every call rather than sharing one.
   */
  public static GroupAttemptFileDAO get()
  {
    return new GroupAttemptFileDAO();
  }
  
  public List<GroupAttemptFile> loadByGroupAttemptId(Id groupAttemptId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();

    c.add(cb.equal("groupAttemptId", groupAttemptId));
    
    return getDAOSupport().loadList(q);
  }
  
  public List<GroupAttemptFile> loadByGroupAttemptIdAndFileType(Id groupAttemptId, AttemptFileType fileType)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();

    c.add(cb.equal("groupAttemptId", groupAttemptId));
    c.add(cb.equal("fileType", fileType));
    
    return getDAOSupport().loadList(q);
  }
  
  /**
   * All three conditions are combined. Only files of that attempt that have both the given type
   * and the given name are returned.
   */
  public List<GroupAttemptFile> loadByAttemptIdFileTypeAndFileName(Id groupAttemptId,
      AttemptFileType fileType, String fileName){
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();

    c.add(cb.equal("groupAttemptId", groupAttemptId));
    c.add(cb.equal("fileType", fileType));
    c.add(cb.equal("name", fileName));
    
    return getDAOSupport().loadList(q);
  }
  
  @Override
  public void deleteById(Id groupAttemptFileId)
  {
    try
      {
        // The record is loaded first because its content file id is still needed after its row is
        // gone. A missing record throws KeyNotFoundException before anything is deleted; it is
        // logged and rethrown unchecked.
        GroupAttemptFile file = loadById(groupAttemptFileId);
        
        SimpleDeleteQuery gafQuery = new SimpleDeleteQuery(GroupAttemptFileDbMap.MAP);
        gafQuery.addWhere("id", groupAttemptFileId);
        getDAOSupport().execute(gafQuery);
        
        // The content file is removed through a delete procedure on the content file map, keyed by
        // the id read above.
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
  public void persist(GroupAttemptFile file)
  {
    // Name, link name and size are copied onto a new content file. It is saved first so that its
    // id can be set as fileId before the group attempt file row is written.
    ContentFile contentFile = new ContentFile();
    contentFile.setName(file.getName());
    contentFile.setLinkName(file.getLinkName());
    contentFile.setSize(file.getSize());
    
    DAOSupport<ContentFile> fileSupport = new DAOSupport<ContentFile>(ContentFileDbMap.MAP);
    fileSupport.persist(contentFile);
    
    file.setFileId(contentFile.getId());
    
    // GroupAttemptFileDbMap.MAP holds only ids and the file type. The name and size therefore live
    // only on the content file row.
    DAOSupport<GroupAttemptFile> gafSupport = new DAOSupport<GroupAttemptFile>(GroupAttemptFileDbMap.MAP);
    gafSupport.persist(file);
  }

}
