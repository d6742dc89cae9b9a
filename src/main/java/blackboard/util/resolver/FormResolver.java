/*
 * Resolves form placeholders from a wrapped form, accepting several aliases per value: id,
 * pk_string and form_id for the external id, integrationKey or form_key for the integration key,
 * entityKey or form_type for the entity key. Matching ignores case and unrecognized methods give
 * null; ActivityFormResolver reuses this logic under another key.
 */
package blackboard.util.resolver;

import blackboard.platform.forms.Form;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

public class FormResolver implements ResolverComponent
{
  private Form _form = null;

  /**
   * @param form Form
   */
  public FormResolver(Form form)
  {
    _form = form;
  }

  /**
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[] { "form" };
  }

  /**
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    if ( method.equalsIgnoreCase("title"))
    {
      return _form.getTitle();
    }
    else if ( method.equalsIgnoreCase("id") || method.equalsIgnoreCase("pk_string") ||
              method.equalsIgnoreCase("form_id") )
    {
      return _form.getId().toExternalString();
    }

    else if ( method.equalsIgnoreCase("integrationKey") || method.equalsIgnoreCase("form_key") )
    {
      return _form.getIntegrationKey();
    }

    else if ( method.equalsIgnoreCase("entityKey") || method.equalsIgnoreCase("form_type") )
    {
      return _form.getEntityKey();
    }

    else if ( method.equalsIgnoreCase("pageHeader") )
    {
      return _form.getPageHeader();
    }
    
    else if ( method.equalsIgnoreCase("apt_type") )
    {
      BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_forms");
      // apt_type picks one of two clp_forms messages: the objective label when the entity key
      // equals caliperassessmentprojectobjective in any case, and the properties label for every
      // other entity key.
      if(_form.getEntityKey().equalsIgnoreCase("caliperassessmentprojectobjective"))
      {
        return b.getString("res.objective");
      }
      else
      {
        return b.getString("res.properties");
      }
    }

    return null;
  }
}
