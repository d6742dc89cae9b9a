/*
 * Defines the shared choices for handling a file whose name is already taken.
 */
package blackboard.platform.contentsystem.manager;

public interface IDocumentManager
{
    public static enum DuplicateFileHandling { Replace, Rename, ThrowError }
}
