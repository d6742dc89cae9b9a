/*
 * Static helpers for deployable instruments. They find the instrument behind a deployment through
 * the instrument manager registered for its type, list an instrument's children, test for
 * deployment options, and check whether an instrument already has deployments. Failed instrument
 * lookups are logged and give null, and a missing child list becomes a shared empty list.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.DeployableInstrument.DeploymentOptions;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.deployment.service.InstrumentManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.List;

public final class InstrumentUtils
{
    /**
     * Returned for every instrument that has no child list, so all such callers share this one
     * instance.
     */
    public final static List<DeployableInstrument> EMPTY_INSTRUMENT_LIST = new ArrayList<DeployableInstrument>();

    private InstrumentUtils()
    {
    }

    public static DeployableInstrument getInstrumentforDeployment(Deployment deployment)
    {
        InstrumentManager manager = InstrumentManagerFactory.getInstance(deployment.getInstrumentType());

        // Stays null in two cases: no manager is registered for the deployment's instrument type
        // (logged as a warning), or the manager finds no instrument for the collection key (logged
        // as an error).
        DeployableInstrument instrument = null;
        if (manager == null)
        {
            LogServiceFactory.getInstance().log("Invalid instrument extension type: "+ deployment.getInstrumentType(), LogService.Verbosity.WARNING);
        }
        else
        {
            // The cast means a manager that returns an object that is not a DeployableInstrument
            // throws ClassCastException here.
            instrument = (DeployableInstrument)manager.loadByInstrumentKey(deployment.getDeploymentCollectionKey(), null);
            if (instrument == null)
            {
                LogServiceFactory.getInstance().log("Could not find the instrument with key: "+ deployment.getDeploymentCollectionKey(), LogService.Verbosity.ERROR);
            }
        }

        return instrument;
    }

    public static List<DeployableInstrument> getChildInstrumentsForDeployment(DeployableInstrument parentInstrument)
    {
        List<DeployableInstrument> instruments = parentInstrument.getChildInstruments();
        return instruments == null ? EMPTY_INSTRUMENT_LIST : instruments;
    }

    public static boolean hasDeploymentOption(DeployableInstrument instrument, DeploymentOptions option)
    {
        DeploymentOptions[] options = instrument.getDeploymentOptions();
        return checkDeploymentOption(options, option);
    }

    public static boolean checkDeploymentOption(DeploymentOptions[] options, DeploymentOptions option)
    {
        // A null options array counts as having no options. Otherwise the first equal entry
        // returns true, so options {InstantSubmissions} checked for InstantSubmissions gives true.
        if (options == null)
        {
            return false;
        }

        for (DeploymentOptions currentOption : options)
        {
            if (currentOption.equals(option))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * See if the specified instrument is already associated with at least one deployment
     *
     * @param wcId the work context id
     * @param collectionKey the deployment collection key of the instrument
     * @return true if at least one deployment exists
     */
    public static boolean instrumentHasDeployments(Id wcId, String collectionKey)
    {
        DeploymentManager mgr = DeploymentManagerFactory.getInstance();
        DeploymentDefSearch search = DeploymentDefSearch.getNewInstance();
        // A null result and an empty result both mean no deployments.
        List<Deployment> deployments = mgr.loadBySearch(collectionKey, wcId, search);
        return deployments != null && deployments.size() > 0;
    }
}
