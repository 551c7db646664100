// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.dsig.TransformsImpl: the ds:Transforms container applying its transform chain.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;

import org.w3c.dom.Node;

/** DOM implementation of ds:Transforms (list of TransformImpl). */
public class TransformsImpl extends DOMStructure {

  private List transforms_ = new ArrayList();

  public TransformsImpl(List transforms) {
    if (transforms != null) {
      transforms_.addAll(transforms);
    }
  }

  public TransformsImpl(DOMCryptoContext context, Node node) throws MarshalException {
    super(node);
    unmarshal(context);
  }

  public List getTransforms() {
    return Collections.unmodifiableList(transforms_);
  }

  /** Applies the transforms in order to the data. */
  public Data applyTransforms(XMLCryptoContext context, Data data) throws TransformException {
    for (Iterator i = transforms_.iterator(); i.hasNext();) {
      data = ((Transform) i.next()).transform(data, context);
    }
    return data;
  }

  public String getLocalName() {
    return "Transforms";
  }

  protected List getChildStructures() {
    List result = super.getChildStructures();
    result.addAll(transforms_);
    return result;
  }

  protected void putChildStructure(DOMStructure childStructure) throws MarshalException {
    super.putChildStructure(childStructure);
    if (childStructure instanceof TransformImpl) {
      transforms_.add(childStructure);
    }
  }
}
