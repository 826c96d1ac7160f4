/*
 * Writes an EC key as one DER sequence: version 0, an algorithm sequence of a fixed OID plus the
 * key's curve OID, then the inner key sequence wrapped under tag 4.
 */
package LormeVel;

class EcPublicKeyEncoder extends AsnEncodable {
	EcKey ecKey;

	public EcPublicKeyEncoder() {
		this.tag = 0x30;
	}

	@Override
	public void encode(DerBuffer out) throws DriverException {
		DerBuffer algorithm	= new DerBuffer();
		algorithm.startSequence();
		algorithm.writeOid("1.2.840.10045.2.1");
		algorithm.writeOid(this.ecKey.getCurveOid());

		DerBuffer keyData	= new DerBuffer();
		keyData.startSequence();
		// Inner key sequence: version 1, the private key under tag 4 and, only when the key has
		// one, the public key as a bit string inside an 0xA1 tag.
		keyData.writeInteger(1);
		keyData.appendTagged(this.ecKey.privateKey, 4);
		if(this.ecKey.hasPublicKey()) {
			byte[] pub	= this.ecKey.getPublicKeyBytes(false);
			DerBuffer publicKey	= new DerBuffer();

			publicKey.startTag(0xA1);
			publicKey.writeBitString(pub, 3);
			publicKey.endTag();

			keyData.append(publicKey);
		}

		DerBuffer keyInfo= new DerBuffer();
		keyInfo.startSequence();
		keyInfo.writeInteger(0);
		keyInfo.append(algorithm.toEncoded());
		keyInfo.appendTagged(keyData.getContent(), 4);
		out.append(keyInfo.toEncoded());

	}
}
