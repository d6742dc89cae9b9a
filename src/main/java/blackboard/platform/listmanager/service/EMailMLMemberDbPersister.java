package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.listmanager.EMailMLMember;

import java.sql.Connection;

/**
 * Persists mappings between an email list and its recipients.
 */
public interface EMailMLMemberDbPersister extends Persister
{
  /** A unique String constant used by LoaderFactory to find this Loader */
  public static final String TYPE = "EMailMLMemberDbPersister";

  /** The default persister factory. */
  public static final DbPersisterFactory<EMailMLMemberDbPersister> Default =
      DbPersisterFactory.newInstance(EMailMLMemberDbPersister.class, TYPE);

  /**
   * Persists the supplied object.
   * 
   * @param emailMember
   *          The EMailMLMember object to persist.
   * @param connection
   *          The Connection object to use.
   * @throws ValidationException
   *           Occurs if the member is missing some required information.
   * @throws PersistenceException
   */
  public void persist(EMailMLMember emailMember, Connection connection) throws ValidationException, PersistenceException;

}
