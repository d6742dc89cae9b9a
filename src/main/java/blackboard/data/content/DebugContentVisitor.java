package blackboard.data.content;

import java.util.Stack;

/**
 * Visitor that walks the contents and prints each visited content
 * together with its id path to standard output.
 */
public class DebugContentVisitor
      implements ContentVisitor
{

    //
    // Protected Data Members
    //
    protected Stack<Content> _path;

    /**
     * Constructor
     */
    public DebugContentVisitor()
    {
        _path = new Stack<Content>();
    }


    /**
     * Pushes before printing so the printed path ends with the content being visited.
     */
    public void visitContent(Content content)
    {
        _path.push(content);

        System.out.println("Visit Element: " + getPath() + "\n" + ((Content) content).toString());
    }

    /**
     * Must pair with visitContent so the stack mirrors the current depth.
     */
    public void leaveContent(Content content)
    {
        _path.pop();
    }

    /**
     * Joins ids from root to current, e.g. "/_1_1/_5_1".
     */
    private String getPath()
    {
        StringBuilder result = new StringBuilder();

        for(int i = 0 ; i < _path.size(); i++)
        {
            result.append("/" + _path.elementAt(i).getId().toExternalString());
        }

        return result.toString();
    }
}
