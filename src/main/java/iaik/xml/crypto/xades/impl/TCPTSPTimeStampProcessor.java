package iaik.xml.crypto.xades.impl;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.tsp.MessageImprint;
import iaik.tsp.TimeStampReq;
import iaik.tsp.TimeStampResp;
import iaik.tsp.transport.tcpip.TspTcpIpClient;
import iaik.tsp.transport.tcpip.TspTcpIpFormatException;
import iaik.tsp.transport.tcpip.TspTcpIpResponse;
import iaik.xml.crypto.xades.timestamp.TimeStampException;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import iaik.xml.crypto.xades.timestamp.impl.TSPTimeStampTokenImpl;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.OctetStreamData;

/**
 * A time-stamp processor that requests RFC 3161 time-stamps with the TCP-based
 * protocol (RFC 3161, section 3.3) from a time-stamp authority.
 */
public class TCPTSPTimeStampProcessor implements TimeStampProcessor {

    /** The SHA-256 object identifier. */
    private static final String SHA256_OID = "2.16.840.1.101.3.4.2.1";

    /** The connect and read timeout in milliseconds. */
    private static final int TIMEOUT = 30000;

    /** The hostname of the time-stamp authority. */
    protected String host_;

    /** The port of the time-stamp authority. */
    protected int port_;

    /**
     * Create a new instance.
     *
     * @param host The hostname of the time-stamp authority.
     * @param port The port of the time-stamp authority.
     */
    public TCPTSPTimeStampProcessor(String host, int port) {
        this.host_ = host;
        this.port_ = port;
    }

    /**
     * Calculates the SHA-256 message imprint of the given input.
     *
     * @param input The data to be time-stamped.
     * @return The message imprint.
     * @throws TimeStampException Error reading or hashing the input.
     */
    protected MessageImprint calculateMessageImprint(OctetStreamData input)
        throws TimeStampException {
        try {
            // The digest is looked up by its OID string, which works only if an installed provider
            // registers that OID as an alias. If none does, the NoSuchAlgorithmException becomes a
            // TimeStampException below.
            MessageDigest md = MessageDigest.getInstance(SHA256_OID);
            InputStream in = input.getOctetStream();
            // Hashing in 4 KiB chunks keeps memory use fixed for input of any size. The stream is
            // read to its end but not closed here.
            byte[] buffer = new byte[4 * 1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                md.update(buffer, 0, n);
            }
            // The imprint's AlgorithmID uses the same OID as the digest, so the declared algorithm
            // always matches the hash the TSA receives.
            return new MessageImprint(new AlgorithmID(new ObjectID(SHA256_OID)), md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new TimeStampException("Failed to calculate message imprint, " + e.getMessage(), e);
        } catch (IOException e) {
            throw new TimeStampException("Failed to calculate message imprint, " + e.getMessage(), e);
        }
    }

    /**
     * Creates a time-stamp request that asks for the TSA certificate.
     *
     * @param messageImprint The message imprint to be time-stamped.
     * @return The time-stamp request.
     * @throws TimeStampException Error creating the request.
     */
    protected TimeStampReq createTimeStampReq(MessageImprint messageImprint)
        throws TimeStampException {
        TimeStampReq request = new TimeStampReq(messageImprint);
        // Asks the TSA to put its certificate in the token, so the token can be verified without
        // getting that certificate elsewhere.
        request.setCertReq(true);
        return request;
    }

    public TimeStampToken timeStamp(OctetStreamData input)
        throws TimeStampException {
        // A null input fails with a NullPointerException before any hashing or network traffic,
        // not with a TimeStampException.
        if (input == null) {
            throw new NullPointerException("Argument 'data' must not be null.");
        }

        TimeStampReq timeStampRequest = this.createTimeStampReq(this.calculateMessageImprint(input));

        TspTcpIpResponse response;
        try {
            // Each call opens a new connection; the 30 s timeout applies to both connect and read.
            response = new TspTcpIpClient(host_, port_, TIMEOUT).sendRequest(timeStampRequest);
        } catch (final IOException ioe) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    ioe.getMessage());
        } catch (final CodingException ce) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    ce.getMessage());
        } catch (final TspTcpIpFormatException e) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    e.getMessage());
        }
        // A transport-level error response carries no TimeStampResp, so it is rejected before one
        // is read.
        if (response.isErrorResponse()) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    response.getErrorMsg());
        }

        TimeStampResp timeStampResponse = response.getTimeStampResp();
        iaik.tsp.TimeStampToken xTimeStampToken = timeStampResponse.getTimeStampToken();
        // The token is null when the TSA refused the request; the PKI failure info is then the
        // only detail passed on.
        if (xTimeStampToken == null) {
            throw new TimeStampException("Failed to receive time-stamp, " +
                    timeStampResponse.getPKIStatusInfo().getPKIFailureInfo().getFailureInfo());
        }
        return new TSPTimeStampTokenImpl(xTimeStampToken);
    }
}
