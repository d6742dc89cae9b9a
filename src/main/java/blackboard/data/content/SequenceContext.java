package blackboard.data.content;

/**
 * Some marker interface that is able to legitimately ask about sequencing for content.
 */
@Deprecated
public interface SequenceContext
{

}
