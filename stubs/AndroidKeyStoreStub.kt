// Stands in for the Android Keystore, a device facility Robolectric lacks: a JCA provider named
// "AndroidKeyStore" that keeps secret keys in memory (a KeyStore, and an AES KeyGenerator that takes
// a KeyGenParameterSpec and stores the key under its alias), enough for MasterKey and
// EncryptedSharedPreferences, so SessionStore runs as written. AndroidKeyStoreStub installs it
// before the application is created: Robolectric finds it as a TestEnvironmentLifecyclePlugin
// through src/test/resources/META-INF/services.
package ir.zallarex.trackpro.customer.stubs

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class AndroidKeyStoreStub : TestEnvironmentLifecyclePlugin {
    /** Runs at the start of each Robolectric test's setup, before the Application; installs once. */
    override fun onSetupApplicationState() {
        synchronized(Security::class.java) {
            if (Security.getProvider(NAME) == null) Security.addProvider(KeystoreProvider())
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"

        /** The keys of the whole run, by alias, as the device keystore keeps them. */
        private val keys = ConcurrentHashMap<String, SecretKey>()
    }

    class KeystoreProvider : Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore") {
        init {
            put("KeyStore.$NAME", Store::class.java.name)
            put("KeyGenerator.AES", AesGenerator::class.java.name)
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * This reports the current time on each call, not when the key was stored, unlike the
         * Android Keystore, which keeps each entry's creation date.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) {
            random?.let { this.random = it }
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) {
            bits = keysize
            engineInit(random)
        }

        /**
         * Takes android.security.keystore.KeyGenParameterSpec. It is read by reflection: the
         * provider outlives the sandbox class loader that first installed it.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            val spec = params ?: throw java.security.InvalidAlgorithmParameterException("KeyGenParameterSpec required")
            alias = spec.javaClass.getMethod("getKeystoreAlias").invoke(spec) as String
            (spec.javaClass.getMethod("getKeySize").invoke(spec) as Int).let { if (it > 0) bits = it }
            engineInit(random)
        }

        override fun engineGenerateKey(): SecretKey {
            // The key is a plain `SecretKeySpec` whose bytes can be read back, unlike Android
            // Keystore keys, whose material is never exported. The purposes, block modes and
            // paddings in the spec are not enforced either.
            val key = SecretKeySpec(ByteArray(bits / 8).also { random.nextBytes(it) }, "AES")
            alias?.let { keys[it] = key }
            return key
        }
    }
}
