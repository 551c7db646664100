/*
 * Validates a signature against XAdES baseline B on top of the EPES checks, writing into a "B"
 * result whose child is the EPES result. validate runs the inherited validation, then classifies
 * the SignedInfo canonicalization algorithm and each reference transform against fixed URI lists,
 * adding INFO entries. coreValidate also requires KeyInfo certificates and looks for one of the
 * SigningCertificate CertIDs among them by serial number and issuer name. The DataObjectFormat
 * hooks require one format fewer than there are references, and afterwards report VALID only when
 * the list they receive holds a single SignedProperties reference.
 */
package iaik.xml.crypto.xades.form;

import iaik.pki.PKIException;
import iaik.xml.crypto.pki.xades.XAdESCertificatePathValidator;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.XAdESSignature;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * Represents Baseline B.
 *
 */
public class BaseLineB extends EPES {
  
  /**
   * Baseline B entries; the constructor attaches the EPES result as its child.
   */
  private XAdESFormValidationResult result = new XAdESFormValidationResult("B");
    
  /**
   * Recommended canonicalization URIs; their #WithComments variants are listed separately below.
   */
  private static final List recommendedCanonicalizationAlgorithms =
    Arrays.asList(new String[] {
        "http://www.w3.org/2006/12/xml-c14n11",
        "http://www.w3.org/2001/10/xml-exc-c14n#",
        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"
    });
  
  /**
   * Variants that keep comments, reported as not recommended; a URI in neither list gets no entry.
   */
  private static final List canonicalizationAlgorithmsWithComments =
    Arrays.asList(new String[] {
        "http://www.w3.org/2006/12/xml-c14n11#WithComments",
        "http://www.w3.org/2001/10/xml-exc-c14n#WithComments",
        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"
    });
  
  
  /**
   * Transform URIs reported as recommended; any other transform URI is treated as a possible
   * canonicalization method.
   */
  private static final List recommendedTransformAlgorithms = 
    Arrays.asList(new String[] {
        "http://www.w3.org/2000/09/xmldsig#base64",
        "http://www.w3.org/TR/1999/REC-xpath-19991116",
        "http://www.w3.org/2000/09/xmldsig#enveloped-signature",
        "http://www.w3.org/TR/1999/REC-xslt-19991116",
        "http://www.w3.org/2002/06/xmldsig-filter2",
        "http://schemas.openxmlformats.org/package/2006/RelationshipTransform"
  });
  
    
  public BaseLineB(
      XAdESCertificatePathValidator certificatePathValidator) throws PKIException {
    super(certificatePathValidator);
    result.setChild(super.getResult());
  }

  public XAdESFormValidationResult getResult() {
    return result;
  }
 
  /**
   * Adds at most one INFO entry; any other URI, including null, adds nothing, since List.contains
   * returns false for it.
   */
  private void checkCanonicalizationMethod(String canon) {
    if (recommendedCanonicalizationAlgorithms.contains(canon)) {
      result.addSubResult("INFO", "CoreValidation", 
      "The CanonicalizationMethod is a recommended algorithm.");
    } else if (canonicalizationAlgorithmsWithComments.contains(canon)) {
      result.addSubResult("INFO", "CoreValidation", 
          "The CanonicalizationMethod is NOT a recommended algorithm. " +
          "Should be an algorithm without comments.");
    }
  }
  
  /**
   * Level the inherited checks report when no signature policy identifier is found; baseline B
   * treats the absence as INFO.
   */
  @Override
  protected String getNoSignaturePolicyIdentifierResult() {
    return "INFO";
  }

  @Override
  protected void coreValidate(XAdESSignature signature, XMLValidateContext validateContext)
  throws XMLSignatureException {
    super.coreValidate(signature, validateContext);
    // Reads the inherited dsKeyInfokeySelectorResult_ after the inherited core validation; without
    // KeyInfo certificates the result is INCOMPLETE and SigningCertificate is not examined.
    if (dsKeyInfokeySelectorResult_.getCertificates().isEmpty()) {
      result.addSubResult("INCOMPLETE", "CoreValidation", "There are no X509 Certificates in the KeyInfo, but the Signer Certificate should be there.");
    } else {
      try {
        // A null anywhere in this chain, or a CertID without IssuerSerial, throws
        // NullPointerException and ends up as the INCOMPLETE entry below.
        List certIDs = signature.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCertIDs();
        boolean found = false;
        for (CertID cid : (List<CertID>)certIDs) {
          if (cid.getURI() != null) {
            // Only a note; the CertID is still matched.
            result.addSubResult("INFO", "SigningCertificate", "The optional URI attribute for CertID should not be present.");
          }
          // The key is the serial, one backslash, then the issuer name: serial 1234 with issuer
          // CN=CA gives 1234\CN=CA, which must match the keys of
          // issuerSerialToKeyInfoCertificates_.
          String key 
            = cid.getIssuerSerial().getSerialNumber().toString() 
              + "\\" + cid.getIssuerSerial().getIssuerName();
          if (issuerSerialToKeyInfoCertificates_.containsKey(key)) {
            found = true;
            // The first match ends the loop, so later CertIDs get no URI note.
            break;
          }
        }
        if (found) {
          result.addSubResult("VALID", "SigningCertificate", "The signer certificate is present in X509 Data.");
        } else {
          result.addSubResult("INVALID", "SigningCertificate", "The signer certificate is NOT present in X509 Data.");
        }
      } catch (NullPointerException npe) {
        result.addSubResult("INCOMPLETE", "SigningCertificate", "The Signing Certificate property have to be present!");
      }
    }
  }
  
  @SuppressWarnings("unchecked")
  public XAdESFormValidationResult validate(
      XAdESSignature signature, 
      XMLValidateContext validateContext
      ) 
  throws XMLSignatureException, 
    URIReferenceException,
    TransformException {
    
    // EPES validation runs first; its returned result is not used.
    super.validate(signature, validateContext);
    
    // Checking explicitly C14n Method
    String canon 
      = signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm();
    
    checkCanonicalizationMethod(canon);
    
    // Checking Method of all DataObjectTransform
    
    List references = signature.getSignedInfo().getReferences();
    
    Iterator it = references.iterator();
    while (it.hasNext()) {
      Reference ref = (Reference)it.next();
      List transforms = ref.getTransforms();
      if (!transforms.isEmpty()) {
        Iterator iter = transforms.iterator();
        while (iter.hasNext()) {
          Transform transform = (Transform)iter.next();
          // Each recommended transform adds its own entry, so two recommended transforms on one
          // reference give two INFO entries.
          if (recommendedTransformAlgorithms.contains(transform.getAlgorithm())) {
            result.addSubResult("INFO", "CoreValidation", "The Transform's algorithm is set to a recommended method!");
          } else {
            // the transform could be the canonicalization method
            checkCanonicalizationMethod(transform.getAlgorithm());
          }
        }
      }
    }
    
    return result;
  }

  @Override
  protected boolean dataObjectFormatsPreChecks(
      DataObjectFormat[] dataObjectFormats, List references) {
    // There must be exactly one format fewer than references: 3 references need 2
    // DataObjectFormats. A null array fails with the same message.
    if (dataObjectFormats == null) {
      result.addSubResult("INCOMPLETE", "DataObjectFormat", 
          "There should be as many DataObjectFormats +1 as References" );
      return false;
    } else {
      if (dataObjectFormats.length + 1 != references.size()) {
        result.addSubResult("INCOMPLETE", "DataObjectFormat", 
            "There should be as many DataObjectFormats +1 as References" );
        return false;
      }
    }
    return true;
  }

  @Override
  protected void dataObjectFormatPostChecks(List references) {
    try {
      // VALID only when the list holds exactly one reference and its Type is the SignedProperties
      // URI; a null Type throws and is reported INVALID like any other case.
      if ((references.size() == 1) && ((Reference)references.get(0)).getType().equals("http://uri.etsi.org/01903#SignedProperties")) {
        result.addSubResult("VALID", "DataObjectFormat", "All ds:References are referenced by a DataObjectFormat");
      } else {
        result.addSubResult("INVALID", "DataObjectFormat", "NOT all ds:References are referenced by a DataObjectFormat");
      } 
    } catch (NullPointerException npe) {
      result.addSubResult("INVALID", "DataObjectFormat", "NOT all ds:References are referenced by a DataObjectFormat");
    }
  }
}
