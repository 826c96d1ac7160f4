/*
 * Checks a detached PKCS#7 signature passed as one setting. config splits the value into base64
 * data and a signature block, rebuilds the signed data around the data with Bouncy Castle, and
 * verifies each signer with the certificate in the block that matches it. Nothing is kept between
 * calls: success returns an empty string and any failure ends as a QueryException.
 */
package LormeVel;

import java.util.Base64;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.Selector;

/**
 * Checks PKCS#7 signatures: config("VerifyMessageSignature=DATA,BLOCK"), both base64, checks
 * that the detached signature block BLOCK signs DATA with the certificate it holds, and throws
 * when it does not.
 */
class SignatureVerifier {
    public String config(String item) throws QueryException {
        PropertyRequest request = new PropertyRequest(item);
        // Only setting VerifyMessageSignature passes; reading it, or any other name, is refused.
        if (!request.isNamed("VerifyMessageSignature") || request.isGet()) {
            throw ExceptionFactory.formatError("Unknown setting: {0}.", item);
        }
        // The value starts after the first '=', so base64 padding stays in it. Without a comma,
        // substring(0, -1) throws and the catch below reports a failed verification.
        String value = item.substring(item.indexOf('=') + 1);
        int comma = value.indexOf(',');
        try {
            byte[] data = Base64.getDecoder().decode(value.substring(0, comma).trim());
            byte[] block = Base64.getDecoder().decode(value.substring(comma + 1).trim());
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), block);
            if (signed.getSignerInfos().size() == 0) {
                throw ExceptionFactory.formatError("The signature does not verify: it has no signer.");
            }
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                @SuppressWarnings("unchecked")
                Selector<X509CertificateHolder> selector = (Selector<X509CertificateHolder>) (Selector<?>) signer.getSID();
                // If no certificate matches the signer, next() throws, which also ends as a failed
                // verification.
                X509CertificateHolder certificate = signed.getCertificates().getMatches(selector).iterator().next();
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate))) {
                    throw ExceptionFactory.formatError("The signature does not verify.");
                }
            }
            return "";
        } catch (QueryException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionFactory.formatError("The signature does not verify: {0}", e.getMessage());
        }
    }
}
