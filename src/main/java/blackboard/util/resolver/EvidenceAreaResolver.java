/*
 * Resolves evidence area placeholders: crumb_id and name both give the title, id and parent_id
 * give external id strings, and user_name gives the owner's formatted name. Method names are
 * compared ignoring case, unknown ones return null, and any exception thrown inside the lookups is
 * rethrown wrapped in NestedRuntimeException.
 */
package blackboard.util.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

public class EvidenceAreaResolver implements ResolverComponent
{
  private final EvidenceArea _evidenceArea;

  /**
   * @param ea EvidenceArea
   */
  public EvidenceAreaResolver(EvidenceArea ea)
  {
    this._evidenceArea = ea;
  }

  /**
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[]
    { "clp_evidencearea" };
  }

  /**
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    try
    {
      if ("crumb_id".equalsIgnoreCase(method))
      {
        return _evidenceArea.getTitle();
      }
      else if ("id".equalsIgnoreCase(method))
      {
        return _evidenceArea.getId().getExternalString();
      }
      else if ("parent_id".equalsIgnoreCase(method))
      {
        // An absent parent, whether the id is null or not set, resolves to an empty string rather
        // than null.
        Id parentId = _evidenceArea.getParentId();
        return ((parentId != null) && parentId.isSet()) ? parentId.getExternalString() : "";
      }
      else if ("name".equalsIgnoreCase(method))
      {
        return _evidenceArea.getTitle();
      }
      //user name for evidence area
      else if ("user_name".equalsIgnoreCase(method))
      {
        User user = _evidenceArea.getUser();
        //  ID may exist but user might not be available.
        if(user != null)
        {
          // The name is formatted with the current locale's default name style.
          return LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.DEFAULT);
        }

        // When the user is not available, the result falls back to the deleted_author message from
        // the clp_evidencearea bundle.
        BbResourceBundle bndl = BundleManagerFactory.getInstance().getBundle("clp_evidencearea");
        return bndl.getString("deleted_author");
      }
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }

    return null;
  }
}
