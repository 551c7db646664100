/*
 * Wraps a parsed RFC 3161 time-stamp token from the IAIK TSP library and exposes its fields
 * through the XAdES time-stamp interface. The token comes either ready-built or as DER bytes,
 * which are parsed and checked against the embedded signing certificate when one is present.
 * Accessors read the token's TSTInfo on each call and return null or -1 when it is absent.
 * validateHashValue digests caller data with the imprint's algorithm and compares the result with
 * the stored hash.
 */
package iaik.xml.crypto.xades.timestamp.impl;

import iaik.asn1.CodingException;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.tsp.Accuracy;
import iaik.tsp.MessageImprint;
import iaik.tsp.TSTInfo;
import iaik.tsp.TimeStampToken;
import iaik.tsp.TspVerificationException;
import iaik.xml.crypto.xades.timestamp.TSPTimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampTokenException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.crypto.OctetStreamData;

public class TSPTimeStampTokenImpl extends TimeStampTokenImpl implements
		TSPTimeStampToken {

	/**
	 * Set once by a constructor, never null, and read by every accessor.
	 */
	protected TimeStampToken token_;

	public TSPTimeStampTokenImpl(TimeStampToken token) {
		if (token == null) {
			throw new NullPointerException("Argument 'token' must not be null");
		}
		this.token_ = token;
	}

	/**
	 * A token without an embedded signing certificate is accepted without any signature check.
	 * Parse and verification failures are both rethrown as TimeStampTokenException.
	 */
	public TSPTimeStampTokenImpl(byte[] token) throws TimeStampTokenException {
		if (token == null) {
			throw new NullPointerException("Argument 'token' must not be null");
		}
		try {
			this.token_ = new TimeStampToken(token);
			// verify against the embedded signing certificate, if present
			X509Certificate cert = this.token_.getSigningCertificate();
			if (cert != null) {
				this.token_.verifyTimeStampToken(cert);
			}
		} catch (CMSParsingException e) {
			throw new TimeStampTokenException("Failed to parse time-stamp token"
					+ ", " + e.getMessage(), e);
		} catch (CodingException e) {
			throw new TimeStampTokenException("Failed to parse time-stamp token"
					+ ", " + e.getMessage(), e);
		} catch (TspVerificationException e) {
			throw new TimeStampTokenException(
					"Signature of time-stamp token is invalid" + ", "
							+ e.getMessage(), e);
		}
	}

	public byte[] getDEREncoded() throws TimeStampTokenException {
		try {
			return token_.getEncoded();
		} catch (CMSException e) {
			throw new TimeStampTokenException(
					"Failed to encode time-stamp token" + " , " + e.getMessage(), e);
		}
	}
	
	public TimeStampToken getTimeStampToken() {
		return token_;
	}
	
	/**
	 * Null means the token has no TSTInfo, while an empty string means TSTInfo is present but
	 * names no TSA, so callers can tell the two cases apart.
	 */
	public String getTSAIdentifier() {
		TSTInfo tstInfo = token_.getTSTInfo();
		if (tstInfo != null) {
			GeneralName tsa = tstInfo.getTsa();
			return (tsa == null) ? "" : tsa.toString();
		}
		return null;
	}

	public X509Certificate getTSACertificate() {
		return token_.getSigningCertificate();
	}
	
	public BigInteger getSerialNumber() {
		TSTInfo tstInfo = token_.getTSTInfo();
		if (tstInfo != null) {
			return tstInfo.getSerialNumber();
		}
		return null;
	}

	public Date getTime() {
		TSTInfo tstInfo = token_.getTSTInfo();
		if (tstInfo != null) {
			return tstInfo.getGenTime();	
		}
		return null;
	}
	
	/**
	 * Accuracy in milliseconds, for example 2 s, 5 ms and 1500 µs gives 2000 + 5 + 1 = 2006.
	 * Microsecond parts below 1000 round down to 0. Returns -1 when TSTInfo or its accuracy is
	 * absent.
	 */
	public long getAccuracy() {
		TSTInfo tstInfo = token_.getTSTInfo();
		if (tstInfo != null) {
			Accuracy accuracy = tstInfo.getAccuracy();
			if (accuracy != null) {
				return accuracy.getSeconds() * 1000 + accuracy.getMillis() + accuracy.getMicros()/1000;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * A failed check returns false instead of throwing. Only a null certificate throws.
	 */
	public boolean validateSignature(X509Certificate cert) throws TimeStampTokenException {
		if (cert == null) {
			throw new NullPointerException("Argument 'cert' must not be null");
		}
		try {
			token_.verifyTimeStampToken(cert);
		} catch (TspVerificationException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false when the token has no TSTInfo or when the digests differ. An unsupported
	 * algorithm or a read error throws instead.
	 */
	public boolean validateHashValue(OctetStreamData data) throws TimeStampTokenException {
		TSTInfo tstInfo = token_.getTSTInfo();
		if (tstInfo != null) {
			MessageImprint mImprint = tstInfo.getMessageImprint();
			AlgorithmID mImprintAlgorithm = mImprint.getHashAlgorithm();

			MessageDigest md;
			try {
				md = mImprintAlgorithm.getMessageDigestInstance();
			} catch (NoSuchAlgorithmException ex) {
				throw new TimeStampTokenException("The hash algorithm '"
						+ mImprintAlgorithm.getName()
						+ " is not supported.", ex);
			}
			DigestInputStream messageDigestStream = new DigestInputStream(
					data.getOctetStream(), md);
			try {
				// read the whole stream to feed the digest
				byte[] data2hash = new byte[4 * 1024];
				// The body is empty because DigestInputStream updates md on each read. The stream
				// must be drained completely before md.digest() covers all of the data.
				while (messageDigestStream.read(data2hash) != -1) {
				}
			} catch (IOException ex) {
				throw new TimeStampTokenException("Failed to"
						+ " calculate digest from given input", ex);
			}
			byte[] calculatedHashValue = md.digest();
			// MessageDigest.isEqual compares both the lengths and the contents of the two byte
			// arrays.
			if (MessageDigest.isEqual(calculatedHashValue, mImprint.getHashedMessage())) {
				return true;
			}
		}
		return false;
	}
	
	public String toString() {
		return token_.toString();
	}

}
