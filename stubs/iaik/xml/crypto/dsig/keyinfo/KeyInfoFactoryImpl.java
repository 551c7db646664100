// Stand-in for the IAIK XML-DSig core KeyInfoFactory (mechanism DOM): KeyInfoImpl around the JDK's KeyInfo content.
package iaik.xml.crypto.dsig.keyinfo;

import iaik.xml.crypto.utils.URIDereferencerImpl;

import java.math.BigInteger;
import java.security.KeyException;
import java.security.PublicKey;
import java.security.Security;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.PGPData;
import javax.xml.crypto.dsig.keyinfo.RetrievalMethod;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.keyinfo.X509IssuerSerial;

/** KeyInfoFactory of the DOM mechanism; the content types are made by the JDK's KeyInfoFactory. */
public class KeyInfoFactoryImpl extends KeyInfoFactory {

  private final KeyInfoFactory jdk_ = KeyInfoFactory.getInstance("DOM", Security.getProvider("XMLDSig"));

  public KeyInfo newKeyInfo(List content) {
    return new KeyInfoImpl(jdk_.newKeyInfo(content));
  }

  public KeyInfo newKeyInfo(List content, String id) {
    return new KeyInfoImpl(jdk_.newKeyInfo(content, id));
  }

  public KeyName newKeyName(String name) {
    return jdk_.newKeyName(name);
  }

  public KeyValue newKeyValue(PublicKey key) throws KeyException {
    return jdk_.newKeyValue(key);
  }

  public PGPData newPGPData(byte[] keyId) {
    return jdk_.newPGPData(keyId);
  }

  public PGPData newPGPData(byte[] keyId, byte[] keyPacket, List other) {
    return jdk_.newPGPData(keyId, keyPacket, other);
  }

  public PGPData newPGPData(byte[] keyPacket, List other) {
    return jdk_.newPGPData(keyPacket, other);
  }

  public RetrievalMethod newRetrievalMethod(String uri) {
    return jdk_.newRetrievalMethod(uri);
  }

  public RetrievalMethod newRetrievalMethod(String uri, String type, List transforms) {
    return jdk_.newRetrievalMethod(uri, type, transforms);
  }

  public X509Data newX509Data(List content) {
    return jdk_.newX509Data(content);
  }

  public X509IssuerSerial newX509IssuerSerial(String issuerName, BigInteger serialNumber) {
    return jdk_.newX509IssuerSerial(issuerName, serialNumber);
  }

  public boolean isFeatureSupported(String feature) {
    return jdk_.isFeatureSupported(feature);
  }

  public URIDereferencer getURIDereferencer() {
    return new URIDereferencerImpl();
  }

  public KeyInfo unmarshalKeyInfo(XMLStructure xmlStructure) throws MarshalException {
    return new KeyInfoImpl(new DOMCryptoContext() { },
      ((javax.xml.crypto.dom.DOMStructure) xmlStructure).getNode());
  }
}
