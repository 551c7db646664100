// Stand-in for the IAIK-PKI path validation result (name invented).
package iaik.pki.pathvalidation;

public interface ValidationResult {
}
