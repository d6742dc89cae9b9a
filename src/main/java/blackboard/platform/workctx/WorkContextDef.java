package blackboard.platform.workctx;

/**
 * Work Context Data Def.
 * 
 */
public interface WorkContextDef
{
	/**
	 * Id of the object. String ID = "id".
	 */
	public static final String ID = "id";

	/**
	 * Dummy attribute column. String DUMMY_COL = "dummyAttribute".
	 */
	public static final String DUMMY_COL = "dummyAttribute";

}
