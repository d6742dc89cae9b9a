/*
 * Looks up instrument responses by delegating to the default instances of the response DB loaders,
 * one call per method. Checked persistence failures that the interface methods don't declare are
 * wrapped in RuntimeException, so callers only handle AccessException and, for the deployment
 * lookup, KeyNotFoundException.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.portfolio.service.InstrumentResponseDbLoader;
import blackboard.platform.portfolio.service.InstrumentResponseDbLoaderEx;
import blackboard.platform.portfolio.service.InstrumentResponseManagerEx;
import blackboard.platform.portfolio.service.InstrumentResponseSearch;
import blackboard.platform.portfolio.service.InstrumentResponseView;
import blackboard.platform.security.AccessException;

import java.util.List;

public class InstrumentResponseManagerImpl implements InstrumentResponseManagerEx
{

  @Override
  public Deployment getDeploymentForResponse(Id responseId) throws AccessException, KeyNotFoundException
  {
    try
    {
      return InstrumentResponseDbLoader.Default.getInstance().loadDeploymentForResponse(responseId);
    } catch(KeyNotFoundException e){
      throw e;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<InstrumentResponseView> search(InstrumentResponseSearch search) throws AccessException
  {
    try
    {
      // Uses the Ex loader, which carries the search query, not the loader used above.
      return InstrumentResponseDbLoaderEx.Default.getInstance().search(search);
    } catch(PersistenceException e){
      throw new RuntimeException(e);
    }
  }
}
