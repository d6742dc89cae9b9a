/*
 * Declares the lookups for rubric association entities. An entity can be found by its own id or by
 * the id of a related object, such as a template, activity or rubric association. Each lookup
 * comes in two forms, one taking a caller's Connection and one without, so several loads can share
 * that connection. Callers get the implementation through Default rather than constructing it.
 */
package blackboard.persist.rubric;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loader interface for association entity persistence
 */
public interface AssociationEntityDbLoader extends Loader
{
  /**
   * Key under which the loader implementation is registered; Default passes it to the factory.
   */
  public static final String TYPE = "AssociationEntityDbLoader";
  /**
   * Factory built from this interface and TYPE, from which callers obtain the loader instance.
   */
  public static final DbLoaderFactory<AssociationEntityDbLoader> Default = DbLoaderFactory
      .newInstance(AssociationEntityDbLoader.class, TYPE);

  /**
   * Single-entity lookups declare KeyNotFoundException alongside PersistenceException, so a
   * missing entity is reported apart from other failures.
   */
  public AssociationEntity loadById(Id id) throws KeyNotFoundException, PersistenceException;

  public AssociationEntity loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException;

  public AssociationEntity loadBySogId(Id sogId) throws KeyNotFoundException, PersistenceException;

  public AssociationEntity loadBySogId(Id sogId, Connection con) throws KeyNotFoundException,
      PersistenceException;

  public AssociationEntity loadBySogActivityId(Id sogActivityId) throws KeyNotFoundException,
      PersistenceException;

  public AssociationEntity loadBySogActivityId(Id sogActivityId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public AssociationEntity loadByPortfolioTemplateId(Id portfolioTemplateId)
      throws KeyNotFoundException, PersistenceException;

  public AssociationEntity loadByPortfolioTemplateId(Id portfolioTemplateId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public AssociationEntity loadByEvidenceAreaTemplateId(Id evidenceAreaTemplateId)
      throws KeyNotFoundException, PersistenceException;

  public AssociationEntity loadByEvidenceAreaTemplateId(Id evidenceAreaTemplateId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public AssociationEntity loadByEntityObjectId(Id entityObjectId) throws KeyNotFoundException,
      PersistenceException;

  public AssociationEntity loadByEntityObjectId(Id entityObjectId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns the rubric's association entities whose type is in the given list, typed as
   * BaseAssociationEntity rather than AssociationEntity.
   */
  public List<BaseAssociationEntity> loadAllByRubricIdAndAssociationEntityTypes(Id rubricId, List<AssociationEntity.Type> types)
      throws KeyNotFoundException, PersistenceException;

  public List<BaseAssociationEntity> loadAllByRubricIdAndAssociationEntityTypes(Id rubricId, List<AssociationEntity.Type> types, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public AssociationEntity loadByRubricAssociationId(Id rubricAssociationId)
      throws KeyNotFoundException, PersistenceException;

  public AssociationEntity loadByRubricAssociationId(Id rubricAssociationId, Connection con)
      throws KeyNotFoundException, PersistenceException;
}
