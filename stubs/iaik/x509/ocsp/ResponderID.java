// Stand-in for IAIK-JCE iaik.x509.ocsp.ResponderID: an OCSP responder named by its Name or its key hash.
package iaik.x509.ocsp;

import iaik.asn1.structures.Name;

public class ResponderID {
    private Name name_;
    private byte[] keyHash_;

    public ResponderID(byte[] keyHash) { keyHash_ = keyHash; }

    public ResponderID(Name name) { name_ = name; }

    public Name getName() { return name_; }

    public byte[] getKeyHash() { return keyHash_; }

    public boolean byName() { return name_ != null; }
}
