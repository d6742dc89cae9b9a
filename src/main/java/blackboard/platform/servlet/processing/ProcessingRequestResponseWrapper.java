/*
 * Holds the state of a request so that it can be replayed later. This covers its parameters,
 * attributes, cookies and user context, and the host, port, protocol and URI to post back to. It
 * also names which action parameter to rewrite and gives that parameter's new value. The Product
 * enum picks the progress image shown while work runs. The maps stay null until they are set or
 * added to, and setParamsIn merges into an existing parameter map rather than replacing it.
 */
package blackboard.platform.servlet.processing;

import blackboard.data.ReceiptOptions;
import blackboard.platform.context.Context;
import blackboard.platform.intl.BbResourceBundle;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * Wrapper class that stores information that is to be passed back and forth during the 
 * long running asynchronous request.
 *
 */
public class ProcessingRequestResponseWrapper 
{
	/**
	 * Each constant carries the file name of its progress image, and Transaction reuses the LS
	 * image.
	 */
	public enum Product {
		Caliper ("progress_outcomesSystem.gif"),
		LS ("progress_learningSystem.gif"),
		Community ("progress_communitySystem.gif"),
		Content ("progress_contentSystem.gif"),
		Transaction ("progress_learningSystem.gif");
		
		/**
		 * This initializer is always overwritten in the constructor, since every constant passes
		 * an image name.
		 */
		String imageName = "progress_learningSystem.gif";
		
		private Product (String imgName) {
				this.imageName = imgName;
		}
		public String getImageName() {
			return imageName;
		}
	}

	private boolean _isSimpleForward;
	private boolean _isRedirect;
	//the request URI of the original request
	private String _contextPath;
	//this is the action parameter to be replaced for the given URL
	private String _actionParameter;
	private String _contextName;
	//this is the new action value to be set for the action parameter
	private String _newAction;
	//this is the product that is executing this request; used to determine the image to use during render phase
	private Product _product;
	private Map<String, Object> _paramsIn; //all request params input
	private Map<String,Object>  _attributesIn; //all request attribs input
	private Cookie[] _cookies;
	private Context _userCtx;
	private int _port;
	private String _protocol;
	private String _host;
	private BbResourceBundle[] _bundles;
	private ReceiptOptions _receiptOptions;
	private byte[] _responseBytes;
	
	/**
	 * Strings default to empty and references to null, so getParamsIn and getAttributesIn return
	 * null until filled, and port 80 with protocol http are the connection defaults.
	 */
	public ProcessingRequestResponseWrapper()
	{
		_isSimpleForward = false;
		_isRedirect = false;
		_contextPath = "";
		_actionParameter = "";
		_contextName = "";
		_newAction = "";
		_product = null;
		_paramsIn = null;
		_attributesIn = null;
		_cookies = null;
		_userCtx = null;
		_port = 80;
		_protocol = "http";
		_host = null;
		_bundles = null;
		_receiptOptions = null;
		_responseBytes = null;
	}
	
	public Product getProduct() {
		return _product;
	}
	
	public void setProduct(Product prod) {
		_product = prod;
	}
	
	public void setNewAction(String name)
	{
		_newAction = name;
	}
	
	public String getNewAction()
	{
		return _newAction;
	}
	
	public void setContextName(String name)
	{
		_contextName = name;
	}
	
	public String getContextName()
	{
		return _contextName;
	}
	
	public void setActionParameter(String param)
	{
		_actionParameter = param;
	}
	
	public String getActionParameter()
	{
		return _actionParameter;
	}
	
	public void setIsSimpleForward(boolean simple)
	{
		_isSimpleForward = simple;
	}
	
	public boolean getIsSimpleForward()
	{
		return _isSimpleForward;
	}
	
	public void setIsRedirect(boolean redirect)
	{
		_isRedirect = redirect;
	}
	
	public boolean getIsRedirect()
	{
		return _isRedirect;
	}
	
	public ReceiptOptions getReceiptOptions()
	{
		return _receiptOptions;
	}
	
	public void setReceiptOptions(ReceiptOptions ro)
	{
		_receiptOptions = ro;
	}
	
	public String getContextPath()
	{
		return _contextPath;
	}
	
	public void setContextPath(String path)
	{
		this._contextPath = path;
	}
	
	
	public String getHost()
	{
		return _host;
	}
	
	public void setHost(String host)
	{
		this._host = host;
	}
	
	public int getPort()
	{
		return _port;
	}
	
	public void setPort(int port)
	{
		this._port = port;
	}
	
	public String getProtocol()
	{
		return _protocol;
	}
	
	public void setProtocol(String protocol)
	{
		this._protocol = protocol;
	}
	
	public byte[] getResponseBytes()
	{
		return _responseBytes;
	}
	
	public void setResponseBytes(byte[] bytes)
	{
		_responseBytes = bytes;
	}
	
	public Context getUserCtx()
	{
		return this._userCtx;
	}
	
	public void setUserCtx(Context ctx)
	{
		this._userCtx = ctx;
	}
	
	public Cookie[] getCookies()
	{
		return this._cookies;
	}
	
	public void setCookies(Cookie[] cookies)
	{
		this._cookies = cookies;
	}
	
	public Map<String, Object> getAttributesIn() {
		return _attributesIn;
	}
	public void setAttributesIn(Map<String, Object> in) {
		this._attributesIn = in;
	}
	
	/**
	 * Creates the attribute map lazily, so a later setAttributesIn replaces the map and drops
	 * entries added here.
	 */
	public void addAttributeIn(String key, Object value) {
		if (_attributesIn == null)
		{
			_attributesIn = new HashMap<String, Object>();
		}
		_attributesIn.put(key, value);
	}
	
	public BbResourceBundle[] getBundles() {
		return _bundles;
	}
	public void setBundles(BbResourceBundle[] bundles) {
		this._bundles = bundles;
	}
	public Map<String, Object> getParamsIn() {
		return _paramsIn;
	}
	/**
	 * Once a map exists, this call merges into it instead of replacing it. The first call keeps
	 * the given map itself, so later calls write into the caller's map. putAll lets newer values
	 * win on duplicate keys: existing {a=1} plus {a=2, b=3} gives {a=2, b=3}.
	 */
	public void setParamsIn(Map<String, Object> in) {
		if (this._paramsIn == null)
		{
			this._paramsIn = in;
		}
		else //append to the existing
		{
			this._paramsIn.putAll(in);
		}
	}
	
	/**
	 * Lazily creates the map, then puts the value, replacing any earlier value for the same key.
	 */
	public void addParamIn(String key, String value) {
		if (_paramsIn == null)
		{
			_paramsIn = new HashMap<String, Object>();
		}
		_paramsIn.put(key, value);
	}	
}
