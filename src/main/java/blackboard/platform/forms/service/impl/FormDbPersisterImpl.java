package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FormDbPersister;

import java.sql.Connection;

/**
 * @see blackboard.platform.forms.service.FormDbPersister
 *
 */
public class FormDbPersisterImpl extends NewBaseDbPersister<Form> implements FormDbPersister
  {
  public FormDbPersisterImpl()
    {
    // Passes false to the base persister; every persist and delete here goes through
    // FormDbMap.MAP.
    super(false);
    }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    // Removes only the form row; its steps and their fields go with it by the tables' foreign keys
    // (ON DELETE CASCADE), and FormManagerImpl removes forms through FormUtil.deleteHeavyForm instead.
    runQuery(new DeleteByIdQuery(FormDbMap.MAP, "id", id), con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    deleteById(id, null);
  }

  @Override
  public void persist(Form form, Connection con) throws ValidationException, PersistenceException {
    // doPersist either inserts or updates, depending on the form's id, using the columns flagged
    // as input in FormDbMap.
    doPersist(FormDbMap.MAP, form, con);
  }

  @Override
  public void persist(Form form) throws ValidationException, PersistenceException {
    persist(form, null);
  }
}
