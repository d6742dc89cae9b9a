/*
 * Supplies values for the "deployment" resolver key: a deployment's external id or name, a
 * deployment URL set after construction, or a bridge handler string. Each constructor fills only
 * one of the deployment and handler sources, so methods backed by an unset source resolve to null.
 */
package blackboard.platform.deployment.util;

import blackboard.base.NestedRuntimeException;
import blackboard.platform.deployment.Deployment;
import blackboard.util.StringUtil;
import blackboard.util.resolver.ResolverComponent;

public class DeploymentResolver implements ResolverComponent
{

  public DeploymentResolver(Deployment Deployment)
  {
    _deployment = Deployment;
  }

  public DeploymentResolver(String deploymentBridgeHandler)
  {
    _deploymentBridgeHandler = deploymentBridgeHandler;
  }


  public void setDeploymentUrl(String depUrl)
  {
    _deploymentUrl = depUrl;
  }

  @Override
  public String[] getKeys()
  {
    return new String[]{"deployment"};
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    try {
      // Method names match case-insensitively; id and name need a deployment, so with the handler
      // constructor they fall through to the later checks.
      if (null != _deployment) {
        if ("id".equalsIgnoreCase(method))
          return _deployment.getId().toExternalString();
        else if ("name".equalsIgnoreCase(method))
          return _deployment.getName();
      }

      if (StringUtil.notEmpty(_deploymentUrl) && "deploymentUrl".equalsIgnoreCase(method))
        return _deploymentUrl;
      
      if (StringUtil.notEmpty(_deploymentBridgeHandler) && "deploymentBridgeHandle".equalsIgnoreCase(method))
        return _deploymentBridgeHandler;
      
      // Unknown methods, and the URL or handler when empty or unset, resolve to null.
      return null;
    } catch(Exception e) {
      throw new NestedRuntimeException(e);
    }
  }

  private Deployment _deployment = null;
  private String     _deploymentUrl = null;
  private String _deploymentBridgeHandler = null;

}
