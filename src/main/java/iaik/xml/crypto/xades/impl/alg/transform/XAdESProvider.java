package iaik.xml.crypto.xades.impl.alg.transform;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * Java crypto provider registering the service factories defined by XAdES.
 */
public class XAdESProvider extends Provider {

  /** The version of this XAdES provider. */
  public static final double VERSION = 1.0;

  /**
   * Instantiates this provider and initializes it with the XAdES transform service.
   */
  @SuppressWarnings("serial")
  public XAdESProvider() {
    super("IAIK-XAdES", VERSION, "IAIK-XAdES v" + VERSION);

    // Provider.put may need security permission when a security manager is installed. The
    // privileged block lets this class's own permissions apply rather than the caller's.
    AccessController.doPrivileged(new PrivilegedAction() {

      public Object run() {
        registerTransformServices(XAdESProvider.this);
        return null;
      }
    });
  }

  private void putTransformService() {
    // This maps the transform URI to an implementation class name. The class is only instantiated
    // when a service for that URI is requested.
    put("TransformService." + SPDocDigestAsInSpecificationTransformService.TRANSFORM_URI,
        "iaik.xml.crypto.xades.impl.alg.transform.SPDocDigestAsInSpecificationTransformService");
  }

  static void registerTransformServices(XAdESProvider provider) {
    provider.putTransformService();
  }

}
