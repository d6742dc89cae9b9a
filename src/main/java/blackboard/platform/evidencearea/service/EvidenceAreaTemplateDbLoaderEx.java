package blackboard.platform.evidencearea.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * EvidenceAreaTemplateDbLoaderEx interface.
 * 
 */
public interface EvidenceAreaTemplateDbLoaderEx extends EvidenceAreaTemplateDbLoader
{
  /**
   * Registered under the base loader's TYPE, so both factories resolve the same type key.
   */
  static final DbLoaderFactory<EvidenceAreaTemplateDbLoaderEx> Default = DbLoaderFactory
      .newInstance(EvidenceAreaTemplateDbLoaderEx.class, EvidenceAreaTemplateDbLoader.TYPE);
  
  List<EvidenceAreaTemplateDeployment> loadDeploymentsById(Id id)
  throws KeyNotFoundException, PersistenceException;
  List<EvidenceAreaTemplateDeployment> loadDeploymentsById(Id id, Connection connection)
  throws KeyNotFoundException, PersistenceException;
  
  /**
   * Search is driven by the given query object.
   */
  List<EvidenceAreaTemplate> loadProxyDeployments(EvidenceAreaProxySearchQuery query) 
  throws KeyNotFoundException, PersistenceException;
  List<EvidenceAreaTemplate> loadProxyDeployments(EvidenceAreaProxySearchQuery query, Connection connection) 
  throws KeyNotFoundException, PersistenceException;
  
  /**
   * A restriction of admin/instruction means caller can not restrict visibility too much
   * The main search criteria are the PortfolioPage IDs.
   * 
   * The calling code needs to be aware who can see something. Because these are 
   * properties of the Portfolio it can help in aggregating the results 
   * 
   * @param searchCriteria
   * @return List<EvidenceAreaTemplateView>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch searchCriteria)
  throws KeyNotFoundException, PersistenceException ;
  
  List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch searchCriteria, Connection connection)
  throws KeyNotFoundException, PersistenceException ;
  
  List<Instrument> searchInstrument(EvidenceAreaInstrumentSearchQuery query) 
  throws KeyNotFoundException, PersistenceException;
  
  List<Instrument> searchInstrument(EvidenceAreaInstrumentSearchQuery query, Connection connection) 
  throws KeyNotFoundException, PersistenceException;
  
  /**
   * Checks for an existing link between this template and this instrument.
   */
  boolean doesProxyExist(Id evidenceAreaTemplateId, Id instrumentId) throws PersistenceException;
  
  /**
   * Returns each child template paired with its response id for the given deployment.
   */
  List<EvidenceAreaTemplateResponse> loadDeployedEvidenceAreaChildTemplates(Id parentId, Id deplId, Connection con)
  throws PersistenceException;
}
