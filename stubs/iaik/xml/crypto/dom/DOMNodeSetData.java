// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dom.DOMNodeSetData: a javax NodeSetData over DOM nodes, as the JDK's canonicalizers read it.
package iaik.xml.crypto.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import javax.xml.crypto.NodeSetData;

/**
 * Node-set data holding the DOM nodes supplied by an iterator (e.g. a Traverser over a subtree).
 */
public class DOMNodeSetData implements NodeSetData {

    private final List nodes_ = new ArrayList();

    /**
     * Creates node-set data from the given nodes.
     *
     * @param nodes an iterator over the DOM nodes of the set, in document order (a Traverser's root first)
     */
    public DOMNodeSetData(Iterator nodes) {
        if (nodes instanceof iaik.xml.filter.impl.dsig.Traverser) {
            nodes_.add(((iaik.xml.filter.impl.dsig.Traverser) nodes).getRoot());
        }
        while (nodes.hasNext()) {
            nodes_.add(nodes.next());
        }
    }

    /**
     * Returns an iterator over the nodes of this set in document order.
     */
    public Iterator iterator() {
        return Collections.unmodifiableList(nodes_).iterator();
    }
}
