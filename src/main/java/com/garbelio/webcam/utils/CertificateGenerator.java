/*
 * Creates a self-signed RSA certificate for HTTPS and writes it to disk. CertTask runs generate in
 * the background, and on success it stores the two file paths in Prefs and clears the
 * forced-regeneration flag. After the base completion handling it runs onDone. generate makes a
 * fresh 2048-bit key pair and a certificate whose subject and issuer are both CN=localhost. It
 * then writes the key file as PEM and the certificate file as raw DER.
 */
package com.garbelio.webcam.utils;

import android.content.Context;
import android.util.Log;

import com.garbelio.webcam.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import options.ContextAsyncTask;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.bc.BcX509v3CertificateBuilder;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

public final class CertificateGenerator
{
    /**
     * Callers set onDone, certFile, keyFile and force before running the task. onPostExecute calls
     * onDone without a check, so a null onDone throws NullPointerException there.
     */
    public final static class CertTask extends ContextAsyncTask<Void, String, Boolean>
    {
        
        @Override
        public final void onPostExecute()
        {
            super.onPostExecute();
            
            onDone.run();
        }
        
        public Runnable onDone;
        public File certFile;
        public File keyFile;
        public boolean force;
        
        public CertTask(Context context)
        {
            super(context, R.string.generating_https_cert);
        }
        
        @Override
        public final Boolean doInBackground(Void... arg0)
        {
            boolean success = false;
            
            try
            {
                // generate catches its own checked exceptions and returns false, so only unchecked
                // exceptions reach the catch below.
                success = CertificateGenerator.generate(certFile, keyFile, force);
                
                // On failure the stored paths and HttpsForceRegen keep their previous values.
                if (success)
                {
                    Prefs.putString(Prefs.PrefKey.HttpsPrivateKey, keyFile.getAbsolutePath());
                    Prefs.putString(Prefs.PrefKey.HttpsPublicCert, certFile.getAbsolutePath());
                    
                    Prefs.putBool(Prefs.BoolKey.HttpsForceRegen, false);
                }
                
                return success;
            }
            catch (RuntimeException e)
            {
                Log.e("CertGen", "Cannot create HTTPS cert", e);
                
                publishProgress("Could not create HTTPS certificate");
                
                closeDelayMs = 3000;
                
                // success keeps whatever generate returned, so an exception thrown while saving
                // the prefs after a successful generate still returns true.
                return success;
            }
        }
    }
    
    /**
     * Does nothing and returns false when both files exist and overwrite is off. Otherwise returns
     * whether both files were written; a checked exception is printed and gives false.
     */
    public static boolean generate(File certFile, File keyFile, boolean overwrite)
    {
        boolean ok = false;
        
        // Both files are regenerated when either one is missing. For example, an existing
        // certificate with a missing key file still gets replaced by a new pair.
        if (!certFile.exists() || !keyFile.exists() || overwrite)
        {
            try
            {
                X500Name certGen = new X500Name("CN=localhost");
                
                SecureRandom random = new SecureRandom();
                
                // Validity starts one day (86,400,000 ms) before now and ends 86,400,000 × 2555 =
                // 220,752,000,000 ms after now, which is seven 365-day years.
                Date notBefore = new Date(System.currentTimeMillis() - 86400000L);
                Date notAfter = new Date(System.currentTimeMillis() + (86400000L * 2555L));
                
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                keyGen.initialize(2048, random);
                KeyPair keyPair = keyGen.generateKeyPair();
                RSAPublicKey pk = (RSAPublicKey) keyPair.getPublic();
                
                // Issuer and subject are the same name, and the certificate is signed with the
                // pair's own private key, so it is self-signed. The serial number is the current
                // time in milliseconds.
                BcX509v3CertificateBuilder builder = new BcX509v3CertificateBuilder(certGen, new BigInteger(Long.toString(System.currentTimeMillis())),
                        notBefore, notAfter, certGen,
                        new RSAKeyParameters(false, pk.getModulus(), pk.getPublicExponent()));
                
                JcaContentSignerBuilder signer = new JcaContentSignerBuilder("SHA256withRSA");
                X509CertificateHolder bundle = builder.build(signer.build(keyPair.getPrivate()));
                
                // The old files are deleted before anything is written, so an IOException during
                // the writes below leaves neither the previous pair nor a complete new one.
                certFile.delete();
                keyFile.delete();
                
                // The key file gets two PEM blocks: the private key first, then the certificate.
                // The certificate file gets only the DER encoding written next.
                PemWriter certWriter = new PemWriter(new FileWriter(keyFile));
                certWriter.writeObject(new PemObject("RSA PRIVATE KEY", keyPair.getPrivate().getEncoded()));
                certWriter.writeObject(new PemObject("CERTIFICATE", bundle.getEncoded()));
                certWriter.close();
                
                FileOutputStream certOut = new FileOutputStream(certFile);
                certOut.write(bundle.getEncoded());
                certOut.close();
                
                ok = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            catch (OperatorCreationException e)
            {
                e.printStackTrace();
            }
        }
        
        return ok;
    }
}
