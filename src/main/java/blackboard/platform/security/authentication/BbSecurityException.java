package blackboard.platform.security.authentication;

import javax.servlet.http.HttpServletRequest;

/**
 * This exception is thrown by BbCommand as a rare condition such that there is no
 * Command prescribed to handle this kind of exceptional event.
 *
 */
public class BbSecurityException extends Exception
{
    String _recallUrl = null;

    public BbSecurityException()
    {
        super();
    }
    
    public BbSecurityException(String strMsg)
    {
        super(strMsg);
    }

	public BbSecurityException(String strMsg, Exception exc)
	{
		super(strMsg, exc);
	}

	/**
	 * Leaves the message null and records only where the request came from.
	 */
	public BbSecurityException(HttpServletRequest req)
	{
		initRecallUrl( req );
	}

	public BbSecurityException(String strMsg, HttpServletRequest req)
	{
		super( strMsg );
		initRecallUrl( req );
	}

    public BbSecurityException(String strMsg, String recallUrl)
    {
        super(strMsg);
		_recallUrl = recallUrl;
    }

	/**
	 * Rebuilds the requested path with its query. For example, /a/b with x=1 gives /a/b?x=1.
	 * Without a query, only the path is kept.
	 */
	private void initRecallUrl( HttpServletRequest req )
	{
		String queryString = req.getQueryString();
		_recallUrl = queryString == null ? req.getRequestURI() : req.getRequestURI() + "?" + queryString;
	}
	
    /**
     * This optional property of the exception is the URL that can be used
     * to redirect back to the page that led to this exception.
     */
    public String getRecallUrl()
    {
        return _recallUrl;
    }
}
