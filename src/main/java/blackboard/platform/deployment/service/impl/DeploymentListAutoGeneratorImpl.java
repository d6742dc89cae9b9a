/*
 * Builds the lists that a deployment makes for itself when it starts, with every write going
 * through the connection the caller passes in. For a work context, a query gathers the distinct
 * user pk1s, newList persists a definition and then an empty materialized list, and one recipient
 * with that user's e-mail address is saved per user. For uploaded files the distinct addresses are
 * collected, a definition is persisted, and EMailList materializes the list. newDefinition gives
 * both kinds the same settings, differing only in name, type and type key.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentListAutoGenerator;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.listmanager.EMailList;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.service.ListDefRecordDbPersister;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.RecipientDbPersister;
import blackboard.platform.listmanager.service.RecipientImpl;
import blackboard.platform.listmanager.service.impl.AdvancedMLMemberManagerImpl;
import blackboard.platform.listmanager.service.impl.ListDefRecord;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes the lists a deployment builds for itself when it starts: the list of the users of its
 * work context, and the list of the e-mail addresses in its uploaded files. Each list gets its own
 * unavailable list definition, so it is not offered for other deployments.
 */
public class DeploymentListAutoGeneratorImpl implements DeploymentListAutoGenerator
{
  public boolean canHandle(String subsystem)
  {
    // Compares from the constant, so a null subsystem gives false rather than an exception.
    return InternalResponseManagerFactory.CALIPER_SUBSYSTEM.equals(subsystem);
  }

  /** One list holding the users of the deployment's work context (none without a context). */
  public List<MaterializedList> generateContextLists(Deployment deployment, Connection conn) throws PersistenceException
  {
    List<MaterializedList> lists = new ArrayList<MaterializedList>();
    Id contextId = deployment.getContextId();
    // A null context or one that is not a PkId returns the empty list without creating any
    // definition or list.
    if (contextId == null || !(contextId instanceof PkId))
    {
      return lists;
    }
    try
    {
      ContextUsersQuery query = new ContextUsersQuery(((PkId) contextId).getPk1());
      // The query runs before anything is persisted, so a failing query leaves no stray definition
      // or list.
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, conn);
      // The list is created even when the query found no users, so a context with no members still
      // yields one empty list.
      MaterializedList list = newList(deployment.getName(), AdvancedMLMemberManagerImpl.ADVANCED_TYPE_KEY,
                                      ListDefRecord.ListType.ADVANCED, conn);
      RecipientDbPersister persister = RecipientDbPersister.Default.getInstance();
      UserDbLoader userLoader = UserDbLoader.Default.getInstance();
      for (Object userPk1 : query.getResults())
      {
        // Each result is the Integer the query stored, turned into a User Id; the user is then
        // loaded once per member to copy their e-mail address.
        Id userId = PersistenceServiceFactory.getInstance().getDbPersistenceManager()
            .generateId(User.DATA_TYPE, ((Integer) userPk1).intValue());
        RecipientImpl recipient = new RecipientImpl();
        recipient.setParentListId(list.getId());
        recipient.setUserId(userId);
        recipient.setEmailAddress(userLoader.loadById(userId, conn).getEmailAddress());
        persister.persist(recipient, conn);
      }
      lists.add(list);
      return lists;
    }
    catch (ValidationException e)
    {
      // Validation failures are rethrown as PersistenceException to fit the declared throws
      // clause.
      throw new PersistenceException(e);
    }
  }

  /** One e-mail list of the distinct addresses in the files, or null when they hold none. */
  public MaterializedList generateEmailList(String name, List<BbFile> files, Connection conn) throws Exception
  {
    // The LinkedHashSet drops repeats across files and keeps first-seen order: files holding [a,
    // b] and [b, c] give a, b, c.
    Set<String> emails = new LinkedHashSet<String>();
    for (BbFile file : files)
    {
      emails.addAll(EMailList.generateEmailList(file.getFile()));
    }
    if (emails.isEmpty())
    {
      // When no file holds an address, nothing is persisted and the caller gets null.
      return null;
    }
    ListDefRecord record = newDefinition(name, EMailList.EMAIL_TYPE_KEY, ListDefRecord.ListType.EMAIL, conn);
    // The set is copied to a list in its first-seen order and materialized under the new
    // definition, with null as the second argument.
    return new EMailList(record).materialize(name, null, new ArrayList<String>(emails), conn);
  }

  private static MaterializedList newList(String name, String typeKey, ListDefRecord.ListType type, Connection conn)
      throws PersistenceException, ValidationException
  {
    // The definition is saved first so that its id exists when the list is pointed at it.
    ListDefRecord record = newDefinition(name, typeKey, type, conn);
    MaterializedList list = new MaterializedList();
    list.setName(name);
    list.setParentListDefinitionId(record.getId());
    list.setTypeKey(typeKey);
    list.setTimestamp(Calendar.getInstance());
    MaterializedListManagerFactory.getInstance().persist(list, conn);
    return list;
  }

  private static ListDefRecord newDefinition(String name, String typeKey, ListDefRecord.ListType type, Connection conn)
      throws PersistenceException, ValidationException
  {
    ListDefRecord record = new ListDefRecord();
    record.setName(name);
    record.setType(type);
    record.setTypeKey(typeKey);
    // Unavailable and not refreshable, with context availability All.
    record.setIsAvailable(false);
    record.setIsRefreshable(false);
    record.setContextAvailability(ListDefRecord.Availability.All);
    ListDefRecordDbPersister.Default.getInstance().persist(record, conn);
    return record;
  }

  /** The user pk1s of the members of one work context. */
  private static class ContextUsersQuery extends SelectQuery
  {
    private final int _workContextPk1;

    ContextUsersQuery(int workContextPk1)
    {
      _workContextPk1 = workContextPk1;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(
          "SELECT DISTINCT user_pk1 FROM clp_work_ctx_user WHERE work_ctx_pk1 = ?");
      // The work context pk1 is bound as a parameter rather than written into the SQL text.
      stmt.setInt(1, _workContextPk1);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // Adds one Integer per row; generateContextLists reads these back through getResults.
      addResult(DbUtil.getInteger(rst, "user_pk1"));
    }
  }
}
