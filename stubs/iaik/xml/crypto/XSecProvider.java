// Stand-in for the IAIK XML-DSig core provider iaik.xml.crypto.XSecProvider: registers the DOM factories and hands the TransformServices on to the JDK's "XMLDSig" provider.
package iaik.xml.crypto;

import iaik.xml.crypto.alg.transform.C14NTransformService;
import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dsig.TransformService;

/**
 * JCA provider of the XML-DSig core: XMLSignatureFactory, KeyInfoFactory, QualifyingPropertiesFactory
 * and TransformServices; keeps the delegation providers registered per service key.
 */
public class XSecProvider extends Provider {

  private static final Map delegationProviders_ = new HashMap();

  public XSecProvider() {
    super("XSECT", "1.0", "XML-DSig core stand-in (DOM) on the JDK XMLDSig provider");
    put("XMLSignatureFactory.DOM", "iaik.xml.crypto.dsig.XMLSignatureFactoryImpl");
    put("KeyInfoFactory.DOM", "iaik.xml.crypto.dsig.keyinfo.KeyInfoFactoryImpl");
    put("QualifyingPropertiesFactory.DOM", "iaik.xml.crypto.xades.impl.dom.QualifyingPropertiesFactory");
    final Provider jdk = Security.getProvider("XMLDSig");
    for (Iterator i = jdk.getServices().iterator(); i.hasNext();) {
      Service s = (Service) i.next();
      if ("TransformService".equals(s.getType())) {
        final boolean c14n = s.getAlgorithm().indexOf("c14n") >= 0;
        putService(new Service(this, s.getType(), s.getAlgorithm(), c14n
          ? "iaik.xml.crypto.alg.transform.C14NTransformService" : s.getClassName(), null, null) {
          public Object newInstance(Object param) throws NoSuchAlgorithmException {
            TransformService ts = TransformService.getInstance(getAlgorithm(), "DOM", jdk);
            return c14n ? new C14NTransformService(ts) : ts;
          }
        });
        // this provider serves the algorithm to the core and XAdES lookups through the registry
        setDelegationProvider("TransformService." + s.getAlgorithm(), this, null);
      }
    }
  }

  /** Returns the provider registered for the service key (e.g. "TransformService.uri"), or null. */
  public static Provider getDelegationProvider(String serviceKey, ClassLoader classLoader)
    throws NoSuchAlgorithmException {
    synchronized (delegationProviders_) {
      return (Provider) delegationProviders_.get(serviceKey);
    }
  }

  /** Registers the provider to use for the service key (e.g. "TransformService.uri"). */
  public static void setDelegationProvider(String serviceKey, Provider provider, ClassLoader classLoader) {
    synchronized (delegationProviders_) {
      delegationProviders_.put(serviceKey, provider);
    }
  }

  /** Returns the provider's default URIDereferencer. */
  public URIDereferencer getURIDereferencer() {
    return new URIDereferencerImpl();
  }
}
