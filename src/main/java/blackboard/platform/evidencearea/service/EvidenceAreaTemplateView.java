/*
 * Holds one evidence area template found by a search, with details of the work context it was
 * found in. These are the context's title, id, owner key and request parameter name, the reports
 * and deployment links, the deployment count, and flags for its place in the hierarchy relative to
 * the current context. It is a plain mutable bean with no checks, and every field starts at its
 * Java default.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

public class EvidenceAreaTemplateView
{
  private EvidenceAreaTemplate _template;
  /**
   * Filled only by a context search, from the deployment_count column; otherwise it stays zero.
   */
  private int _deploymentCount;
  private String _workContextTitle;
  private Id   _workContextId;
  private String _workContextParameterName;
  /**
   * Taken from the context information's key as a plain int, not an Id.
   */
  private int _ownerId;
  private String _reportsUrl;
  private String _deploymentUrl;
  /**
   * The four hierarchy flags are set only by a context search with a current work context; a
   * discovery search leaves them all false.
   */
  private boolean _isProxy = false;
  private boolean _isCurrentContext = false;
  private boolean _isChild = false;
  private boolean _isChildProxy = false;
  
  public int getOwnerId()
  {
    return _ownerId;
  }
  
  public void setOwnerId(int ownerId)
  {
    _ownerId = ownerId;
  }
  
  public int getDeploymentCount()
  {
    return _deploymentCount;
  }
  
  public void setDeploymentCount(int deploymentCount)
  {
    _deploymentCount = deploymentCount;
  }
  
  public EvidenceAreaTemplate getTemplate()
  {
    return _template;
  }
  
  public void setTemplate(EvidenceAreaTemplate template)
  {
    _template = template;
  }
  
  public String getWorkContextTitle()
  {
    return _workContextTitle;
  }
  
  public void setWorkContextTitle(String contextTitle)
  {
    _workContextTitle = contextTitle;
  }
  
  public Id getWorkContextId()
  {
    return _workContextId;
  }
  
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }
  
  public String getWorkContextParameterName()
  {
    return _workContextParameterName;
  }
  
  public void setWorkContextParameterName(String workContextParameterName)
  {
    _workContextParameterName = workContextParameterName;
  }
  
  public String getReportsUrl()
  {
    return _reportsUrl;
  }
  
  public void setReportsUrl(String url)
  {
    _reportsUrl = url;
  }
  
  public String getDeploymentUrl()
  {
    return _deploymentUrl;
  }
  
  public void setDeploymentUrl(String url)
  {
    _deploymentUrl = url;
  }
  
  public boolean isChild()
  {
    return _isChild;
  }
  
  public boolean isChildProxy()
  {
    return _isChildProxy;
  }
  
  public boolean isCurrentContext()
  {
    return _isCurrentContext;
  }
  
  public boolean isProxy()
  {
    return _isProxy;
  }

  public void setIsChild(boolean isChild)
  {
    _isChild = isChild;
  }
  
  public void setIsChildProxy(boolean isChildProxy)
  {
    _isChildProxy = isChildProxy;
  }
  
  public void setIsCurrentContext(boolean isCurrentContext)
  {
    _isCurrentContext = isCurrentContext;
  }
  
  public void setIsProxy(boolean isProxy)
  {
    _isProxy = isProxy;
  }

}
