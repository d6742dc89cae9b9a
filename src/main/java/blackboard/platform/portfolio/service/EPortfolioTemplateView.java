/*
 * Mutable holder that pairs an EPortfolioTemplate with the display data for one listing row: its
 * deployment count, the work context it belongs to, an owner number, two URLs and four boolean
 * flags. Every field is read and written through plain getters and setters with no checks or
 * derived values, so callers may fill it in any order before reading it.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.portfolio.EPortfolioTemplate;

public class EPortfolioTemplateView
{
  private EPortfolioTemplate _template;
  private int  _deploymentCount;
  private String _workContextTitle;
  /**
   * The context id, the title above and the parameter name below are stored separately, and
   * nothing here checks that they describe the same context.
   */
  private Id _workContextId;
  private String _workContextParameterName;
  private int _ownerId;
  private String _reportsUrl;
  private String _deploymentsUrl;

  /**
   * The four flags start false in the constructor and change only through their setters; they are
   * independent, so any combination can be stored, for example isChildProxy true while isChild is
   * false.
   */
  private boolean _isProxy;
  private boolean _isCurrentContext;
  private boolean _isChild;
  private boolean _isChildProxy;

  public EPortfolioTemplateView()
  {
    _isProxy = false;
    _isCurrentContext = false;
    _isChild = false;
    _isChildProxy = false;
  }
  public int getOwnerId()
  {
    return _ownerId;
  }
  public void setOwnerId( int ownerId )
  {
    _ownerId = ownerId;
  }
  public int getDeploymentCount()
  {
    return _deploymentCount;
  }
  public void setDeploymentCount( int deploymentCount )
  {
    _deploymentCount = deploymentCount;
  }
  public EPortfolioTemplate getTemplate()
  {
    return _template;
  }
  public void setTemplate( EPortfolioTemplate t )
  {
    _template = t;
  }
  public String getWorkContextTitle()
  {
    return _workContextTitle;
  }
  public void setWorkContextTitle( String contextTitle )
  {
    _workContextTitle = contextTitle;
  }
  public Id getWorkContextId()
  {
    return _workContextId;
  }
  public void setWorkContextId( Id workContextId )
  {
    _workContextId = workContextId;
  }
  public String getWorkContextParameterName()
  {
    return _workContextParameterName;
  }
  public void setWorkContextParameterName( String workContextParameterName )
  {
    _workContextParameterName = workContextParameterName;
  }
  public String getReportsUrl()
  {
    return _reportsUrl;
  }
  public void setReportsUrl( String url )
  {
    _reportsUrl = url;
  }
  /**
   * Returns the _deploymentsUrl field; the accessor uses the singular name while the field uses
   * the plural.
   */
  public String getDeploymentUrl()
  {
    return _deploymentsUrl;
  }
  public void setDeploymentUrl( String url )
  {
    _deploymentsUrl = url;
  }
  public boolean isProxy()
  {
    return _isProxy;
  }
  public void setIsProxy( boolean isProxy )
  {
    _isProxy = isProxy;
  }
  public boolean isCurrentContext()
  {
    return _isCurrentContext;
  }
  public void setIsCurrentContext( boolean currentContext )
  {
    _isCurrentContext = currentContext;
  }
  public boolean isChild()
  {
    return _isChild;
  }
  public void setIsChild( boolean child )
  {
    _isChild = child;
  }
  public boolean isChildProxy()
  {
    return _isChildProxy;
  }
  public void setIsChildProxy( boolean childProxy )
  {
    _isChildProxy = childProxy;
  }
}
