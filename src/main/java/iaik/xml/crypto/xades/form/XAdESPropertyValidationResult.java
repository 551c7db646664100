package iaik.xml.crypto.xades.form;

import java.security.InvalidParameterException;

/**
 * Container for Results of Validations of Single XAdES Properties.
 * Each validation result holds its result code and additional informations
 */
public class XAdESPropertyValidationResult extends XAdESBaseResult {
  
  /**
   * Indicating Code for validation result
   */
  private String resultCode;
  
  
  /**
   * Debug Information for validation result
   */
  private String info;
  
  /**
   * This constructor is package-private, so instances come from addSubResult. Unlike form names,
   * the property name is not upper-cased before the check.
   */
  XAdESPropertyValidationResult(String name, String resultCode, String info) {
    name_ = name;
    if (!PROPERTIES.contains(name_)) {
      throw new InvalidParameterException(name
                      +" is not a valid XAdES Property");
    }
    this.info = info;
    this.resultCode = resultCode.toUpperCase();
  }
  
  /**
   * Gets resultCode.
   * @return ResultCode of Validation.
   */
  public String getResultCode() {
    return resultCode;
  }
  
  /**
   * Gets optional validation info message
   * (should only be used for debug purpose)
   * @return Returns info
   */
  public String getInfo() {
    return info;
  }

  public String toString() {
    // A null info is printed as "null". For example, this gives "SigningTime found--> VALID".
    return name_
            +" "
            + (info)
            + "--> "
            + resultCode;
  }

}
