/*
 * Checked exception thrown by ItemGrading when an item is already among the ids on the current
 * evaluation path. It keeps that item's id, which toString appends after the class name.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;

/**
 * If there's a cycle in the cumulative grade formula
 *
 */
public class CyclicDependencyException extends Exception {

	// Attributes 
	//--------------------
	private static final long serialVersionUID = -8908000453353730646L;
	private final Id itemId;

	// Constructor
	// --------------------
	public CyclicDependencyException(Id itemId) {
		this.itemId = itemId;
	}
	
	// Methods
	// --------------------
	
	public String toString() {

		String s = this.getClass().getName();
		String message = "itemId is " + itemId;
		return (message != null) ? (s + ": " + message) : s;
	}

}
