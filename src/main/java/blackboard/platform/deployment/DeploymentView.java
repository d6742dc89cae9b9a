package blackboard.platform.deployment;

import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * View wrapper around a deployment, carrying the URLs used to display it and
 * optional parent instrument and parent deployment information.
 */
public class DeploymentView
{
  /**
   * Fixed at construction; every status and date method reads from this deployment.
   */
  private final Deployment          _deployment;
  private String                    _nameUrl;
  private String                    _respondentsUrl;
  private String                    _reportsUrl;
  private String                    _bundlesUrl;
  private String                    _propertiesUrl;
  private DeployableInstrument      _parentInstrument;
  private Deployment                _parentDeployment;

  public DeploymentView(Deployment deployment)
  {
    _deployment = deployment;
  }

  /**
   * The instrument that is the parent of the instrument this deployment
   * is a result of.
   */
  public DeployableInstrument getParentInstrument()
  {
    return _parentInstrument;
  }
  
  public void setParentInstrument(DeployableInstrument instrument)
  {
    _parentInstrument = instrument;
  }
  
  public Deployment getDeployment()
  {
    return _deployment;
  }
  
  /**
   * Sets the parent deployment of this view's deployment.
   */
  public void setParentDeployment(Deployment deployment)
  {
    _parentDeployment = deployment;
  }

  /**
   * @see #setParentDeployment(Deployment)
   */
  public Deployment getParentDeployment()
  {
    return _parentDeployment;
  }

  public String getNameUrl()
  {
    return _nameUrl;
  }
  
  public void setNameUrl(String nameUrl)
  {
    _nameUrl = nameUrl;
  }

  public String getReportsUrl()
  {
    return _reportsUrl;
  }
  
  public void setReportsUrl(String reportsUrl)
  {
    _reportsUrl = reportsUrl;
  }

  public String getRespondentsUrl()
  {
    return _respondentsUrl;
  }
  
  public void setRespondentsUrl(String respondentsUrl)
  {
    _respondentsUrl = respondentsUrl;
  }
  
  public String getBundlesUrl()
  {
    return _bundlesUrl;
  }
  
  public void setBundlesUrl(String bundlesUrl)
  {
    _bundlesUrl = bundlesUrl;
  }
  
  public String getPropertiesUrl()
  {
    return _propertiesUrl;
  }

  public void setPropertiesUrl(String propertiesUrl)
  {
    _propertiesUrl = propertiesUrl;
  }

  /**
   * Returns a human-readable definition of the current status of the deployment.
   * <ul>
   *   <li><i>Created</i> with a scheduled start date: the scheduled start phrase.</li>
   *   <li><i>Deployed</i> with a scheduled end date: the scheduled stop phrase.</li>
   *   <li>Otherwise: the status label.</li>
   * </ul>
   */
  public String getDeploymentStatus()
  {
    Deployment.Status status = _deployment.getStatus();
    // A created deployment shows its scheduled start only when one is set; otherwise it falls
    // through to the plain status label.
    if(Deployment.Status.Created == status && null != _deployment.getScheduledStartDate())
    {
      return getTimePhrase(_deployment.getScheduledStartDate().getTime(), "deployment.statusValue.scheduledStart");
    }
    else if(Deployment.Status.Deployed == status && null != _deployment.getScheduledEndDate())
    {
      return getTimePhrase(_deployment.getScheduledEndDate().getTime(), "deployment.statusValue.scheduledStop");
    }
    else
    {
      return status.getLabel();
    }
  }
  
  /**
   * Returns a human-readable description of the start/end dates of the deployment.
   * <p>
   * The start is the scheduled start date for a created deployment and the actual
   * start date otherwise. The end is the actual end date for a complete deployment
   * and the scheduled end date otherwise. Present phrases are joined with line breaks.
   * </p>
   */
  public String getDeploymentStartEndDates()
  {
    String started = null;
    // Before deployment only a scheduled start can exist, so an unscheduled created deployment
    // shows no start phrase.
    if(Deployment.Status.Created == _deployment.getStatus())
    {
      if(null != _deployment.getScheduledStartDate())
      {
        started = getTimePhrase(_deployment.getScheduledStartDate().getTime(), "deployment.statusValue.scheduledStart");
      }
    }
    else
    {
      // Any status other than Created is taken to have an actual start date; a null start here
      // throws NullPointerException.
      started = getTimePhrase(_deployment.getStartDate().getTime(), "deployment.statusValue.extended.start");
    }
    
    String ended = null;
    // Only a complete deployment reports its actual end; every other status uses the scheduled end
    // if there is one.
    if(Deployment.Status.Complete == _deployment.getStatus())
    {
      ended = getTimePhrase(_deployment.getEndDate().getTime(), "deployment.statusValue.extended.end");
    }
    else
    {
      if(null != _deployment.getScheduledEndDate())
      {
        ended = getTimePhrase(_deployment.getScheduledEndDate().getTime(), "deployment.statusValue.scheduledStop");
      }
    }
    
    // Missing phrases are skipped, so the result holds zero, one or two phrases joined by a line
    // break.
    List<String> result = new ArrayList<String>();
    if(null != started)
    {
      result.add(started);
    }
    if(null != ended)
    {
      result.add(ended);
    }
    // Returns HTML markup, so callers must render it unescaped.
    return StringUtil.join(result, "<br>\n");
  }
 
  /**
   * Formats the date in the current user's locale as a long date with short time, then substitutes
   * it into the named phrase from the clp_instrument_core bundle.
   */
  private String getTimePhrase(Date dateTime, String phraseKey)
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
    String formattedDate = locale.formatDateTime(dateTime, BbLocale.Date.LONG, BbLocale.Time.SHORT);
    return bundle.getString(phraseKey, formattedDate);
  }

}
