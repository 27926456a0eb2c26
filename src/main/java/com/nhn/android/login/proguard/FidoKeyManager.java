/*
 * Manages one EC signing key pair in the Android keystore, whose alias comes from a random hash
 * value stored through AccountUtil. generateKey saves a new hash, raises the FidoKeyCounter, and
 * creates the key under the resulting alias. Later lookup, signing and deletion all build the
 * alias again from the stored hash, so they always address the key of the most recently saved
 * hash. Each signature also raises a separate signing count, which getNextVersion reads.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.logger.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

public class FidoKeyManager {
   
    public static void generateKey( Context context ) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyStoreException, IOException, CertificateException, FidoKeyException {
        // Key creation requires an account for the effective id; without one, FidoKeyException is
        // thrown before any hash or counter is changed.
        if ( !AccountUtil.hasAccount(NLoginManager.getEffectiveId()) ) {
            throw new FidoKeyException("generating key failed");
        }
       
        String keyId = createKeyId(context);
        // An empty alias means getFidoHashValue returned nothing after the save. This path throws
        // an unchecked exception, not FidoKeyException.
        if ( TextUtils.isEmpty(keyId) ) { 
            throw new RuntimeException("setting fido-hash-value failed");
        }
       
        KeyPairGenerator generator = KeyPairGenerator.getInstance( KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore" );
       
        // The key signs and verifies with SHA-256 on the P-256 curve, and because user
        // authentication is required, the keystore refuses to use the private key until the user
        // has authenticated.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder( keyId,
                KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY )
                .setDigests( KeyProperties.DIGEST_SHA256 )
                .setAlgorithmParameterSpec( new ECGenParameterSpec( "secp256r1" ) )
                .setUserAuthenticationRequired( true )
                .build();

        generator.initialize( spec );
        // The pair is stored in the keystore under keyId. The returned object is not kept, because
        // later calls look the key up by its alias.
        generator.generateKeyPair();
    }
   
   

    /**
     * True only when an alias exists and both halves of the key load from the keystore.
     */
    public static boolean hasKeyPair() {
        String keyAlias = getKeyAlias();
        if ( TextUtils.isEmpty( keyAlias ) ) {
            return false;
        }
        return getPublicKey() != null && getPrivateKey() != null;
    }
   
    /**
     * The caller passes a Signature that is already initialised with the private key. The signing
     * count goes up only after sign() succeeds; if update or sign throws, the count is left
     * unchanged.
     */
    public static byte[] signData( Signature signature, byte[] data ) throws SignatureException {
        signature.update( data );
       
        byte[] result = signature.sign();
       
        releaseSigner();

        return result;
    }
   
    /**
     * Reads the key counter without changing it; for example, a count of 2 after two key
     * generations gives 3.
     */
    public static int nextKeyVersion( Context context ) {
        return 1 + new FidoKeyCounter( context ).getCount();
    }
   

    public static void deleteKey() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance( "AndroidKeyStore" );

        // The AndroidKeyStore has to be loaded with load(null) before any of its entries can be
        // accessed.
        keyStore.load( null );
       
        String keyId = getKeyAlias();
        // With no stored hash there is no alias to delete, so the method logs and returns; the
        // stored hash itself is not touched.
        if ( TextUtils.isEmpty( keyId ) ) {
            Logger.debug( "NAVERFIDO|NaverFidoKeyManager", "delete key-pair failed, cause keyId is null" );
            return;
        }
       
        keyStore.deleteEntry( keyId );
    }
   
    private static String createKeyId(Context context) {
        // 130 random bits written in base 32 give at most 26 characters (130 / 5); leading zeros
        // are dropped, so the result can be shorter. The value is saved and the counter raised
        // before the alias is read back.
        String hashValue = new BigInteger(130, new SecureRandom()).toString(32);
        AccountUtil.saveFidoHashValue(hashValue);
        updateCounter(context);
        return getKeyAlias();
    }
   
    public static PublicKey getPublicKey() {
        PublicKey publicKey;
        try {
            KeyStore keyStore = KeyStore.getInstance( "AndroidKeyStore" );

            keyStore.load( null );

            String keyId = getKeyAlias();
            if ( TextUtils.isEmpty( keyId ) ) {
                return null;
            }
            // If no certificate exists under the alias, getCertificate returns null and the
            // resulting NullPointerException is caught, so the method returns null.
            publicKey = keyStore.getCertificate( keyId ).getPublicKey();
        } catch ( Exception e ) {
            publicKey = null;
        }
        return publicKey;
    }
   
    public static PrivateKey getPrivateKey() {
        PrivateKey privateKey;
        try {
            KeyStore keyStore = KeyStore.getInstance( "AndroidKeyStore" );

            keyStore.load( null );

            String keyId = getKeyAlias();
            if ( TextUtils.isEmpty( keyId ) ) {
                return null;
            }
            // A missing alias gives a null entry; an entry that is not a PrivateKeyEntry fails the
            // cast, which is caught and returns null.
            KeyStore.Entry entry = keyStore.getEntry( keyId, null );
            if ( entry == null ) {
                privateKey = null;
            } else {
                privateKey = ( ( KeyStore.PrivateKeyEntry ) entry ).getPrivateKey();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            privateKey = null;
        }
        return privateKey;
    }
     
    private static void updateCounter(Context context) {
        FidoKeyCounter counter = new FidoKeyCounter(context);
        // Each key generation raises the stored count by one, for example from 0 to 1.
        counter.setCount(1 + counter.getCount());
    }
   
    public static byte[] getKeyIdBytes() {
        byte[] encode;
        try {
            // Base64.URL_SAFE means '-' and '_' replace '+' and '/'; NO_WRAP is not set.
            encode = Base64.encode(getKeyAlias().getBytes("UTF-8"), Base64.URL_SAFE);
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
            // This fallback encodes the alias in the platform's default charset.
            encode = Base64.encode(getKeyAlias().getBytes(), Base64.URL_SAFE);
        }
        return encode;
    }
   
    /**
     * A missing signing count means nothing has been signed yet, so the result is 1; otherwise it
     * is the count plus one, for example 4 gives 5.
     */
    public static int getNextVersion() {
        Integer num = AccountUtil.getFidoSigningCount();
        if(num == null) {
            return 1;
        } else {
            return num+1;
        }
    }

    private static String getKeyAlias() {
        String fidoHashValue = AccountUtil.getFidoHashValue();
        if ( TextUtils.isEmpty( fidoHashValue ) ) {
            return null;
        }
        // A hash value of "abc" gives the alias "nlogin_fido_key_abc".
        return String.format( "nlogin_fido_key_%s", fidoHashValue );
    }
   
    /**
     * Raises the signing count that getNextVersion reads.
     */
    private static void releaseSigner() {
        AccountUtil.incrementFidoSigningCount();
    }
}
