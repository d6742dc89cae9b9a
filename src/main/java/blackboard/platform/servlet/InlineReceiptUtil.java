package blackboard.platform.servlet;

import blackboard.data.ReceiptMessage;
import blackboard.data.ReceiptOptions;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.NameValuePair;

/*
 * Grab bag of helper functions for dealing with ReceiptOptions
 */

public class InlineReceiptUtil
{
  public static final String INLINE_RECEIPT_BASE = "inline_receipt";
  public static final String RECEIPT_KEY = INLINE_RECEIPT_BASE + "_options";

  public static final String SIMPLE_STRING_KEY = INLINE_RECEIPT_BASE + "_message";
  public static final String SIMPLE_ERROR_KEY = INLINE_RECEIPT_BASE + "_error_msg";
  public static final String SIMPLE_BUNDLE_NAME = INLINE_RECEIPT_BASE + "_bundle";
  public static final String SIMPLE_RESOURCE_KEY = INLINE_RECEIPT_BASE + "_key";
  public static final String MULTIPLE_RECEIPT_PARAMS = INLINE_RECEIPT_BASE + "_multiparam_msg";
  public static final String MULTIPLE_ERROR_RECEIPT_PARAMCT = INLINE_RECEIPT_BASE + "_multiparam_err_msg_ct";
  public static final String MULTIPLE_SUCCESS_RECEIPT_PARAMCT = INLINE_RECEIPT_BASE + "_multiparam_success_msg_ct";

  /**
   * Takes a receipt and returns a list of name value pairs which can be used to generate
   * url parameters (utility for using the Hc api)
   *
   * @param ro The ReceiptOptions object.
   * @return List of NameValuePairs
   */
  public static List<NameValuePair> getUrlParamsFromReceiptOptions( ReceiptOptions ro )
  {
    // The returned list is freshly built on each call, so callers may add to it.
    List<NameValuePair> nvPairList = new ArrayList<NameValuePair>();

    List<ReceiptMessage> messages = ro.getMessages();
    // Only more than one message takes the indexed path; zero or one message falls through to the
    // single-message branch.
    if( messages.size() > 1 )
    {
      // If there is more then 1 message,a single message cannot be encoded on the url.
      // so we put a param in the html form. The number of error params,success params,etc.
      // are also on a hidden field.
      int numErrors = ro.getErrorCount();
      int numSuccess = ro.getSuccessCount();
      int errorIndex = 0;
      int successIndex = 0;

      // This flag and the two counts come first so a reader can detect the multi-message form
      // before reading the indexed keys.
      nvPairList.add( new NameValuePair( MULTIPLE_RECEIPT_PARAMS, "true" ) );
      nvPairList.add( new NameValuePair( MULTIPLE_ERROR_RECEIPT_PARAMCT, Integer.toString( numErrors ) ) );
      nvPairList.add( new NameValuePair( MULTIPLE_SUCCESS_RECEIPT_PARAMCT, Integer.toString( numSuccess ) ) );


      String paramKey = "";
      for( ReceiptMessage msg : messages )
      {
        if( msg.isSuccess() )
        {
          // Success and error messages are numbered separately from 0, so with two errors and one
          // success the keys are _error_msg0, _error_msg1 and _message0; the counts added above
          // tell the reader how far to look.
          paramKey = SIMPLE_STRING_KEY + successIndex;
          successIndex++;
        }
        else
        {
          paramKey = SIMPLE_ERROR_KEY + errorIndex;
          errorIndex++;
        }

        nvPairList.add( new NameValuePair( paramKey, msg.getMessage() ) );
      }
    }
    else  // Only have one message, just encode it directly on the url
    {
      try
      {
        // With no messages, get(0) throws; the catch below rethrows it as a RuntimeException
        // carrying only the message text, so the original exception type and stack trace are lost.
        ReceiptMessage message = (ReceiptMessage) ro.getMessages().get( 0 );

        if( message.isSuccess() )
        {
          nvPairList.add( new NameValuePair( SIMPLE_STRING_KEY, message.getMessage() ) );
        }
        else
        {
          nvPairList.add( new NameValuePair( SIMPLE_ERROR_KEY, message.getMessage() ) );
        }
      }
      catch( Exception e )
      {
        throw new RuntimeException( e.getMessage() );
      }
    }

    return nvPairList;
  }

  /**
   * Adds attribute to the session to let a page display a nice receipt.
   *
   * @param request HttpServletRequest  Servlet request.
   * @param ro ReceiptOptions  ReceiptOptions object.
   */
  public static void addReceiptToRequest( HttpServletRequest request, ReceiptOptions ro )
  {
    // The receipt is kept in the session, created if needed, so it remains available to the page
    // shown after a redirect.
    request.getSession( true ).setAttribute( RECEIPT_KEY, ro );
  }

  /**
   * Helper function to add a simple success message to the request.
   *
   * @param request the HttpServletRequest
   * @param message the success message
   */
  public static void addSuccessReceiptToRequest( HttpServletRequest request, String message )
  {
    InlineReceiptUtil.addReceiptToRequest( request, new ReceiptOptions( message ) );
  }

  /**
   * Get the ReceiptOptions object from the request/session.
   *
   * @param request the HttpServletRequest
   * @return ReceiptOptions if it can be found, null if not.
   */
  public static ReceiptOptions getReceiptFromRequest( HttpServletRequest request )
  {
    Object ro = null;

    // No session is created here; a request that never had one falls straight through to the
    // request attribute.
    HttpSession session = request.getSession( false );
    if( null != session )
    {
      ro = session.getAttribute( RECEIPT_KEY );
    }

    // Not in the session, so check the request
    if( null == ro )
    {
      ro = request.getAttribute( RECEIPT_KEY );
    }

    // Throws ClassCastException if something other than a ReceiptOptions is stored under
    // RECEIPT_KEY.
    return (ReceiptOptions) ro;
  }

  /**
   * Helper function to add a simple success message to a URL string
   *
   * @param url String the url to append to
   * @param bundleName String name of the bundle holding the message
   * @param messageKey String bundle key to retrieve the message
   * @return the url with the receipt parameters
   */
  public static String addSuccessReceiptToUrl( String url, String bundleName, String messageKey )
  {
    // The bundle name and resource key are added unencoded (false), unlike free-text messages in
    // addReceiptToUrl.
    url = UrlUtil.addParameterToUrl( url, SIMPLE_BUNDLE_NAME, bundleName, false );
    url = UrlUtil.addParameterToUrl( url, SIMPLE_RESOURCE_KEY, messageKey, false );
    return url;
  }

  /**
   * Helper function to add a simple success message to a URL string
   *
   * @param url String the url to append to
   * @param message String message to show which has not come from a bundle
   * @return the url with the receipt parameter
   */
  public static String addSuccessReceiptToUrl( String url, String message )
  {
    return InlineReceiptUtil.addReceiptToUrl( url, new ReceiptOptions( message ) );
  }

  /**
   * Helper function to add a simple error message to a URL string
   *
   * @param url String the url to append to
   * @param message String message to show which has not come from a bundle
   * @return the url with the receipt parameter
   */
  public static String addErrorReceiptToUrl( String url, String message )
  {
    ReceiptOptions ro = new ReceiptOptions();
    ro.addErrorMessage( message, null);
    return InlineReceiptUtil.addReceiptToUrl( url, ro );
  }

  /**
   * Add each non-empty ReceiptMessage to a URL string
   *
   * @param url String the url to append to
   * @param ro ReceiptOptions from which to retrieve the ReceiptMessages
   * @return the url with the receipt parameters
   */
  public static String addReceiptToUrl( String url, ReceiptOptions ro )
  {
    // A null receipt or null message list leaves the url unchanged.
    if( (null == ro) || (null == ro.getMessages()) )
    {
      return url;
    }

    String key;
    String message;

    for( ReceiptMessage msg : ro.getMessages() )
    {
      message = msg.getMessage();

      // Empty messages are skipped so that no blank parameter is added.
      if( StringUtil.isEmpty( message ) )
      {
        continue;
      }

      // SUCCESS
      if( msg.isSuccess() )
      {
        key = SIMPLE_STRING_KEY;
      }
      // ERROR
      else
      {
        key = SIMPLE_ERROR_KEY;
      }

      // Every message reuses one key, so several messages of the same kind produce repeated
      // parameters under that name; the message text is encoded (true).
      url = UrlUtil.addParameterToUrl( url, key, message, true );
    }

    return url;
  }
}
