/*
 * Holds one row of the proxy_tools table as a persistent entity, with each annotated field bound
 * to the named column. Length rules sit on the getters of the version and URL properties, for the
 * validation constraints to check. equals and hashCode use the same nineteen column fields. They
 * leave out the pending-events flag and the inherited identifier, so two instances with equal
 * column values are equal whatever their ids.
 */
package blackboard.platform.proxytool.dao;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.Length;

@Table(value="proxy_tools")
public class ProxyTool extends AbstractIdentifiable {

  /**
   * Type descriptor built from this class, of the kind Id.generateId takes when it builds an
   * identifier for a row of a given entity.
   */
  public static final DataType DATA_TYPE = new DataType(ProxyTool.class);
  
  /**
   * Key of the owning web-service client row. ProxyToolDAO.saveAsXML turns it into a WsClient id
   * and loads that client, so exporting a tool needs it set.
   */
  @Column("ws_client_pk1")
  private Integer _ws_client_pk1;
  
  @Column(value="version", multiByte=true)
  private String _version;
  
  @Column(value="lti_version", multiByte=true)
  private String _lti_version;

  @Column(value="our_guid", multiByte=true)
  private String _our_guid;

  @Column(value="baseurl", multiByte=true)
  private String _baseurl;
  
  @Column(value="ssl_baseurl", multiByte=true)
  private String _ssl_baseurl;

  @Column(value="icon_baseurl", multiByte=true)
  private String _icon_baseurl;

  @Column(value="icon_ssl_baseurl", multiByte=true)
  private String _icon_ssl_baseurl;
  
  @Column(value="server_to_server_baseurl", multiByte=true)
  private String _server_to_server_baseurl;
  
  @Column(value="bundle", multiByte=true)
  private String _bundle;
  
  @Column(value="click_through_message", multiByte=true, lob=true)
  private String _click_through_message;

  @Column(value="digest_algorithm", multiByte=false, def="digestAlgorithm")
  private String _digest_algorithm;
  
  @Column(value="outbound_ws_security", multiByte=false, def="outboundWebserviceSecurity")
  private String _outboundWebserviceSecurity;
  
  @Column(value="outbound_msg_security", multiByte=false, def="outboundMessageSecurity")
  private String _outboundMessageSecurity;  
  
  /**
   * The flags below are Boolean wrappers that start as null. The getters that return primitive
   * boolean unbox them, so reading a flag that was never set or loaded throws
   * NullPointerException.
   */
  @Column("available_ind")
  private Boolean _available_ind;
  
  @Column("active_ind")
  private Boolean _active_ind;
  
  @Column("click_req_ind")
  private Boolean _click_req_ind;
  
  @Column("ssl_ind")
  private Boolean _ssl_ind;
  
  @Column("course_org_def_avail_ind")
  private Boolean _course_org_def_avail_ind;
  
  /**
   * Unlike the other flags, this one has a Boolean getter that can return null, and it takes no
   * part in equals or hashCode.
   */
  @Column(value="pending_events_ind", def="pendingEventsInd")
  private Boolean _pendingEventsInd;
  
  public ProxyTool() {
    super();
  }

  
  /**
   * Returns the wrapper as is, so null means no client key has been set or loaded.
   */
  public Integer get_ws_client_pk1() {
    return _ws_client_pk1;
  }


  public void set_ws_client_pk1(Integer _ws_client_pk1) {
    this._ws_client_pk1 = _ws_client_pk1;
  }


  /**
   * A version must be 1 to 32 characters, so both an empty string and a 33-character value fail
   * the check.
   */
  @Length(min=1, max = 32, message = "max.32")
  public String get_version() {
    return _version;
  }


  public void set_version(String _version) {
    this._version = _version;
  }

  /**
   * Applies the same 1 to 32 character rule as get_version, here to the LTI version.
   */
  @Length(min=1, max = 32, message = "max.32")
  public String getLtiVersion() {
    return _lti_version;
  }


  public void setLtiVersion(String lti_version) {
    this._lti_version = lti_version;
  }


  public String get_our_guid() {
    return _our_guid;
  }


  public void set_our_guid(String _our_guid) {
    this._our_guid = _our_guid;
  }

  
  /**
   * The base URL must be 7 to 256 characters, so a 6-character value fails just as a 257-character
   * one does.
   */
  @Length(min=7, max = 256, message = "max.256")
  public String get_baseurl() {
    return _baseurl;
  }


  public void set_baseurl(String _baseurl) {
    this._baseurl = _baseurl;
  }

  
  /**
   * Has no minimum, so an empty bundle passes, while anything over 256 characters fails.
   */
  @Length(max = 256, message = "max.256")
  public String get_bundle() {
    return _bundle;
  }


  public void set_bundle(String _bundle) {
    this._bundle = _bundle;
  }


  public String get_click_through_message() {
    return _click_through_message;
  }


  public void set_click_through_message(String _click_through_message) {
    this._click_through_message = _click_through_message;
  }


  /**
   * Auto-unboxes _available_ind and throws NullPointerException while that field is still null.
   */
  public boolean get_available_ind() {
    return _available_ind;
  }


  /**
   * The primitive parameter is boxed on assignment, so after this call the field is non-null and
   * the matching getter can no longer fail on it.
   */
  public void set_available_ind(boolean _available) {
    this._available_ind = _available;
  }


  /**
   * Unboxes like get_available_ind and fails the same way on a null field.
   */
  public boolean get_active_ind() {
    return _active_ind;
  }


  public void set_active_ind(boolean _active) {
    this._active_ind = _active;
  }

  
  public boolean get_click_req_ind() {
    return _click_req_ind;
  }


  public void set_click_req_ind(boolean _click_req_ind) {
    this._click_req_ind = _click_req_ind;
  }


  /**
   * Only an upper bound of 256 characters applies, so the SSL base URL may be empty.
   */
  @Length(max = 256, message = "max.256")
  public String get_ssl_baseurl() {
    return _ssl_baseurl;
  }


  public void set_ssl_baseurl(String _ssl_baseurl) {
    this._ssl_baseurl = _ssl_baseurl;
  }


  /**
   * Unboxes _ssl_ind and throws NullPointerException if it was never set or loaded.
   */
  public boolean get_ssl_ind() {
    return _ssl_ind;
  }


  public void set_ssl_ind(boolean _ssl_ind) {
    this._ssl_ind = _ssl_ind;
  }


  /**
   * Unboxes the course/organization default availability flag, with the same null behaviour as the
   * other primitive flag getters.
   */
  public boolean get_course_org_def_avail_ind() {
    return _course_org_def_avail_ind;
  }


  public void set_course_org_def_avail_ind(boolean _course_org_def_avail_ind) {
    this._course_org_def_avail_ind = _course_org_def_avail_ind;
  }


  /**
   * Folds nineteen fields in a fixed order: it starts at 1 and multiplies the running value by 31
   * before adding each field's hash, with null counting as 0 and int overflow wrapping. With every
   * field null, the result is 31 to the 19th power wrapped to int. A Boolean adds 1231 when true
   * and 1237 when false. The field set matches equals, which keeps equal objects hashing alike, so
   * a field added to one must be added to the other.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_active_ind == null) ? 0 : _active_ind.hashCode());
    result = prime * result + ((_available_ind == null) ? 0 : _available_ind.hashCode());
    result = prime * result + ((_baseurl == null) ? 0 : _baseurl.hashCode());
    result = prime * result + ((_bundle == null) ? 0 : _bundle.hashCode());
    result = prime * result + ((_click_req_ind == null) ? 0 : _click_req_ind.hashCode());
    result = prime * result + ((_click_through_message == null) ? 0 : _click_through_message.hashCode());
    result = prime * result + ((_icon_baseurl== null) ? 0 : _icon_baseurl.hashCode());
    result = prime * result + ((_icon_ssl_baseurl== null) ? 0 : _icon_ssl_baseurl.hashCode());
    result = prime * result + ((_our_guid == null) ? 0 : _our_guid.hashCode());
    result = prime * result + ((_outboundMessageSecurity == null) ? 0 : _outboundMessageSecurity.hashCode());
    result = prime * result + ((_outboundWebserviceSecurity == null) ? 0 : _outboundWebserviceSecurity.hashCode());
    result = prime * result + ((_ssl_baseurl == null) ? 0 : _ssl_baseurl.hashCode());
    result = prime * result + ((_digest_algorithm == null) ? 0 : _digest_algorithm.hashCode());
    result = prime * result + ((_server_to_server_baseurl == null) ? 0 : _server_to_server_baseurl.hashCode());
    result = prime * result + ((_ssl_ind == null) ? 0 : _ssl_ind.hashCode());
    result = prime * result + ((_version == null) ? 0 : _version.hashCode());
    result = prime * result + ((_lti_version == null) ? 0 : _lti_version.hashCode());
    result = prime * result + ((_ws_client_pk1 == null) ? 0 : _ws_client_pk1.hashCode());
    result = prime * result + ((_course_org_def_avail_ind == null) ? 0 : _course_org_def_avail_ind.hashCode());
    return result;
  }


  /**
   * Compares the same nineteen fields without failing on null: two nulls match, a null against a
   * value does not, and otherwise the value's own equals decides. The instanceof test lets a
   * subclass instance compare equal to a ProxyTool. The first differing field returns false, so
   * the order of the checks affects only how soon it stops.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (!(obj instanceof ProxyTool)) return false;
    ProxyTool other = (ProxyTool) obj;
    if (_active_ind == null) {
      if (other._active_ind != null) return false;
    } else if (!_active_ind.equals(other._active_ind)) return false;
    if (_available_ind == null) {
      if (other._available_ind != null) return false;
    } else if (!_available_ind.equals(other._available_ind)) return false;
    if (_baseurl == null) {
      if (other._baseurl != null) return false;
    } else if (!_baseurl.equals(other._baseurl)) return false;
    if (_bundle == null) {
      if (other._bundle != null) return false;
    } else if (!_bundle.equals(other._bundle)) return false;
    if (_click_req_ind == null) {
      if (other._click_req_ind != null) return false;
    } else if (!_click_req_ind.equals(other._click_req_ind)) return false;
    if (_click_through_message == null) {
      if (other._click_through_message != null) return false;
    } else if (!_click_through_message.equals(other._click_through_message)) return false;
    if (_our_guid == null) {
      if (other._our_guid != null) return false;
    } else if (!_our_guid.equals(other._our_guid)) return false;
    if (_icon_baseurl == null) {
      if (other._icon_baseurl != null) return false;
    } else if (!_icon_baseurl.equals(other._icon_baseurl)) return false;
    if (_icon_ssl_baseurl == null) {
      if (other._icon_ssl_baseurl != null) return false;
    } else if (!_icon_ssl_baseurl.equals(other._icon_ssl_baseurl)) return false;
    if (_ssl_baseurl == null) {
      if (other._ssl_baseurl != null) return false;
    } else if (!_ssl_baseurl.equals(other._ssl_baseurl)) return false;
    if (_digest_algorithm == null) {
      if (other._digest_algorithm != null) return false;
    } else if (!_digest_algorithm.equals(other._digest_algorithm)) return false;
    if (_server_to_server_baseurl == null) {
      if (other._server_to_server_baseurl != null) return false;
    } else if (!_server_to_server_baseurl.equals(other._server_to_server_baseurl)) return false;    
    if (_ssl_ind == null) {
      if (other._ssl_ind != null) return false;
    } else if (!_ssl_ind.equals(other._ssl_ind)) return false;
    if (_version == null) {
      if (other._version != null) return false;
    } else if (!_version.equals(other._version)) return false;
    
    if (_lti_version == null) {
      if (other._lti_version != null) return false;
    } else if (!_lti_version.equals(other._lti_version)) return false;
    
    if (_ws_client_pk1 == null) {
      if (other._ws_client_pk1 != null) return false;
    } else if (!_ws_client_pk1.equals(other._ws_client_pk1)) return false;
    
    if (_outboundMessageSecurity == null) {
    if (other._outboundMessageSecurity!= null) return false;
    } else if (!_outboundMessageSecurity.equals(other._outboundMessageSecurity)) return false;
    
    if (_outboundWebserviceSecurity == null) {
      if (other._outboundWebserviceSecurity != null) return false;
    } else if (!_outboundWebserviceSecurity.equals(other._outboundWebserviceSecurity)) return false;
    
    if (_course_org_def_avail_ind == null) {
        if (other._course_org_def_avail_ind != null) return false;
    } else if (!_course_org_def_avail_ind.equals(other._course_org_def_avail_ind)) return false;
        
    return true;
  }


  /**
   * Allows up to 256 characters with no minimum.
   */
  @Length(max = 256, message = "max.256")
  public String get_server_to_server_baseurl() {
    return _server_to_server_baseurl;
  }


  public void set_server_to_server_baseurl(String _server_to_server_baseurl) {
    this._server_to_server_baseurl = _server_to_server_baseurl;
  }

  
  /**
   * Icon base URL, limited to 256 characters with no minimum.
   */
  @Length(max = 256, message = "max.256")
  public String get_icon_baseurl() {
    return _icon_baseurl;
  }


  public void set_icon_baseurl(String _icon_baseurl) {
    this._icon_baseurl = _icon_baseurl;
  }

  
  /**
   * SSL icon base URL, with the same 256-character upper bound and no minimum.
   */
  @Length(max = 256, message = "max.256")
  public String get_icon_ssl_baseurl() {
    return _icon_ssl_baseurl;
  }


  public void set_icon_ssl_baseurl(String _icon_ssl_baseurl) {
    this._icon_ssl_baseurl = _icon_ssl_baseurl;
  }


  /**
   * Carries no length rule, unlike the URL getters.
   */
  public String getDigestAlgorithm() {
    return _digest_algorithm;
  }


  public void setDigestAlgorithm(String digest_algorithm) {
    this._digest_algorithm = digest_algorithm;
  }

  
  public void setOutboundMessageSecurity(String outbound_msg_security) {
    this._outboundMessageSecurity = outbound_msg_security;
  }
  
  public String getOutboundMessageSecurity() {
    return _outboundMessageSecurity;
  }
  
  public void setOutboundWebserviceSecurity(String outbound_ws_security) {
    this._outboundWebserviceSecurity = outbound_ws_security;
  }
  
  public String getOutboundWebserviceSecurity() {
    return _outboundWebserviceSecurity;
  }
  
  
  /**
   * Returns the wrapper directly, so null means the flag was never set or loaded.
   */
  public Boolean getPendingEventsInd() {
    return _pendingEventsInd;
  }


  public void setPendingEventsInd(Boolean pendingEventsInd) {
    _pendingEventsInd = pendingEventsInd;
  }

  
}
