/*
 * Declares the lookups for rubric evaluation entities. An entity can be found by its own id, by a
 * portfolio, evidence area, entity object or rubric link id, or by rubric id filtered to a set of
 * types. Every lookup has a variant taking a caller's Connection so that connection can be reused.
 * The implementation is obtained through Default.
 */
package blackboard.persist.rubric;

import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loader interface for evaluation entity persistence
 */
public interface EvaluationEntityDbLoader extends Loader
{
  /**
   * Registration key handed to the factory in Default.
   */
  public static final String TYPE = "EvaluationEntityDbLoader";
  public static final DbLoaderFactory<EvaluationEntityDbLoader> Default = DbLoaderFactory
      .newInstance(EvaluationEntityDbLoader.class, TYPE);

  public EvaluationEntity loadById(Id id) throws KeyNotFoundException, PersistenceException;

  public EvaluationEntity loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException;

  public EvaluationEntity loadByPortfolioId(Id portfolioId) throws KeyNotFoundException,
      PersistenceException;

  public EvaluationEntity loadByPortfolioId(Id portfolioId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public EvaluationEntity loadByEvidenceAreaId(Id evidenceAreaId) throws KeyNotFoundException,
      PersistenceException;

  public EvaluationEntity loadByEvidenceAreaId(Id evidenceAreaId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public EvaluationEntity loadByEntityObjectId(Id entityObjectId) throws KeyNotFoundException,
      PersistenceException;

  public EvaluationEntity loadByEntityObjectId(Id entityObjectId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Collects the rubric's evaluation entities whose type is in the list. Results are typed as
   * BaseAssociationEntity, the same base type the association loader returns.
   */
  public List<BaseAssociationEntity> loadAllByRubricIdAndEvaluationEntityTypes(Id rubricId, List<EvaluationEntity.Type> types)
      throws KeyNotFoundException, PersistenceException;

  public List<BaseAssociationEntity> loadAllByRubricIdAndEvaluationEntityTypes(Id rubricId, List<EvaluationEntity.Type> types, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public EvaluationEntity loadByRubricLinkId(Id rubricLinkId) throws KeyNotFoundException,
      PersistenceException;

  public EvaluationEntity loadByRubricLinkId(Id rubricLinkId, Connection con)
      throws KeyNotFoundException, PersistenceException;
}
