/*
 * Asks the current user's first linked integration for its shared cookie domain and returns it
 * without the leading character. Whenever no value can be produced, it returns an empty string.
 */
package blackboard.platform.integration;

import blackboard.persist.Id;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.util.List;

public class VistaSetting {
	
	public static String getFrontEndCookie(){
		try{
			Id userId = IntegrationUtils.getCurrentUserId();
			List<Id> lst = UserIntegrationManagerExFactory.getInstance().getAllIntegrationIdsByUserId(userId,false);
			// A user with no integrations gets the empty string before any provider is looked up.
			if(lst == null||lst.isEmpty()){
				return "";
			}
			AuthenticationProvider provider = LmsProviderFactory.getAuthenticationProvider(lst.get(0));
			
			String cookieDomain = provider.getSharedCookieDomain(userId);
			if(!StringUtil.notEmpty(cookieDomain)){
				return "";
			}
			// drop the first character of the shared cookie domain
			return cookieDomain.substring(1, cookieDomain.length());
		}catch(Exception e){
			// Any failure along the way is logged and turned into an empty string rather than
			// thrown.
			LogServiceFactory.getInstance().logError("Unexpected exception",e);
			return "";
		}
	}
}
