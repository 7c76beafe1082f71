/*
 * Loads or creates the RSA key and self-signed X.509 certificate that serve as this app's ADB
 * client identity in a given directory. The constructor does all the work. When both files are
 * present, they are read back as PKCS#8 and DER. Otherwise a new pair is generated and both files
 * are written, so later instances reuse the same identity.
 */
package de.dalbevik.myzel.watch.setup

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Date
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

/**
 * Dauerhafter ADB-(Client-)Schlüssel samt selbstsigniertem Zertifikat.
 *
 * Wird **einmal generiert und im Verzeichnis persistiert**; liegen Schlüssel und
 * Zertifikat schon vor, werden sie von dort geladen.
 */
class AdbKeys(storageDir: File) {
    val privateKey: PrivateKey
    val certificate: Certificate

    init {
        val keyFile = File(storageDir, "key.pk8")
        val certFile = File(storageDir, "cert.der")
        // Both files must exist. If only one is there, a new pair is generated and both files are
        // overwritten.
        if (keyFile.exists() && certFile.exists()) {
            privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(PKCS8EncodedKeySpec(keyFile.readBytes()))
            certificate = FileInputStream(certFile).use {
                CertificateFactory.getInstance("X.509").generateCertificate(it)
            }
        } else {
            val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            val subject = X500Name("CN=Myzel")
            // The creation time in milliseconds serves as both the certificate serial and its
            // start of validity.
            val serial = System.currentTimeMillis()
            val validFrom = Date(serial)
            // The 30L keeps the product in Long: 946,080,000,000 ms, with leap days ignored, would
            // overflow Int.
            val validTo = Date(serial + 30L * 365 * 24 * 3600 * 1000) // 30 Jahre
            // Subject and issuer are the same name and the certificate is signed with its own
            // private key, which makes it self-signed.
            val holder = JcaX509v3CertificateBuilder(
                subject, BigInteger.valueOf(serial), validFrom, validTo, subject, pair.public,
            ).build(JcaContentSignerBuilder("SHA256withRSA").build(pair.private))
            privateKey = pair.private
            certificate = JcaX509CertificateConverter().getCertificate(holder)

            storageDir.mkdirs()
            // The encoded form of the RSA private key is PKCS#8, which is what the load branch
            // parses.
            keyFile.writeBytes(privateKey.encoded)
            certFile.writeBytes(certificate.encoded)
        }
    }
}
