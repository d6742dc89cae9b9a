package blackboard.platform.workctx;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

/**
 * Work Context Data abstraction.
 * 
 */
public class WorkContext implements Identifiable
{

	/**
	 * DataType of the WorkContext class.
	 */
	public static final DataType DATA_TYPE = new DataType(WorkContext.class);

	/**
	 * The id.
	 */
	protected Id _id;
	
	/**
	 * Create a default WorkContext object. 
	 */
	public WorkContext()
	{
    	// New contexts start with Id.UNSET_ID rather than null, so hashCode and equals do not
    	// throw on an unsaved instance.
    	setId(Id.UNSET_ID);
	}
	
	/**
	 * Alternate constructor which sets the ID.
	 * 
	 * @param id ID that uniquely identifies the work context
	 */
	public WorkContext(Id id)
	{
		setId(id);
	}
	
	/**
	 *
	 * @see blackboard.data.Identifiable#getId()
	 */
	public Id getId()
	{
		return _id;
	}

	/**
	 * 
	 * @see blackboard.data.Identifiable#setId(blackboard.persist.Id)
	 */
	public void setId(Id id)
	{
		_id = id;
	}

	/**
	 * Dummy getter emulation
	 * 
	 * @return always an empty string
	 */
	public String getDummyAttribute() {
		return "";
	}

	/**
	 * Dummy setter emulation; the value is ignored.
	 */
	public void setDummyAttribute(String val) {
	}
	
	
	/**
	 * 
	 * @see blackboard.data.Identifiable#getDataType()
	 */
	public DataType getDataType()
	{
		return DATA_TYPE;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Hashing on the id alone keeps hashCode consistent with equals, which also compares only
		// ids; a null id set through setId throws here.
		int hash = getId().hashCode();

		return hash;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("__________________________________________\n");
		sb.append("Class:\n");
		sb.append(this.getClass().getName()).append("\n");
		sb.append("Attrs:\n");
		sb.append("id = ").append(this.getId()).append("\n");

		sb.append("__________________________________________\n");

		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		if(obj == null)
			return false;
		// An exact class match, not instanceof, so a subclass instance never equals a plain
		// WorkContext with the same id.
		if(obj.getClass() != getClass())
			return false;
		WorkContext test = (WorkContext)obj;

		// Two unsaved contexts both holding Id.UNSET_ID compare equal to each other.
		return this.getId().equals(test.getId());
	}

	
	/**
	 * Prints a sample work context and the results of equality checks.
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			String id = "1000";
			WorkContext ctx = new WorkContext(Id.generateId(DATA_TYPE, id));
			WorkContext anotherCtx = ctx;
			
			System.out.println(ctx.toString());
			
			// A separate instance built from the same "1000" id, so the printed result shows value
			// equality rather than reference identity.
			anotherCtx = new WorkContext(Id.generateId(DATA_TYPE, id));
			System.out.println("Data equality: "+ctx.equals(anotherCtx));

			anotherCtx = new WorkContext(Id.generateId(DATA_TYPE, "1001"));
			System.out.println("Data inequality: "+ctx.equals(anotherCtx));
			
		} catch(PersistenceException pe) {
			pe.printStackTrace();
		}
	}

}
