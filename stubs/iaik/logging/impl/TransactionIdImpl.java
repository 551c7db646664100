// Stand-in for IAIK logging iaik.logging.impl.TransactionIdImpl: a named id for log correlation.
package iaik.logging.impl;

public class TransactionIdImpl {
    private final String id_;

    public TransactionIdImpl(String id) { id_ = id; }

    public String toString() { return id_; }
}
