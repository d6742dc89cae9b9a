/*
 * Builds a tree of named metadata nodes. Each node holds an optional string value, string
 * attributes, and child nodes grouped by child name in insertion order. addNode is the only method
 * here that links a child: it records this node as the child's container and enforces the leaf and
 * single-occurrence rules. nodeIterator walks the children stored under one name.
 */
package blackboard.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class Metadata {
	
	private String _name = null;
	private String _value = null;
	private boolean _isRoot = false;
	private boolean _isLeaf = false;
	private Metadata _container = null;
	private final Map<String, String> _attributes = new HashMap<String, String>();
	private final Map<String, List<Metadata>> _fields = new HashMap<String, List<Metadata>>();
	private Cardinality _cardinality = Cardinality.DEFAULT;
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	
	public String getValue() {
		return _value;
	}
	
	public void setValue(String value) {
		_value = value;
	}
	
	
	public boolean isRoot() {
		return _isRoot;
	}
	
	public void setRoot(boolean isRoot) {
		_isRoot = isRoot;
	}
	
	
	public boolean isLeaf() {
		return _isLeaf;
	}
	
	public void setLeaf(boolean isLeaf) {
		_isLeaf = isLeaf;
	}
	
	
	public Metadata getContainer() {
		return _container;
	}
	
	public void setContainer(Metadata container) {
		_container = container;
	}
	
	
	public Cardinality getCardinality() {
		return _cardinality;
	}
	
	public void setCardinality(Cardinality cardinality) {
		_cardinality = cardinality;
	}
	
	public String getAttribute(String key) {
		return _attributes.get(key);
	}
	
	public String setAttribute(String key, String value) {
		return _attributes.put(key, value);
	}
	
	public void addNode(Metadata node) {
		if(isLeaf()) {
			throw new RuntimeException();
		}
		
		// Only the new node's cardinality is checked: adding a ZERO_OR_ONE node under a name
		// already present throws, while a node of any other cardinality is appended to the
		// existing list.
		if(_fields.containsKey(node.getName())) {
			if(node.getCardinality() == Cardinality.ZERO_OR_ONE) {
				throw new RuntimeException();
			} else {
				List<Metadata> list = _fields.get(node.getName());
				node.setContainer(this);
				list.add(node);
			}
		} else {
			List<Metadata> list = new ArrayList<Metadata>();
			node.setContainer(this);
			list.add(node);
			_fields.put(node.getName(), list);
		}
	}
	
	public ListIterator<Metadata> nodeIterator(String key) {
		// A key with no children has no list, so get returns null and this call throws
		// NullPointerException.
		return _fields.get(key).listIterator();
	}
	

	public static final class Cardinality {
		
		private Cardinality() {
		}
		
	    public static final Cardinality ZERO_OR_ONE  = new Cardinality();
	    public static final Cardinality ONE          = new Cardinality();
	    public static final Cardinality ZERO_OR_MANY = new Cardinality();
	    public static final Cardinality ONE_OR_MANY  = new Cardinality();
	    
	    /**
	     * DEFAULT is the same instance as ZERO_OR_ONE, so nodes left at the default cardinality
	     * cannot share a name with an existing sibling.
	     */
	    public static final Cardinality DEFAULT      = Cardinality.ZERO_OR_ONE;
	}
	
}
