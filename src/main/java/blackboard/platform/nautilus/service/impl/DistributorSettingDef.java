/*
 * Property names of a distributor setting, matching the strings used in the DAO's query criteria.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.IdentifiableDef;

public interface DistributorSettingDef extends IdentifiableDef {
	
	public String DISTRIBUTOR = "distributor";
	public String USERID = "userId";
	public String ENABLED = "enabled";
	
}
