package blackboard.data.content;

import blackboard.base.BbList;

/**
 * This interface defines the requirements for an object to be a
 * folder.
 *
 */
public interface Folder
{
	/**
	 * Retrieve the collection of content objects contained
	 * within this content object.  Note that this collection
	 * will not yet be loaded with data and only contains
	 * stubs of the content.
	 * 
	 * @return Collection of Content objects contained within this one
	 */
	public BbList<Content> getChildren();

	/**
	 * Adds a single child to the end of this Folder's collection.
	 */
	public void addContent(Content content);

	/**
	 * Adds a single child to this Folder's collection.
	 */
	public void addContent(Content content, int insertAt);
}
