/*
 * Builds zip profile archives in a temporary directory and checks ProfileArchive against them:
 * listing root .rsd and .rsb entries, reading a profile, reading manifest attributes, and masking
 * the sensitive properties the manifest names. Signed archives get a new self-signed RSA
 * certificate through JarSigner. A profile changed after signing is refused when read with
 * verification, and so is an archive whose digests were recomputed but whose signature block has
 * no signer. A remote archive served over loopback HTTP is fetched once, cached under a name
 * hashed from its URL, and removed by deleteCachedFile.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import jdk.security.jarsigner.JarSigner;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileArchiveTest {
    /**
     * Main manifest attributes with CRLF line ends and the blank line that closes the main
     * section; SensitiveProfileProps lists the properties that get masked.
     */
    private static final String MANIFEST = "Manifest-Version: 1.0\r\nSensitiveProfileProps: Password,Token\r\nTestQuery: SELECT 1\r\n\r\n";

    @TempDir
    Path dir;

    /**
     * Every archive holds the same four entries, and only the manifest and orders.rsd content
     * vary. sub/other.rsd sits in a folder and the manifest is no profile, so neither is listed.
     */
    private Path zip(String name, String orders, String manifest) throws Exception {
        Path path = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path.toFile()))) {
            String[][] entries = {{"META-INF/MANIFEST.MF", manifest}, {"orders.rsd", orders}, {"items.rsb", "<items/>"},
                {"sub/other.rsd", "<other/>"}};
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return path;
    }

    private Path sign(Path unsigned) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Profiles");
        // A self-signed certificate, valid for one day (86400000 ms) from now and signed
        // SHA256withRSA with its own key.
        byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(der));
        Path signed = dir.resolve("signed-" + unsigned.getFileName());
        try (ZipFile in = new ZipFile(unsigned.toFile()); OutputStream out = new FileOutputStream(signed.toFile())) {
            // JarSigner writes a signed copy named signed-<name>, adding the digests and the
            // signature files under the signer name PROFILE.
            new JarSigner.Builder(keys.getPrivate(), CertificateFactory.getInstance("X.509").generateCertPath(List.of(certificate)))
                    .signerName("PROFILE").build().sign(in, out);
        }
        return signed;
    }

    /** The signed archive with orders.rsd changed after signing. */
    private Path tamper(Path signed) throws Exception {
        Path changed = dir.resolve("changed.zip");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(signed));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed.toFile()))) {
            // Copies every entry, signature files included, unchanged except orders.rsd, so only
            // that entry's bytes no longer match the signed digest.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                byte[] data = in.readAllBytes();
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().equals("orders.rsd") ? "<orders changed/>".getBytes(StandardCharsets.UTF_8) : data);
            }
        }
        return changed;
    }

    @Test
    void listsReadsAndMasks() throws Exception {
        ProfileArchive archive = new ProfileArchive(zip("plain.zip", "<orders/>", MANIFEST).toString());
        // Only root-level .rsd and .rsb entries are listed, in archive order.
        assertEquals(List.of("orders.rsd", "items.rsb"), archive.getSignatureEntries());
        assertEquals("<orders/>", archive.readProfile("orders.rsd", false));
        assertEquals("Password,Token", archive.getProperties().get("SensitiveProfileProps"));
        assertEquals("SELECT 1", archive.getProperties().get("TestQuery"));
        // Property names match without regard to case (token matches Token), each pair ends with
        // ';', and User stays as it was.
        assertEquals("User=u;Password=***;token=***;", archive.maskSensitiveProperties("User=u;Password=p;token=t", "***"));
        assertEquals("Unable to find the 'none.rsd' profile in the profile archive.",
                assertThrows(QueryException.class, () -> archive.readProfile("none.rsd", false)).getMessage());
    }

    @Test
    void verifiesSignedArchivesAndRefusesChangedProfiles() throws Exception {
        Path signed = sign(zip("profiles.zip", "<orders/>", MANIFEST));
        // With verification on, the unchanged signed archive reads normally.
        assertEquals("<orders/>", new ProfileArchive(signed.toString()).readProfile("orders.rsd", true));
        assertEquals("Invalid signature digest for 'orders.rsd' file.", assertThrows(QueryException.class,
                () -> new ProfileArchive(tamper(signed).toString()).readProfile("orders.rsd", true)).getMessage());
    }

    private static String sha256(byte[] data) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
    }

    @Test
    void refusesAChangedProfileWithRecomputedDigestsAndNoSigner() throws Exception {
        // Forges an archive whose digests all agree with the changed content. The manifest section
        // digests orders.rsd, and the signature file digests the whole manifest and that section,
        // so only the missing signer in the CMS block can cause the refusal.
        byte[] orders = "<orders changed/>".getBytes(StandardCharsets.UTF_8);
        String section = "Name: orders.rsd\r\nSHA-256-Digest: " + sha256(orders) + "\r\n\r\n";
        byte[] manifest = (MANIFEST + section).getBytes(StandardCharsets.UTF_8);
        byte[] signatureFile = ("Signature-Version: 1.0\r\nSHA-256-Digest-Manifest: " + sha256(manifest) + "\r\n\r\n"
                + "Name: orders.rsd\r\nSHA-256-Digest: " + sha256(section.getBytes(StandardCharsets.UTF_8)) + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8);
        // The generator gets no signer or certificate, and false leaves the content detached from
        // the CMS structure.
        byte[] unsigned = new CMSSignedDataGenerator().generate(new CMSProcessableByteArray(signatureFile), false).getEncoded();
        Path forged = dir.resolve("forged.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(forged.toFile()))) {
            String[] names = {"META-INF/MANIFEST.MF", "META-INF/PROFILE.SF", "META-INF/PROFILE.RSA", "orders.rsd"};
            byte[][] contents = {manifest, signatureFile, unsigned, orders};
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
            }
        }
        assertEquals("The signature does not verify: it has no signer.", assertThrows(QueryException.class,
                () -> new ProfileArchive(forged.toString()).readProfile("orders.rsd", true)).getMessage());
    }

    @Test
    void downloadsARemoteArchiveOnceAndDeletesItsCachedFile() throws Exception {
        // The handler serves the archive bytes for any path and counts each request.
        byte[] data = Files.readAllBytes(zip("remote.zip", "<remote/>", MANIFEST));
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        server.start();
        try {
            String location = "http://127.0.0.1:" + server.getAddress().getPort() + "/remote.zip";
            ProfileArchive archive = new ProfileArchive(location);
            assertEquals("<remote/>", archive.readProfile("orders.rsd", false));
            archive.getSignatureEntries();
            // getSignatureEntries after readProfile does not fetch again, so there is one request
            // in all.
            assertEquals(1, requests.get());
            // The cached file is named by StringHasher's hash of the full location and lies in
            // TempFiles' temporary directory.
            StringHasher name = new StringHasher();
            name.update(location);
            Path cached = Path.of(TempFiles.getTempDirectory(), name.getHash());
            assertTrue(Files.exists(cached));
            archive.deleteCachedFile();
            assertFalse(Files.exists(cached));
        } finally {
            server.stop(0);
        }
    }
}
