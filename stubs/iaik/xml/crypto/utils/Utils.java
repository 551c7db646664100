// Stand-in for the IAIK XML-DSig core iaik.xml.crypto.utils.Utils: type-checked list copies and random Ids with the JDK.
package iaik.xml.crypto.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * General static helpers.
 */
public class Utils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {
    }

    /**
     * Copies a list whose entries must be of the given class; <code>null</code> gives an empty list.
     */
    public static List copyList(List list, Class elementClass) {
        return copyList(list, new Class[] { elementClass }, "list", true, true);
    }

    /**
     * Copies a list whose entries must be of the given class.
     *
     * @throws NullPointerException if the list is <code>null</code> and this is not allowed, or holds <code>null</code>
     * @throws IllegalArgumentException if the list is empty and this is not allowed
     * @throws ClassCastException if an entry is not of the given class
     */
    public static List copyList(List list, Class elementClass, String argumentName, boolean nullAllowed,
        boolean emptyAllowed) {
        return copyList(list, new Class[] { elementClass }, argumentName, nullAllowed, emptyAllowed);
    }

    /**
     * Copies a list whose entries must each be of one of the given classes; a <code>null</code> list
     * (if allowed) gives an empty list.
     *
     * @throws NullPointerException if the list is <code>null</code> and this is not allowed, or holds <code>null</code>
     * @throws IllegalArgumentException if the list is empty and this is not allowed
     * @throws ClassCastException if an entry is of none of the given classes
     */
    public static List copyList(List list, Class[] elementClasses, String argumentName, boolean nullAllowed,
        boolean emptyAllowed) {
        if (list == null) {
            if (!nullAllowed) {
                throw new NullPointerException("Argument '" + argumentName + "' must not be null.");
            }
            return new ArrayList();
        }
        if (list.isEmpty() && !emptyAllowed) {
            throw new IllegalArgumentException("Argument '" + argumentName + "' must not be empty.");
        }
        List copy = new ArrayList(list);
        for (Iterator it = copy.iterator(); it.hasNext();) {
            Object entry = it.next();
            if (entry == null) {
                throw new NullPointerException("Argument '" + argumentName + "' must not contain null.");
            }
            boolean typed = false;
            for (int i = 0; i < elementClasses.length && !typed; i++) {
                typed = elementClasses[i].isInstance(entry);
            }
            if (!typed) {
                throw new ClassCastException("Argument '" + argumentName + "' contains an entry of type "
                    + entry.getClass().getName() + ".");
            }
        }
        return copy;
    }

    /**
     * Returns a random Id of <code>length</code> hexadecimal characters.
     */
    public static String randomId(int length) {
        StringBuffer id = new StringBuffer();
        for (int i = 0; i < length; i++) {
            id.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return id.toString();
    }
}
