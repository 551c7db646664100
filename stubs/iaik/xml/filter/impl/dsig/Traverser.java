// Stand-in for the IAIK XML filter iaik.xml.filter.impl.dsig.Traverser: lists a DOM subtree in document order as an XPath-like node-set.
package iaik.xml.filter.impl.dsig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.xml.XMLConstants;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Iterator over the nodes of a DOM subtree in document order: each element, then its namespace
 * declarations and attributes (as chosen), then its children. Like a tree walker it starts on the
 * root and yields the nodes after it; {@link #getRoot()} gives the root.
 */
public class Traverser implements Iterator {

    private final Iterator nodes_;

    private final Node root_;

    /**
     * Creates a traverser over the subtree rooted at <code>root</code>.
     *
     * @param root the root of the subtree
     * @param withAttributes whether attributes (other than namespace declarations) are included
     * @param withNamespaces whether namespace declaration attributes (xmlns) are included
     */
    public Traverser(Node root, boolean withAttributes, boolean withNamespaces) {
        List nodes = new ArrayList();
        add(root, withAttributes, withNamespaces, nodes);
        root_ = root;
        nodes_ = nodes.subList(1, nodes.size()).iterator();
    }

    /** Returns the root of the subtree, the node the traversal starts on. */
    public Node getRoot() {
        return root_;
    }

    private static void add(Node node, boolean withAttributes, boolean withNamespaces, List nodes) {
        nodes.add(node);
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            Node attr = attributes.item(i);
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI()) ? withNamespaces : withAttributes) {
                nodes.add(attr);
            }
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            add(child, withAttributes, withNamespaces, nodes);
        }
    }

    public boolean hasNext() {
        return nodes_.hasNext();
    }

    public Object next() {
        return nodes_.next();
    }
}
