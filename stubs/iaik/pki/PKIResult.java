// Stand-in for the IAIK-PKI module result (name invented): gives the path validation result.
package iaik.pki;

import iaik.pki.pathvalidation.ValidationResult;

public interface PKIResult {

    /** Returns the path validation result, null if the path is valid. */
    ValidationResult getValidationResult();
}
