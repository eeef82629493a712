/*
 * Builds and signs an X.509 version 3 certificate for an RSA public key. The constructor fills a
 * shared TBS generator with serial number, issuer, validity dates, subject and public key info.
 * generate then takes the signature algorithm from the signer and copies any extensions in
 * insertion order. It assembles the to-be-signed DER sequence, signs it, and wraps the TBS,
 * algorithm and signature bits into a Certificate holder. Extensions must be placed in the table
 * before generate is called.
 */
package cert;

import androidx.navigation.s_2;

import asn1.Asn1Integer;
import asn1.Asn1Sequence;
import asn1.DerBitString;
import asn1.DerNull;
import asn1.DerSequence;
import asn1.DerTaggedObject;

import certutil.CertificateHolder;
import certutil.CertificateUtils;

import collect.ExtensionTable;

import encoding.EncodableVector;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import keys.RsaKeyParameters;

import operator.ContentSigner;

import pkcs.PkcsObjectIdentifiers;
import pkcs.RsaPublicKey;

import x500.DistinguishedName;

import x509.AlgorithmIdentifier;
import x509.Certificate;
import x509.Extension;
import x509.Extensions;
import x509.SubjectPublicKeyInfo;
import x509.TbsCertificate;
import x509.Time;
import x509.V3TbsCertificateGenerator;

public final class CertificateBuilder
{
	/**
	 * Entries are keyed in table and listed in order; generate walks order and looks each key up
	 * in table.
	 */
	public ExtensionTable extensions;
	/**
	 * Holds every TBS field; generate also writes signature, extensions and
	 * altNamePresentAndCritical onto it.
	 */
	public V3TbsCertificateGenerator tbsGenerator;

	public CertificateBuilder(final DistinguishedName issuerDN, final BigInteger serial, final Date fromavaliddate, final Date toavaliddate, final DistinguishedName subjectDN, final s_2 keypair)
	{
		super();
		// Any key object that is not RsaKeyParameters throws ClassCastException here.
		final RsaKeyParameters keys = (RsaKeyParameters)keypair;
		// Public key info uses the rsaEncryption OID with NULL parameters, plus the key's modulus
		// and exponent.
		final SubjectPublicKeyInfo basicstruct = new SubjectPublicKeyInfo(new AlgorithmIdentifier(PkcsObjectIdentifiers.RSA_ENCRYPTION, DerNull.INSTANCE), new RsaPublicKey(keys.modulus, keys.exponent));
		final Time issuedby = new Time(fromavaliddate);
		final Time chkvalidto = new Time(toavaliddate);
		this.tbsGenerator = new V3TbsCertificateGenerator();
		this.tbsGenerator.serialNumber = new Asn1Integer(serial);
		this.tbsGenerator.issuer = issuerDN;
		this.tbsGenerator.startDate = issuedby;
		this.tbsGenerator.endDate = chkvalidto;
		this.tbsGenerator.subject = subjectDN;
		this.tbsGenerator.subjectPublicKeyInfo = basicstruct;
		this.extensions = new ExtensionTable(3);
	}

	public CertificateHolder generate(final ContentSigner keys)
	{
		// The inner signature field and the outer certificate algorithm both come from the same
		// signer, so the two always match.
		this.tbsGenerator.signature = keys.getAlgorithmIdentifier();
		// With no entries, the extensions field is left unset and no [3] element is written.
		if(!((Vector)this.extensions.order).isEmpty())
		{
			V3TbsCertificateGenerator mysseq = this.tbsGenerator;
			ExtensionTable mlist = this.extensions;
			Extension[] xxx = new Extension[((Vector)mlist.order).size()];
			int ii = 0;
			// Copies in insertion order; a key listed in order but absent from table yields a null
			// element.
			while(ii != ((Vector)mlist.order).size())
			{
				xxx[ii] = (Extension)((Hashtable)mlist.table).get(((Vector)mlist.order).elementAt(ii));
				++ii;
			}
			mysseq.extensions = new Extensions(xxx);
			// A critical subject alternative name lets the certificate omit the subject name.
			Extension altName = (Extension)mysseq.extensions.extensionMap.get(Extension.SUBJECT_ALT_NAME);
			if(altName != null && altName.critical)
			{
				this.tbsGenerator.altNamePresentAndCritical = true;
			}
		}
		V3TbsCertificateGenerator sss = this.tbsGenerator;
		// Version is not checked here, since the generator supplies it.
		if(sss.serialNumber == null || sss.signature == null || sss.issuer == null || sss.startDate == null || sss.endDate == null)
			throw new IllegalStateException("not all mandatory fields set in V3 TBScertificate generator");
		// A null subject is accepted only with a critical subject alternative name; it is then
		// encoded as an empty sequence.
		if(sss.subject != null || sss.altNamePresentAndCritical)
		{
			if(sss.subjectPublicKeyInfo != null)
			{
				// Field order follows TBSCertificate: version, serial, signature, issuer,
				// validity, subject, key info, then optional extensions.
				EncodableVector fields = new EncodableVector(6);
				fields.add(sss.version);
				fields.add(sss.serialNumber);
				fields.add(sss.signature);
				fields.add(sss.issuer);
				EncodableVector sssseq = new EncodableVector(6);
				sssseq.add(sss.startDate);
				sssseq.add(sss.endDate);
				// Validity is a nested sequence of notBefore then notAfter.
				fields.add(new DerSequence(sssseq, 0));
				fields.add(sss.subject != null ? sss.subject : new DerSequence(0));
				fields.add(sss.subjectPublicKeyInfo);
				Extensions tbsExtensions = sss.extensions;
				if(tbsExtensions != null)
					fields.add(new DerTaggedObject(true, 3, tbsExtensions));
				TbsCertificate tbsCertificate = TbsCertificate.getInstance(new DerSequence(fields, 0));
				List defaultList = CertificateUtils.DEFAULT_LIST;
				try
				{
					AlgorithmIdentifier signatureAlgorithm = keys.getAlgorithmIdentifier();
					// The signature covers the DER encoding of the TBS structure just built.
					byte[] signature = CertificateUtils.generateSignature(keys, tbsCertificate);
					EncodableVector xxxy = new EncodableVector(6);
					xxxy.add(tbsCertificate);
					xxxy.add(signatureAlgorithm);
					xxxy.add(new DerBitString(signature));
					DerSequence certificateSequence = new DerSequence(xxxy, 0);
					Certificate certificate;
					// Otherwise the plain sequence is re-read and wrapped as a Certificate.
					if((Object)certificateSequence instanceof Certificate)
					{
						certificate = (Certificate)(Object)certificateSequence;
					}
					else
					{
						certificate = new Certificate(Asn1Sequence.getInstance(certificateSequence));
					}
					return new CertificateHolder(certificate);
				} catch(IOException e)
				{
					// Only the message is kept; the IOException itself is not attached.
					throw new IllegalStateException("cannot produce certificate signature");
				}
			}
			// Reached when subject public key info is missing.
			throw new IllegalStateException("not all mandatory fields set in V3 TBScertificate generator");
		}
		// Reached when there is neither a subject nor a critical subject alternative name.
		throw new IllegalStateException("not all mandatory fields set in V3 TBScertificate generator");
	}
}
