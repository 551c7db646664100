// Stand-in for IAIK-JCE iaik.utils.Util: Base64 and stream reading by the JDK, chain ordering by issuer/subject names.
package iaik.utils;

import iaik.x509.X509Certificate;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class Util {
    public static byte[] Base64Encode(byte[] data) { return Base64.getEncoder().encode(data); }

    public static byte[] readStream(InputStream in) throws IOException { return in.readAllBytes(); }

    /** Orders the certificates into a chain from endEntity up to the last issuer found among them. */
    public static X509Certificate[] createCertificateChain(X509Certificate endEntity, X509Certificate[] certificates) {
        List<X509Certificate> chain = new ArrayList<>(List.of(endEntity));
        for (X509Certificate c = endEntity; c != null && !c.getIssuerX500Principal().equals(c.getSubjectX500Principal()); ) {
            X509Certificate next = null;
            for (X509Certificate n : certificates) {
                if (n.getSubjectX500Principal().equals(c.getIssuerX500Principal()) && !chain.contains(n)) next = n;
            }
            if (next != null) chain.add(next);
            c = next;
        }
        return chain.toArray(new X509Certificate[0]);
    }
}
