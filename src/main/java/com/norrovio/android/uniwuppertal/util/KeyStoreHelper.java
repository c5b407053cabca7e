/*
 * Stores strings encrypted in the default shared preferences, using a key in the Android keystore
 * that shares its alias with the preference entry. Writing goes from savePasswordInBackground on a
 * plain thread to saveValue, which creates the key on first use and stores the Base64 ciphertext.
 * Reading goes from getPasswordAsync through ReadValueAsyncTask to getValue, and the plaintext is
 * handed to the listener. Below API 23 an RSA key pair is used: the public key encrypts and the
 * private key decrypts. From API 23 an AES key in CBC mode is used, and the IV of each write is
 * stored under a second preference key so that the read can rebuild the cipher.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

/**
 * Helper, um Strings in den Shared Preferences zu speichern, und zwar in
 * verschlüsselter Form.
 *
 * Kann bei API-Level <23 oder >=23 genutzt werden.
 */
public class KeyStoreHelper {
    private static final String TAG = "KeyStoreHelper";
    /**
     * Preference key that holds the Base64 AES IV for the password; it is only written and read on
     * API 23 and above.
     */
    private static final String IV_PARAM_SPEC_PASSWORD = "ivParamSpec";

    /**
     * Receives the decrypted value, or null when nothing is stored or decryption fails.
     */
    public interface OnValueReadListener {
        public void onValueRead(String value);
    }

    /**
     * Speichert das Passwort verschlüsselt in einem Hintergrund-Thread.
     */
    public static void savePasswordInBackground(Context context, String password) {
        // Keeps the application context rather than the passed one, so the thread holds no
        // reference to a shorter-lived context such as an activity.
        final Context appContext = context.getApplicationContext();
        final String passwordFinal = password;

        // The thread is never joined and reports nothing back, so a read started right after this
        // call may still see the previous value.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // "prefPassword" serves as both the preference key and the keystore alias; a null
                // password removes the stored ciphertext instead.
                saveValue(appContext,
                        passwordFinal, "prefPassword", IV_PARAM_SPEC_PASSWORD);
            }
        });
        t.start();
    }

    /**
     * Liest das Passwort asynchron und übergibt es an den Listener.
     */
    public static void getPasswordAsync(Context context, OnValueReadListener listener) {
        // The task holds context and listener only weakly; if either is collected before it
        // finishes, the listener is not called.
        ReadValueAsyncTask task = new ReadValueAsyncTask(context, listener);
        task.execute("prefPassword", IV_PARAM_SPEC_PASSWORD);
    }

    /**
     * @return TRUE wenn ein Passwort gespeichert ist
     */
    public static boolean hasPassword(Context context){
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Checks only that a ciphertext entry exists, not that it can still be decrypted.
        return pref.contains("prefPassword");
    }

    /**
     * Encrypts value with the keystore key named alias and stores the Base64 result under the same
     * alias. Failures are logged, not thrown, and the editor is still applied, so anything put
     * before the failure is written.
     */
    private static void saveValue(Context context, String value, String alias, String ivParamSpecKey) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();

        // Wenn kein Wert übergeben wurde, entferne den gespeicherten Wert
        if (value == null) {
            // Removes only the ciphertext; the IV entry and the keystore key stay in place.
            edit.remove(alias);
            edit.apply();
            return;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore has to be loaded before use; it takes no stream or password, hence
            // the two nulls.
            keyStore.load(null, null);
            boolean hasCertificate = keyStore.containsAlias(alias);
            // Without braces, the whole if/else below is the body of this check, so a key is
            // created only when the alias is missing; if creation fails, hasCertificate stays
            // false and nothing is encrypted.
            if (!hasCertificate)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    hasCertificate = createNewKeyDeprecated(context, keyStore, alias);
                } else {
                    hasCertificate = createNewKey(keyStore, alias);
                }

            if (hasCertificate) {
                Cipher cipher;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Encrypting needs only the public key from the pair's certificate; the
                    // private key stays for getValue.
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                    RSAPublicKey publicKey = (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey();
                    cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                } else {
                    KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);
                    cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, secretKeyEntry.getSecretKey());
                    // The cipher was initialised without an IV, so the provider chose one;
                    // getValue needs the same IV to decrypt, and it goes into the same editor so
                    // both entries land in one apply.
                    IvParameterSpec ivParams = cipher.getParameters().getParameterSpec(IvParameterSpec.class);
                    edit.putString(ivParamSpecKey, Base64.encodeToString(ivParams.getIV(), Base64.DEFAULT));
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(
                        outputStream, cipher);
                // close() runs the final cipher step that emits the last, padded block; without it
                // the stored ciphertext would be cut short. For AES, a 5-byte password becomes one
                // 16-byte block.
                cipherOutputStream.write(value.getBytes("UTF-8"));
                cipherOutputStream.close();

                byte[] valueVals = outputStream.toByteArray();
                edit.putString(alias, Base64.encodeToString(valueVals, Base64.DEFAULT));
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not store value " + alias, e);
        }
        edit.apply();
    }

    /**
     * Returns the decrypted string, or null when no entry exists or any step throws. It needs the
     * key and, on API 23 and above, the IV that saveValue wrote under the same names.
     */
    private static String getValue(Context context, String alias, String ivParamSpecKey) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String encryptedValue = pref.getString(alias, null);
        if (encryptedValue == null)
            return null;

        String value = null;
        CipherInputStream cipherInputStream = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null, null);

            Cipher cipher;
            // The branch must match the one saveValue took, because the entry is cast to a key
            // pair below API 23 and to a secret key from API 23; a mismatch throws and the method
            // returns null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(alias, null);
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            } else {
                // CBC decryption needs the IV used during encryption, so it is read back from
                // preferences and passed in explicitly.
                String iv = pref.getString(ivParamSpecKey, "");
                IvParameterSpec ivParams = new IvParameterSpec(
                        Base64.decode(iv, Base64.DEFAULT));
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)keyStore.getEntry(alias, null);
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKeyEntry.getSecretKey(), ivParams);
            }

            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.decode(encryptedValue, Base64.DEFAULT));
            cipherInputStream = new CipherInputStream(inputStream, cipher);
            // The stream decrypts as it is read and strips the padding at the end; 16 bytes of
            // ciphertext for "hello" yield 5 bytes before read() returns -1.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            // value is set only when the whole read succeeded; any earlier exception leaves it
            // null.
            value = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Could not read value " + alias, e);
        }

        // Closed outside the try, so the stream is released both after success and after a
        // failure.
        if (cipherInputStream != null) {
            try {
                cipherInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not close cipherInputStream", e);
            }
        }

        return value;
    }

    /**
     * Erzeugt für API-Level < 23 ein RSA-Schlüsselpaar im Keystore, falls noch keines existiert.
     * @return TRUE wenn der Schlüssel vorhanden ist oder erzeugt wurde
     */
    private static boolean createNewKeyDeprecated(Context context, KeyStore keyStore, String alias)  {
        try {
            if (!keyStore.containsAlias(alias)) {
                // Create new key if needed
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The self-signed certificate for the pair is valid from now until ten years
                // later.
                end.add(Calendar.YEAR, 10);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);

                // Generating stores the pair in the keystore under alias as a side effect; the
                // returned pair is not needed.
                generator.generateKeyPair();
            }
            // True both when the key already existed and when it was just created; false only when
            // an exception was thrown.
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * API 23 counterpart of createNewKeyDeprecated with the same contract: true if an AES key
     * exists under alias afterwards, false on any exception.
     */
    private static boolean createNewKey(KeyStore keyStore, String alias) {
        try {
            if (!keyStore.containsAlias(alias)) {
                // Create new key if needed
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // start and end feed only the certificate validity fields of the builder.
                end.add(Calendar.YEAR, 10);

                KeyGenerator keyGen = KeyGenerator.getInstance("AES", "AndroidKeyStore");

                // The key is limited to CBC with PKCS7 padding, matching "AES/CBC/PKCS7Padding" in
                // saveValue and getValue; changing one side alone makes cipher init fail.
                // Randomized encryption stays at its default, so callers cannot supply an IV when
                // encrypting, which is why saveValue reads back the IV the cipher chose.
                keyGen.init(
                        new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setCertificateSubject(new X500Principal("CN=Name, O=Android Authority"))
                                .setCertificateSerialNumber(BigInteger.ONE)
                                .setCertificateNotBefore(start.getTime())
                                .setCertificateNotAfter(end.getTime())
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setUserAuthenticationRequired(false)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());
                keyGen.generateKey();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Liest Werte asynchron aus dem Keystore.
     */
    private static class ReadValueAsyncTask extends AsyncTask<String, Void, String>{
        /**
         * Weak references keep a pending task from holding the context or listener alive.
         */
        private WeakReference<Context> mWeakContext;
        private WeakReference<OnValueReadListener> mWeakListener;

        ReadValueAsyncTask(Context context, OnValueReadListener listener){
            mWeakContext = new WeakReference<>(context);
            mWeakListener = new WeakReference<>(listener);
        }

        @Override
        protected String doInBackground(String... params) {
            // params are the alias and then the IV key, as getPasswordAsync passes them; fewer
            // than two, or a collected context, give null.
            if(mWeakContext.get() != null && params != null && params.length >= 2)
                return getValue(mWeakContext.get(), params[0], params[1]);
            else
                return null;
        }

        @Override
        protected void onPostExecute(String value) {
            // Runs on the main thread; if the listener or context has been collected, the caller
            // gets no callback at all.
            if(mWeakListener.get() != null && mWeakContext.get() != null)
                mWeakListener.get().onValueRead(value);
        }
    }
}
