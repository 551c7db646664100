// Stand-in for IAIK-JCE iaik.asn1.ObjectID: an object identifier held as its dotted string.
package iaik.asn1;

public class ObjectID {
    private final String id_;

    public ObjectID(String id) { id_ = id; }

    public String getID() { return id_; }

    public boolean equals(Object o) { return o instanceof ObjectID && id_.equals(((ObjectID) o).id_); }

    public int hashCode() { return id_.hashCode(); }

    public String toString() { return id_; }
}
