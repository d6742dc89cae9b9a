/*
 * Property names of EMailMLMember that key its column mapping and the loader's filter.
 */
package blackboard.platform.listmanager.service.impl;

public interface EMailMLMemberDef {
	  public static final String ID = "id";

	  public static final String ML_ID = "MLId";
	 
	  public static final String EMAIL_ADDRESS = "email";
}
