/*
 * Builds display text for deployment messages by resolving variables through VariableContext with
 * the given deployment, response, URL and instrument link. displayMessage first makes sure the
 * message carries a link placeholder, then resolves every variable, and the FormattedText overload
 * keeps the original text type. displayTitle resolves with no link or URL, and
 * displayInstrumentLink wraps a label as underlined text or as an anchor to the deployment URL
 * before resolving.
 */
package blackboard.platform.deployment.util;

import blackboard.base.FormattedText;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.util.StringUtil;

public class MessageDisplayUtil
{


  public static String resolveVariables(String text, String instrumentLink, String url, Deployment deployment, Response response)
  {
    VariableContext variableContext = new VariableContext(deployment, null);
    return variableContext.resolveAllVariables(text, url, instrumentLink, response);
  }
  
  public static String displayMessage(String message, String instrumentLink, String url, Deployment deployment, Response response)
  {
    message = addInstrumentLinkToMessage(message);
    return resolveVariables(message, instrumentLink, url, deployment, response);
  }

  public static FormattedText displayMessage(FormattedText message, String instrumentLink, String responseUrl, Deployment deployment, Response response)
  {
    String resolvedText = displayMessage(message.getText(), instrumentLink, responseUrl, deployment, response);
    return new FormattedText(resolvedText, message.getType());
  }
  
  public static String addInstrumentLinkToMessage(String message)
  {
    // Lowercasing both the message and each variable name makes the search case-insensitive, while
    // the original message is what gets returned.
    String lcMessage = message.toLowerCase();
    VariableContext.VariableName[] variablesToFind = new VariableContext.VariableName[]
    {
        VariableContext.VariableName.DeploymentUrl,
        VariableContext.VariableName.InstrumentLink
    };

    // Any one match is enough: a message containing [__DeploymentURL__] in any case, or either
    // variable in the @X@ form, comes back unchanged.
    for(VariableContext.VariableName variable : variablesToFind)
    {
      String lcVariable = variable.vName().toLowerCase();
      if (lcMessage.contains("@X@" + lcVariable + "@X@") ||
        lcMessage.contains("[__" + lcVariable + "__]"))
      {
        return message;
      }
    }

    String instrumentLink = "@X@" + VariableContext.VariableName.InstrumentLink.vName() + "@X@";

    return message + "<br>" + instrumentLink;
  }

  public static String displayTitle(String title, Deployment deployment, Response response)
  {
    return resolveVariables(title, null, null, deployment, response);
  }

  public static String  displayInstrumentLink(String label, String url)
  {
    String link;
    
    // With no URL there is nothing to link to, so the label is only underlined.
    if(StringUtil.isEmpty(url))
    {
      link = "<u>" + label + "</u>";
    }
    else
    {
      link = getUnresolvedInstrumentLink(label);
    }
    
    VariableContext variableContext = new VariableContext(null, null);
    return variableContext.resolveAllVariables(link, url, label, null);
  }
  
  private static String  getUnresolvedInstrumentLink(String label)
  {
    return "<a href=\"@X@" + VariableContext.VariableName.DeploymentUrl.vName() + "@X@\">" + label + "</a>";
  }


}
