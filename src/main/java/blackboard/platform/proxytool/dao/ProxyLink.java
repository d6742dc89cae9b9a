/*
 * Holds one row of the proxy_links table, mapped column by column through annotations: a proxy
 * tool key, link type, submit method, target location, return type, URL and an optional content
 * handler key. The handler key can be set directly, or a handler object can be parked with
 * set_pending_content_handler and its id copied into the key later by setResolvedContentHandlerId,
 * so that call belongs after the handler has been given its id.
 */
package blackboard.platform.proxytool.dao;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.validation.constraints.Length;

@Table(value = "proxy_links")
public class ProxyLink extends AbstractIdentifiable {

  public static final DataType DATA_TYPE = new DataType(ProxyLink.class);
  @Column(value = "proxy_tools_pk1")
  private Integer _proxy_tools_pk1;
  @Column(value = "content_handlers_pk1")
  private Integer _content_handlers_pk1;
  @Column(value = "submit_method")
  private SubmitMethodType _submit_method;
  @Column(value = "target_location", multiByte = true)
  private String _target_location;
  @Column(value = "return_type", multiByte = true)
  private String _return_type;
  @Column(value = "link_type", multiByte = true)
  private String _link_type;
  @Column(value = "url", multiByte = true)
  private String _url;

  /**
   * The mapped values are listed in the same order and spelling as the constants below.
   */
  @EnumValueMapping(values = { "GET", "POST" })
  public enum SubmitMethodType {
      GET, POST
  }

  public Integer get_proxy_tools_pk1() {
      return _proxy_tools_pk1;
  }

  public void set_proxy_tools_pk1(Integer _proxy_tools_pk1) {
      this._proxy_tools_pk1 = _proxy_tools_pk1;
  }

  public SubmitMethodType get_submit_method() {
      return _submit_method;
  }

  public void set_submit_method(SubmitMethodType _submit_method) {
      this._submit_method = _submit_method;
  }

  public String get_target_location() {
      return _target_location;
  }

  public void set_target_location(String _target_location) {
      this._target_location = _target_location;
  }

  public String get_link_type() {
      return _link_type;
  }

  public void set_link_type(String _link_type) {
      this._link_type = _link_type;
  }

  /**
   * Validation limits the URL to 512 characters and reports the message key max.512 when it is
   * longer.
   */
  @Length(max = 512, message = "max.512")
  public String get_url() {
      return _url;
  }

  public void set_url(String _url) {
      this._url = _url;
  }

  public String get_return_type() {
      return _return_type;
  }

  public void set_return_type(String _return_type) {
      this._return_type = _return_type;
  }

  public Integer get_content_handlers_pk1() {
      return _content_handlers_pk1;
  }

  public void set_content_handlers_pk1(Integer _content_handlers_pk1) {
      this._content_handlers_pk1 = _content_handlers_pk1;
  }

  /**
   * Has no Column annotation, so it is not stored; it only waits for setResolvedContentHandlerId
   * to take its id.
   */
  private ContentHandler
          _pendingContentHandler = null;

  public void set_pending_content_handler(
          ContentHandler ch) {
      _pendingContentHandler = ch;
  }

    /**
     * Only a PkId yields a real key, its pk1; any other Id type, or null (instanceof is false for
     * null), yields 0.
     */
    private int idToInteger(Id clId) {
        if (clId instanceof PkId) {
            PkId pkId = (PkId) clId;
            return pkId.getPk1();
        }

        return 0;
    }

  /**
   * With no pending handler nothing changes, so a key set through set_content_handlers_pk1 is
   * kept.
   */
  public void setResolvedContentHandlerId() {
      if (_pendingContentHandler != null) {
          _content_handlers_pk1 = idToInteger(_pendingContentHandler.getId());
      }
  }
}
