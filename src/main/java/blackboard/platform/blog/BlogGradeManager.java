package blackboard.platform.blog;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.authentication.BbSecurityException;

public interface BlogGradeManager
{
	
	/**
	 * Retrieves the Blog associated with the specified Grade Center handle.
	 * 
	 * @param gradeHandle
	 * @param contextId
	 * @return the Blog associated with the specified Grade Center handle.
	 */
	Blog getBlogByGradeHandle(String gradeHandle, Id contextId);
	
	/**
	 * Gets the Points Possible value for the specified Blog.
	 * 
	 * @param Blog
	 */
  float getBlogPointsPossible(Blog Blog);
	
	/**
	 * Returns whether the <code>Blog</code>'s grade integration is 
	 * visible to students or not.
	 * 
	 * @param Blog
	 * @return whether the <code>Blog</code>'s grade integration is 
	 * visible to students or not.
	 */
  boolean isGradeVisibleToStudent(Blog Blog);
	
	/**
	 * Saves the grade information for this Blog.
	 *
	 * @param Blog The Blog to be saved.
	 * @param oldPointsPossible The old points possible of the Blog.
	 */
	@Transaction 
	void saveBlogGradeInformation(Blog Blog, float oldPointsPossible); 
	
	
	/**
	 * Will delete column in the grade center upon removal of the blog.
	 * @param columnId
	 * @throws PersistenceException
	 * @throws BbSecurityException 
	 */
	@Transaction
	void deleteGradeCenterColumn(final Id columnId) throws PersistenceException, BbSecurityException;

}
