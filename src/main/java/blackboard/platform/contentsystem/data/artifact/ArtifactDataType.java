/*
 * Enumerates the three data kinds; each ArtifactType constant names one of them.
 */
package blackboard.platform.contentsystem.data.artifact;

public enum ArtifactDataType
{
    FILE,

    URL,

    TEXT_ENTRY;
}
