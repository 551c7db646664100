package iaik.xml.crypto.xades.form;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Container for XAdES Form Validation Results.
 * A validation Result consists of Result(s) for concrete XAdES properties
 * (represented by a XAdESPropertyValidationResult object)
 * and validationResults for dependent forms.
 * The aggregated results of those representations are interpreted
 * to determine if the validation is invalid, incomplete or completely valid.
 */
public class XAdESFormValidationResult extends XAdESBaseResult {
  /**
   * Maps an upper-cased result code to an ArrayList of XAdESPropertyValidationResult, in insertion
   * order. Any code string may appear as a key, not only the four status constants. Because this
   * is a HashMap, the order of the codes in toString and getPropertyResultByName is unspecified.
   */
  private Map subResults;
  /**
   * This is the next lower form, so the forms form a singly linked chain. Every query below
   * recurses through child until it reaches null, so the chain must not loop back on itself.
   */
  private XAdESFormValidationResult child;
  
  /**
   * Creates a XAdESFormValidationResult.
   * @param name Name of corresponding form (XAdES-BES, XAdES-C, XAdES-XL ...)
   */
  public XAdESFormValidationResult(String name) {
    // A null name throws NullPointerException. Upper-casing means "xl" and "XL" are both accepted
    // and stored as "XL".
    name_ = name.toUpperCase();
    if (!FORMS.contains(name_)) {
      throw new InvalidParameterException("The XAdES-Form "+name
                      +" is not supported!");
    }
    child=null;
    subResults = new HashMap();
  }
  
  
  /**
   * Sets a form (forming a hierarchy).
   * @param form A XAdESFormValidationResult representation of another form.
   */
  public void setChild(XAdESFormValidationResult form) {
    child = form;
  }
  
  /**
   * Adds a property result to current form, grouped by its result code.
   * @param resultCode Result code of the property validation
   * @param name Name of the validated property
   * @param info Additional information on the result
   */
  public void addSubResult(String resultCode, String name, String info) {
    // Upper-casing here lets the INVALID and INCOMPLETE key lookups match regardless of the case
    // the caller used. A null code throws NullPointerException.
    resultCode = resultCode.toUpperCase();
    // This constructor throws InvalidParameterException for a property name that is not in
    // PROPERTIES. Building the result before touching the map means a rejected name leaves
    // subResults unchanged.
    XAdESPropertyValidationResult result = new XAdESPropertyValidationResult(
                                                  name, resultCode, info);
    if (subResults.containsKey(resultCode)) {
      ((ArrayList) subResults.get(resultCode)).add(result);
    } else {
      ArrayList propertyResults = new ArrayList();
      propertyResults.add(result);
      subResults.put(resultCode, propertyResults);
    }
  }
  
  /**
   * Returns i tab characters; for example, indent(3) gives "\t\t\t". Zero or a negative i gives
   * "".
   */
  private String indent(int i) {
    String result = "";
    for (int index = 0; index<i; index++) {
      result = result +'\t';
    }
    return result;
  }

  public String toString() {
    return toStringWithIndent(1);
  }
  
  /**
   * The form line is prefixed with indent-1 tabs, so the top level starts at column 0. The child
   * is printed before this form's own property lines, with one more tab.
   */
  private String toStringWithIndent(int indent) {
    String result = "";
    String ws = indent(indent-1);
    result = result+ ws+name_+": \n";
    if (child != null) {
      result = result + child.toStringWithIndent((indent+1));
    }
    Iterator it = subResults.keySet().iterator();
    while (it.hasNext()) {
      String resultCode = (String) it.next();
      Iterator subResultsIterator
        = ((ArrayList) subResults.get(resultCode)).iterator();
      while (subResultsIterator.hasNext()) {
        XAdESPropertyValidationResult subResult
                                = (XAdESPropertyValidationResult) subResultsIterator.next();
        // Each newline inside a property text is followed by the prefix, so continuation lines
        // keep the indent. For example, with ws="\t", "a\nb" becomes "\ta\n\tb\n".
        result = result 
            + ws + (subResult.toString().replaceAll("\\n", '\n' +ws)) + "\n";
      }
    }
    return result;
  }
  
  /**
   * Gets subform with specified name.
   * @param name Name of subform that should be fetched from the result object
   * @return the subform with specified name (only first is returned if more than one form with 
   * the same name exists)
   */
  public XAdESFormValidationResult getFormSubResultByName(String name) {
    // Form names are compared case-insensitively, and a name outside FORMS gives null. The first
    // match found walking down from this form is returned.
    if (!FORMS.contains(name.toUpperCase())) {
      return null;
    }
    if (name_.equals(name.toUpperCase())) {
      return this;
    } else {
      if (child == null) {
        return null;
      }
      return child.getFormSubResultByName(name.toUpperCase());
    }
  }
  
  /**
   * Gets List of all property results with the specified name.
   * Arbitrary many results from arbitrary many forms can be returned.
   * @param propertyName Name of requested property result
   * @return List of property results all with the same name
   */
  public List getPropertyResultByName(String propertyName) {
    // Property names are matched case-sensitively. An unknown name gives an empty list, never
    // null. This form's matches come first, then the child's.
    if (!PROPERTIES.contains(propertyName)) {
       return (new ArrayList());
    }
    ArrayList result = new ArrayList();
    Iterator it = subResults.values().iterator();
    while (it.hasNext()) {
      Iterator propResultIt = ((ArrayList) it.next()).iterator();
      while (propResultIt.hasNext()) {
        XAdESPropertyValidationResult vr
          = (XAdESPropertyValidationResult) propResultIt.next();
        if (vr.getResultName().equals(propertyName)) {
          result.add(vr);
        }
      }
    }
    if (child == null) {
      return result;
    }
    result.addAll(child.getPropertyResultByName(propertyName));
    return result;
  }
  
  
  /**
   * Returns name of highest valid form
   */
  public String getForm() {
    // A form counts only if it has at least one sub-result and none of them are INCOMPLETE or
    // INVALID; INFO-only results qualify. Once a form qualifies, lower forms are not consulted. If
    // no form in the chain qualifies, the result is "".
    if (!(subResults.containsKey(INCOMPLETE)||subResults.containsKey(INVALID)) &&!subResults.keySet().isEmpty()) {
      return name_;
    }
    if (child!=null) {
      return child.getForm();
    } else {
      return "";
    }
  } 
  
  /**
   * Checks if entire form is valid (all sub-forms)
   * @return <code>true</code> if entire form is valid
   *         <code>false</code> otherwise
   */
  public boolean isValid() {
    // Unlike getForm, a form with no sub-results counts as valid here, and INFO entries never make
    // it invalid.
    if (subResults.containsKey(INVALID)||subResults.containsKey(INCOMPLETE)) {
      return false;
    } else {
      if (child == null) {
        return true;
      } else {
        return child.isValid();
      }
    }
  }
  
  /**
   * Checks if entire form is complete (all sub-forms)
   * @return <code>true</code> if entire form is complete
   *         <code>false</code> otherwise
   */
  public boolean isComplete() {
    // Only INCOMPLETE matters here; INVALID entries do not make a form incomplete.
    if (subResults.containsKey(INCOMPLETE)) {
      return false;
    } else {
      if (child == null) {
        return true;
      } else {
        return child.isComplete();
      }
    }
  }
  
  /**
   * Gets complete reason of failure (e.g. all invalid xades properties,
   * all invalid/incomplete subresults)
   * @return List of encountered failure reasons
   */
  public List getFailReason() {
    // The order is this form's INVALID results, then its INCOMPLETE results, then the child's. The
    // returned list is new, but its elements are the stored result objects.
    List result = new ArrayList();
    if (subResults.containsKey(INVALID)) {
      result.addAll((List) subResults.get(INVALID));
    }
    if (subResults.containsKey(INCOMPLETE)) {
      result.addAll((List) subResults.get(INCOMPLETE));
    }
    if (child!=null) {
      result.addAll(child.getFailReason());
    }
    return result;
  }
  
  /**
   * Gets validation result:
   * XAdESFormValidationResult.VALID
   * XAdESFormValidationResult.INVALID
   * XAdESFormValidationResult.INCOMPLETE
   * @return result of validation
   */
  public String getResultCode() {
    // Precedence across the chain is INVALID, then INCOMPLETE, then VALID, and INFO alone counts
    // as VALID. An INVALID entry here returns before the child is visited.
    String result = "";
    if (subResults.containsKey(INVALID)) {
      return INVALID;
    }
    if (subResults.containsKey(INCOMPLETE)) {
      result = INCOMPLETE;
    } else result = VALID;
    
    // For example, if this form is INCOMPLETE and the child is INVALID, the result is INVALID. If
    // this form is VALID and the child is INCOMPLETE, the result is INCOMPLETE.
    if (child != null) {
      String resultChild = child.getResultCode();
      if (resultChild.equals(INVALID)) { return INVALID;
      } else if (result.equals(VALID) && resultChild.equals(INCOMPLETE)){ return INCOMPLETE;
      }
    }
    return result;
  }

}
