/*
 * Adds a JCA provider named "AndroidKeyStore" with two services: a KeyStore and an AES
 * KeyGenerator. Both work on one static map from alias to key. Generator accepts only a
 * KeyGenParameterSpec and takes the alias from it, then generateKey makes an AES key through
 * SunJCE and files it under that alias. Store answers lookups, listing and deletion from the same
 * map, and rejects every other kind of write. install() empties the map and puts a fresh provider
 * in place, so keys last until the next install.
 */
package com.norrovio.android.uniwuppertal.testing;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The device's key store ("AndroidKeyStore"), which Robolectric does not have: AES keys made by
 * KeyGenerator with a KeyGenParameterSpec and kept under their alias in memory, for as long as the
 * device (the test) lasts. {@link #install()} gives the device an empty one.
 */
public final class DeviceKeyStore extends Provider {

    /**
     * Serves both as the provider's name and as the KeyStore type that callers request.
     */
    private static final String NAME = "AndroidKeyStore";
    /**
     * Static, so every Store and Generator instance, and each provider made by install(), sees the
     * same keys.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private DeviceKeyStore() {
        super(NAME, "1.0", "the device's key store for Robolectric");
        // newInstance is overridden to construct Store directly rather than through the class name
        // given to the Service.
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        // Reached through KeyGenerator.getInstance("AES", "AndroidKeyStore").
        putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator();
            }
        });
    }

    /**
     * Clears the keys first, so each install starts empty. Security.addProvider does nothing when
     * a provider with the same name is already installed, so the old one is removed first.
     */
    public static void install() {
        KEYS.clear();
        Security.removeProvider(NAME);
        Security.addProvider(new DeviceKeyStore());
    }

    private static final class Generator extends KeyGeneratorSpi {
        /**
         * The alias taken from the spec passed to engineInit; generated keys are stored under it.
         */
        private String mAlias;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Any other parameter spec, including null, is refused.
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is needed");
            }
            mAlias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Initialising without a spec gives no alias, so it fails at once.
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // A real AES key of SunJCE's default size. put replaces any earlier key for the
                // same alias.
                SecretKey key = KeyGenerator.getInstance("AES", "SunJCE").generateKey();
                KEYS.put(mAlias, key);
                return key;
            } catch (java.security.GeneralSecurityException e) {
                // Wraps a checked failure, for example a missing algorithm, because
                // engineGenerateKey cannot throw it.
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Store extends KeyStoreSpi {

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            // The protection parameter is ignored; an unknown alias gives null.
            SecretKey key = KEYS.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; returns null for an unknown alias.
            return KEYS.get(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every alias held is a secret-key entry, since no certificates are ever stored.
            return KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates the live key set of the concurrent map.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // No certificates are kept, so there is never a chain.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation time is recorded for any key.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Keys only enter the map through Generator; every direct write throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // The keys live in memory only and cannot be written to a stream.
            throw new UnsupportedOperationException();
        }
    }
}
