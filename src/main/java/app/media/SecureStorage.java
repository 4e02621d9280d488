/*
 * Keeps strings in the default SharedPreferences, encrypted with an RSA key pair held in
 * AndroidKeyStore under one alias. storeEncrypted encrypts with the public key and stores Base64
 * text under the user key. decrypt takes that same preference key, reads the stored text and
 * decrypts it with the private key. getPrivateKeyEntry looks up the entry and generates the pair
 * on first use. Failures are logged and come back as null rather than as exceptions.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public final class SecureStorage {
    public static void generateKey(Context context) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // Calendar field 1 is YEAR, so the key's certificate is valid from now for 25 years.
        end.add(1, 25);
        KeyPairGeneratorSpec spec = (new KeyPairGeneratorSpec.Builder(context)).setAlias("MY_APP").setSubject(new X500Principal("CN=MY_APP")).setSerialNumber(BigInteger.valueOf(1337L)).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
        // Generating with this provider stores the pair in the device keystore under the spec's
        // alias.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(spec);
        // The toString result is discarded; generateKeyPair's side effect of storing the pair is
        // what matters.
        generator.generateKeyPair().getPublic().toString();
    }

    public static String encrypt(Context context, String userPassword) {
        try {
            KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry(context);
            if (entry != null) {
                PublicKey publicKey = entry.getCertificate().getPublicKey();
                // PKCS#1 padding limits the input to one block, the modulus length in bytes minus
                // 11.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherStream = new CipherOutputStream(outputStream, cipher);
                cipherStream.write(userPassword.getBytes("UTF-8"));
                // RSA output comes from the final step that close performs, so the bytes are read
                // only after it.
                cipherStream.close();
                byte[] encrypted = outputStream.toByteArray();
                // Base64.DEFAULT inserts line breaks; decrypt decodes with the
                // same flag.
                return Base64.encodeToString(encrypted, Base64.DEFAULT);
            }
            // No usable key entry gives null, the same as a failure.
            return null;
        } catch (Exception e) {
            Log.e("v", Log.getStackTraceString(e));
            return null;
        }
    }

    public static String decrypt(Context context, String dataToDecrypt) {
        // The argument is the preference key (the user passed to storeEncrypted), not ciphertext;
        // a missing key reads as empty and returns null.
        String password =  PreferenceManager.getDefaultSharedPreferences(context).getString(dataToDecrypt, "") ;
        if (!TextUtils.isEmpty(password)) {
            try {
                KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry(context);
                if (entry != null) {
                    PrivateKey privateKey = entry.getPrivateKey();
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);
                    byte[] data = Base64.decode(password, Base64.DEFAULT);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                    CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                    ArrayList values = new ArrayList();

                    while(true) {
                        // Reads one byte at a time until -1, boxing each byte into the list, then
                        // copies them back into an array.
                        int nextByte = cipherInputStream.read();
                        if (nextByte == -1) {
                            byte[] bytes1 = new byte[values.size()];

                            for(int i = 0; i < bytes1.length; ++i) {
                                bytes1[i] = ((Byte)values.get(i)).byteValue();
                            }

                            // UTF-8 mirrors the encoding encrypt used.
                            String roundTrippedString = new String(bytes1, 0, bytes1.length, "UTF-8");
                            return roundTrippedString;
                        }

                        values.add((byte)nextByte);
                    }
                }
            } catch (Exception e) {
                Log.e("v", Log.getStackTraceString(e));
                return null;
            }
        }

        return null;
    }

    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded, with a null parameter, before any lookup.
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry("MY_APP", null);
        KeyStore.PrivateKeyEntry privateKeyEntry;
        if (entry == null) {
            Log.w("v", "No key found under alias: " + "MY_APP");
            Log.w("v", "Generating new key...");
            try {
                generateKey(context);
                // Loaded again so the entry just generated can be read.
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                entry = keyStore.getEntry("MY_APP", null);
                if (entry == null) {
                    Log.w("v", "Generating new key failed...");
                    return null;
                }
            } catch (NoSuchProviderException e) {
                Log.w("v", "Generating new key failed...");
                e.printStackTrace();
                return null;
            } catch (InvalidAlgorithmParameterException e) {
                Log.w("v", "Generating new key failed...");
                e.printStackTrace();
                return null;
            }
        }

        // An entry of another kind under the alias gives null.
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            Log.w("v", "Not an instance of a PrivateKeyEntry");
            Log.w("v", "Exiting signData()...");
            return null;
        } else {
            privateKeyEntry = (KeyStore.PrivateKeyEntry)entry;
            return privateKeyEntry;
        }
    }

    /**
     * If encrypt returns null, putString with null removes the key instead of storing a value;
     * apply updates memory at once and writes to disk in the background.
     */
    public static void storeEncrypted(Context context, String user, String password) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String encryptedPassword = encrypt(context, password);
            prefs.edit()
                    .putString(user, encryptedPassword)
                    .apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
