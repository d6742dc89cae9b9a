/*
 * Turns the "attribute_definition" template key into display text for one attribute definition:
 * its type label, its label, or its external id. The resolver is built either from a definition
 * object or from a bare type string, and only the type lookup works from the string alone. Type
 * labels come from the "clp_forms" bundle, and any failure is rethrown unchecked.
 */
package blackboard.persist.metadata.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.resolver.ResolverComponent;

public class AttributeDefinitionResolver implements ResolverComponent
{
	private AttributeDefinition _ad = null;
	private String _adType="";

	public AttributeDefinitionResolver(AttributeDefinition ad)
	{
		_ad = ad;
	}
	public AttributeDefinitionResolver(String attributeDefinitionType)
	{
		_adType=attributeDefinitionType;
	}

	public String[] getKeys()
	{
		return new String[]
		{
			"attribute_definition"
		};
	}

	public String resolve(String method, String[] attributes)
	{
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_forms");
		try
		{
			// If there is a definition, it decides the result. Without one, the stored string is
			// compared with the localized selection label. For example, a string equal to that
			// label gives selection, "" gives null, and any other text gives simple.
			if("type".equalsIgnoreCase(method))
			{
				String simple = bundle.getString("listattributes.type.simple");
				String selection = bundle.getString("listattributes.type.selection");
				if(null != _ad && _ad.isEnumerated())
				{
					return selection;
				}
				else if(null == _ad && StringUtil.isEqual(_adType, selection) )
				{
					return selection;
				}
				else if(null == _ad && StringUtil.isEmpty(_adType))
				{
					return null;
				} else
				{
				  return simple;
				}
			} else if("name".equalsIgnoreCase(method))
            {
			   // This branch and the id branch use _ad directly. With the string-only constructor,
			   // _ad is null, and the failure comes out as a NestedRuntimeException.
			   return _ad.getLabel();
            } else if("id".equalsIgnoreCase(method))
            {
              return ((BasePropertyDefinition)_ad).getId().toExternalString();
            }
			else
			{
				return null;
			}
		}
		catch(Exception e)
		{
			throw new NestedRuntimeException(e);
		}
	}
}
