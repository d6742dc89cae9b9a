/*
 * Declares the persistence operations for evidence area templates: saving, moving a template to
 * another work context, deleting by id or by work context, and linking a template to a deployment.
 * Each operation comes in two forms, one taking the Connection to use and one without. Default
 * obtains the implementation registered under TYPE.
 */
package blackboard.platform.evidencearea.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

import java.sql.Connection;

/**
 * EvidenceAreaTemplateDbPersister interface.
 * 
 */
public interface EvidenceAreaTemplateDbPersister extends Persister
{
  /**
   * Key under which Default looks up the implementation; the loader interfaces use their own key.
   */
  static final String TYPE = "EvidenceAreaTemplateDbPersister";
  
  static final DbPersisterFactory<EvidenceAreaTemplateDbPersister> Default = DbPersisterFactory
      .newInstance(EvidenceAreaTemplateDbPersister.class, TYPE);

  void persist(EvidenceAreaTemplate dataObj)
  throws ValidationException, PersistenceException;
  
  void persist(EvidenceAreaTemplate dataObj, Connection connection)
  throws ValidationException, PersistenceException;
  
  /**
   * Takes the template id first and the new work context id second, and may throw
   * KeyNotFoundException for the template.
   */
  void updateWorkContextId(Id id, Id contextId)
  throws KeyNotFoundException, PersistenceException;

  void updateWorkContextId(Id id, Id contextId, Connection connection)
  throws KeyNotFoundException, PersistenceException;
  
  void deleteById(Id id)
  throws KeyNotFoundException, PersistenceException;
  
  void deleteById(Id id, Connection connection)
  throws KeyNotFoundException, PersistenceException;
  
  void deleteByWorkContextId(Id contextId)
  throws PersistenceException;
  
  void deleteByWorkContextId(Id contextId, Connection connection)
  throws PersistenceException;

  void addEvidenceAreaDeployment(Id evidenceAreaTemplateId, Id deploymentId)
  throws PersistenceException, ValidationException;

  void addEvidenceAreaDeployment(Id evidenceAreaTemplateId, Id deploymentId, Connection connection)
  throws PersistenceException, ValidationException;

}
