package blackboard.platform.discussionboard;

import blackboard.base.BaseComparator;
import blackboard.data.discussionboard.Message;

import java.util.Collections;
import java.util.List;

public class DiscussionboardTreeHelper {
	
	/**
	 * Flatten Useful where you dont need the tree structure in a json string
	 * and want to use the thread status of each node
	 * @param topMessage
	 * @param flatList
	 * @param ascending 
	 */
	public static void getFlatResponseTree(Message topMessage, List<Message> flatList, boolean ascending) {
		// The tree is flattened destructively by default: each message's responses are cleared
		// once it has been visited.
		getFlatResponseTree(topMessage, flatList, ascending, true);
	}
	
	/**
	 * Flatten Useful where you dont need the tree structure in a json string 
	 * and want to use the thread status of each node
	 * @param topMessage
	 * @param flatList
	 * @param ascending 
	 * @param resetReponses - Subsequent calls will stop when responses are reset
	 */
	public static void getFlatResponseTree(Message topMessage, List<Message> flatList, boolean ascending, boolean resetReponses) {
		List<Message> myChildren = topMessage.getResponses();
		// Pre-order: the parent is added before its children, and the children are sorted by id,
		// so the result is a depth-first listing.
		flatList.add(topMessage);
	
		// recursively call down
		if(myChildren != null) {
			// sort
			Collections.sort(myChildren, new MsgIdComparator(ascending));
			
			for(Message child : myChildren) {
				getFlatResponseTree(child, flatList, ascending, resetReponses);
			}
		}

		// destroy the branch
		if (resetReponses)
		{
			// Only cleared after the children have been walked, so the traversal itself is
			// unaffected; a later call on the same tree sees just the top messages.
			topMessage.setResponses(null);
		}
	}
	
	public static class MsgIdComparator extends BaseComparator<Message> {

		private static final long serialVersionUID = 1547208388744888062L;

		public MsgIdComparator(boolean ascending) {
			super(ascending);
		}

		/**
		 * Do actual compare operation
		 */
		@Override
		public int doCompare(Message m1, Message m2) {
			int topicSort = 0;
			
			if (topicSort == 0)
			{
				// Ordering is by id only; the ascending or descending direction comes from the
				// flag passed to the base comparator.
				topicSort = m1.getId().compareTo(m2.getId());
			}
			
			return topicSort;
		}
	}
	

}
