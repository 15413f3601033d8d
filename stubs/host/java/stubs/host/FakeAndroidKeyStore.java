// Stand-in for the device's Android Keystore: a JCA provider for JVM runs (tests, start), from ../shared/build-recipe.
package stubs.host;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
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
 * Test-only JCA provider named "AndroidKeyStore" (Robolectric has none): an in-memory
 * KeyStore plus an AES KeyGenerator that accepts KeyGenParameterSpec. Enough for
 * androidx.security.crypto MasterKeys + EncryptedFile (tink's AndroidKeystoreKmsClient).
 */
public final class FakeAndroidKeyStore {
    /**
     * Keys live only in memory and are shared by every store instance; they are lost when the JVM
     * exits, whereas the device keystore keeps them.
     */
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private FakeAndroidKeyStore() {}

    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new FakeProvider());
        }
    }

    public static final class FakeProvider extends Provider {
        public FakeProvider() {
            super("AndroidKeyStore", "1.0", "fake AndroidKeyStore for JVM tests");
            put("KeyStore.AndroidKeyStore", FakeKeyStore.class.getName());
            put("KeyGenerator.AES", FakeAesKeyGenerator.class.getName());
        }
    }

    public static final class FakeAesKeyGenerator extends KeyGeneratorSpi {
        private final KeyGenerator delegate;
        private String alias;

        public FakeAesKeyGenerator() throws Exception { delegate = KeyGenerator.getInstance("AES"); }

        @Override protected void engineInit(SecureRandom random) { delegate.init(256, random); }
        @Override protected void engineInit(int keysize, SecureRandom random) { delegate.init(keysize, random); }
        /**
         * Only the alias and key size are read from the spec; purposes, block modes and padding
         * are ignored, so nothing limits how the key is used, unlike the Android Keystore.
         */
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            delegate.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256, random);
        }
        @Override protected SecretKey engineGenerateKey() {
            // This is an ordinary extractable key, while Android Keystore keys never expose their
            // material.
            SecretKey key = delegate.generateKey();
            if (alias != null) KEYS.put(alias, key);
            return key;
        }
    }

    public static final class FakeKeyStore extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Every alias gets the current time, even one that is absent; the Android Keystore gives
         * the stored date, or null for an unknown alias.
         */
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) {}
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }
}
