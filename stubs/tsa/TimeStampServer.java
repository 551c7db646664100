// Stand-in for an RFC 3161 time-stamp authority: TSP over TCP (plain or TLS) on loopback, tokens by BouncyCastle.
package tsa;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.*;

/** A time-stamp authority answering TSP-over-TCP requests (RFC 3161 section 3.3) on one port. */
public class TimeStampServer implements AutoCloseable {
    private final KeyPair keys_;
    private final X509Certificate cert_, tlsCert_;
    private final ServerSocket server_;
    private long serial_;

    /** Starts the server on host:port (port 0: any free port), with TLS if tls is set. */
    public TimeStampServer(String host, int port, boolean tls) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(256);
        keys_ = kpg.generateKeyPair();
        cert_ = makeCert("CN=Test TSA", new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        // The TLS certificate is self-signed and shares the EC key of the signing certificate, so
        // a client has to trust it explicitly.
        tlsCert_ = makeCert("CN=localhost", new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        InetAddress addr = InetAddress.getByName(host);
        if (tls) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setKeyEntry("tls", keys_.getPrivate(), new char[0], new X509Certificate[] {tlsCert_});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, new char[0]);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            server_ = ctx.getServerSocketFactory().createServerSocket(port, 50, addr);
        } else {
            server_ = new ServerSocket(port, 50, addr);
        }
        Thread t = new Thread(this::serve, "tsa");
        t.setDaemon(true);
        t.start();
    }

    private X509Certificate makeCert(String dn, ExtendedKeyUsage eku) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(now),
            new Date(now - 3600000), new Date(now + 86400000L * 365), new X500Name(dn), keys_.getPublic());
        b.addExtension(Extension.extendedKeyUsage, true, eku);
        return new JcaX509CertificateConverter().getCertificate(
            b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys_.getPrivate())));
    }

    private void serve() {
        while (!server_.isClosed()) {
            // Connections are accepted and answered one at a time on the single daemon thread,
            // with one request and one reply per connection.
            try (Socket s = server_.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] msg = new byte[in.readInt() - 1];
                int flag = in.readByte();
                in.readFully(msg);
                byte[] answer;
                int type = 5;
                try {
                    answer = respond(flag, msg);
                } catch (Exception e) {
                    type = 6;
                    answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                }
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(answer.length + 1);
                out.writeByte(type);
                out.write(answer);
                out.flush();
            } catch (Exception e) {
                // a broken connection ends only that exchange
            }
        }
    }

    private byte[] respond(int flag, byte[] msg) throws Exception {
        // Only message flag 0, a plain time-stamp request, is handled; polling and every other
        // flag raise an error, which serve() returns as an error-type message.
        if (flag != 0) throw new IllegalArgumentException("Unsupported message type " + flag);
        TimeStampTokenGenerator gen = new TimeStampTokenGenerator(
            new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withECDSA", keys_.getPrivate(), cert_),
            new JcaDigestCalculatorProviderBuilder().build().get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
            new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4.1"));
        gen.addCertificates(new JcaCertStore(List.of(cert_)));
        gen.setAccuracySeconds(1);
        gen.setResolution(TimeStampTokenGenerator.R_MILLISECONDS);
        gen.setTSA(new GeneralName(new X500Name(cert_.getSubjectX500Principal().getName())));
        TimeStampResponseGenerator rg = new TimeStampResponseGenerator(gen, TSPAlgorithms.ALLOWED);
        // Serial numbers restart at 1 for each server instance.
        return rg.generate(new TimeStampRequest(msg), BigInteger.valueOf(++serial_), new Date()).getEncoded();
    }

    public int getPort() { return server_.getLocalPort(); }

    /** Returns the certificate the tokens are signed under. */
    public X509Certificate getCertificate() { return cert_; }

    /** Returns the certificate of the TLS server. */
    public X509Certificate getTlsCertificate() { return tlsCert_; }

    public void close() throws Exception { server_.close(); }

    /** Runs the server alone: host port [tls]. */
    public static void main(String[] args) throws Exception {
        TimeStampServer s = new TimeStampServer(args[0], Integer.parseInt(args[1]), args.length > 2 && "tls".equals(args[2]));
        System.out.println("TSA listening on " + args[0] + ":" + s.getPort() + (args.length > 2 ? " (TLS)" : ""));
        Thread.currentThread().join();
    }
}
