/*
 * Declares the database persister contract for BbLocale records: saving a locale, and deleting one
 * by its locale code. Each operation comes in a form with and without a caller-supplied
 * Connection.
 */
package blackboard.platform.intl;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Specific Db persister for BbLocales
 */
public interface BbLocaleDbPersister extends Persister {

  public static final String TYPE = "BbLocaleDbPersister";

  public static final DbPersisterFactory<BbLocaleDbPersister> Default =
      DbPersisterFactory.newInstance(BbLocaleDbPersister.class, TYPE);

  public void persist(BbLocale locale) throws PersistenceException, ValidationException;

  public void persist(BbLocale locale, Connection connection) throws PersistenceException, ValidationException;

  /**
   * Identifies the record by the locale code string, the form BbLocale.getLocale returns, for
   * example en_US.
   */
  public void deleteByLocale(String locale) throws KeyNotFoundException, PersistenceException;

  public void deleteByLocale(String locale, Connection connection) throws KeyNotFoundException, PersistenceException;
}
