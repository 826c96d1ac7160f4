/*
 * Reads profiles from a ZIP archive given by a local path or an http location, optionally checking
 * them against the archive's META-INF signature files. Each archive read goes through
 * openProfileStream, which downloads a remote archive once into a temp file and reuses it. The
 * stream then goes to an ArchiveExtractor, which scans entry names and gathers extracted bytes
 * from its callbacks. A signed read passes the .SF file and the signature block to
 * verifySignatureBlock, checks the whole manifest against the .SF digest, then checks the
 * profile's manifest section and its content in turn. The manifest's main attributes are cached as
 * properties and drive the masking of sensitive connection properties.
 */
package LormeVel;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ProfileArchive implements ProfileSource {

	/**
	 * Canonical spellings that parseProperties maps attribute names onto, so the case-sensitive
	 * containsKey in isSensitiveProperty finds them whatever case the manifest used.
	 */
	private static String [] knownPropertyNames;
	/**
	 * Path of the downloaded copy of a remote archive; assigned only after the whole download
	 * succeeded, so a non-empty value means a complete local file.
	 */
	private String cachedFilePath;
	/**
	 * Lazily filled caches where null means not yet loaded; a signed readProfile may also fill
	 * properties from the manifest it already read.
	 */
	private List<String> signatureEntries;
	private Hashtable<String, String> properties;
	private String location;
	
	public ProfileArchive(String location) {
		
		this.location = location;
	}

	@Override
	public List<String> getSignatureEntries() throws Exception {
		
		// Scanned once per instance; later calls return the same list without reopening the
		// archive.
		if (signatureEntries == null) {
			
			ArchiveExtractor extractor = new ArchiveExtractor();
			try {
			
				extractor.open(openProfileStream());
				// Only root-level .rsd and .rsb entries end up in this list; the scan records
				// META-INF files separately.
				extractor.scanEntries();
				signatureEntries = extractor.getEntries();
			}
			finally { try { extractor.close(); } catch (Exception ignoreIt) { } }
		}
		return signatureEntries;
	}

	@Override
	public Hashtable<String, String> getProperties() throws Exception {

		if (properties == null) {
			
			ArchiveExtractor extractor = new ArchiveExtractor();
			try {

				extractor.open(openProfileStream());
				extractor.scanEntries();

				// An archive without a manifest yields an empty table rather than an error, so
				// isSensitiveProperty then reports nothing as sensitive.
				String manifestName = extractor.getManifestName();
				if (Settings.isNullOrEmpty(manifestName))
					properties = new Hashtable<String, String>();
				else {
					
					// The manifest must be extracted first, because readEntry only serves bytes
					// that the extraction callbacks stored.
					extractor.extractAll(manifestName);	
					properties = parseProperties(extractor.readEntry(manifestName));
				}
			}
			finally { try { extractor.close(); } catch (Exception ignoreIt) { } } 
		}
		return properties;
	}

	@Override
	public String getLocation() {

		return location;
	}

	@Override
	public String readProfile(String profileName, boolean verifySignature) throws Exception {

		// Checked before the archive is opened, so an empty name fails without touching the file.
		if (Settings.isNullOrEmpty(profileName))
			throw ExceptionFactory.create(ErrorCategory.CORE, "The profile name is empty.");			

		String signatureBlockName = null;
		ArchiveExtractor extractor = new ArchiveExtractor();
		try {

			extractor.open(openProfileStream());
			byte[] profileContent = null;
			// Without verification the signature block name stays null and the plain branch below
			// reads the entry with no checks; the scan is only needed to learn the META-INF names.
			if (verifySignature) {
				
				extractor.scanEntries();
				signatureBlockName = extractor.getSignatureBlockName();
			}
			// An archive with no .RSA or .DSA entry is also read this way, even when verification
			// was requested.
			if (Settings.isNullOrEmpty(signatureBlockName)) {

				extractor.extractAll(profileName);
				profileContent = extractor.readEntry(profileName);
			}
			else {

				String signatureFileName = extractor.getSignatureFileName();
				String manifestName = extractor.getManifestName();
				if (Settings.isNullOrEmpty(signatureFileName) || Settings.isNullOrEmpty(manifestName))
					throw ExceptionFactory.create(ErrorCategory.CORE, "Unable to find the signature file or manifest in the profile archive.");

				// All four entries are requested in one extract call, with their names joined by
				// '|'.
				extractor.extractAll(Settings.format("{0}|{1}|{2}|{3}", new String [] { profileName, signatureBlockName, signatureFileName, manifestName }));
				byte [] signatureBlock = extractor.readEntry(signatureBlockName);
				byte [] signatureFile = extractor.readEntry(signatureFileName);
				byte [] manifest = extractor.readEntry(manifestName);
				// readEntry returns null for any name the extraction did not deliver, which is how
				// a missing file is detected here.
				if (signatureBlock == null || signatureFile == null || manifest == null)
					throw ExceptionFactory.create(ErrorCategory.CORE, "Unable to find the signature file, digital signature or manifest file in the profile archive.");
				
				// verify the signature block
				if (! verifySignatureBlock(signatureFile, signatureBlock))
					throw ExceptionFactory.create(ErrorCategory.CORE, "Invalid signature digest for .SF file.");
				
				// verify the manifest file
				if (! verifyManifestDigest(manifest, signatureFile))
					throw ExceptionFactory.create(ErrorCategory.CORE, "Invalid signature digest for .MF file.");

				// The profile is used only after the signature file and manifest have passed; its
				// digest is then checked against the manifest section that the .SF file vouches
				// for.
				profileContent = extractor.readEntry(profileName);
				if (profileContent == null)
					throw ExceptionFactory.createFormatted(ErrorCategory.CORE, "Unable to find the '{0}' profile in the profile archive.", new Object[] { profileName });
				// verify the profile file
				if ( !verifyEntryDigest(profileName, profileContent, signatureFile, manifest))
					throw ExceptionFactory.createFormatted(ErrorCategory.CORE, "Invalid signature digest for '{0}' file.", new Object[] { profileName });

				// Reuses the manifest already extracted to fill the properties cache, instead of
				// opening the archive again.
				if (properties == null)
					properties = parseProperties(manifest);
			}
			// Covers the unsigned branch, where a missing profile leaves profileContent null.
			if (profileContent == null)
				throw ExceptionFactory.createFormatted(ErrorCategory.CORE, "Unable to find the '{0}' profile in the profile archive.", new Object[] { profileName });
			
			return Settings.decode(profileContent, "utf-8");
		}
		finally { try { extractor.close(); } catch (Exception ignoreIt) { } }
	}

	@Override
	public boolean isSensitiveProperty(String propertyName) {

		try {
			
			// Loads the properties on first use; any failure while opening or parsing the archive
			// is swallowed below, and the property then counts as not sensitive.
			Hashtable<String, String> properties = getProperties();
			if (properties.containsKey("SensitiveProfileProps")) {
				
				// The value is a comma-separated list of names compared without regard to case;
				// for example, User,Password marks password as sensitive.
				String [] names = Settings.split(properties.get("SensitiveProfileProps"), ",");
				for (int i = 0; i < names.length; i++)
					if (Settings.equalsIgnoreCase(propertyName, names[i]))
						return true;
			}
		}
		catch (Exception error) { }
		return false;
	}

	@Override
	public String maskSensitiveProperties(String connectionString, String newValue) {

		// Each property is rebuilt as name=value; with sensitive values replaced. If the string
		// parses into User=a and Password=b and Password is sensitive, newValue *** gives
		// User=a;Password=***;. A parse failure returns newValue alone, so none of the original
		// string is returned.
		String result = "";
		try {
			
			for (ConnectionProperty property : MetadataLoader.parseConnectionString(connectionString)) {
				
				if (isSensitiveProperty(property.name))
					result += property.name + "=" + newValue + ";";
				else
					result += property.name + "=" + property.getValue() + ";";
			}
		}
		catch (Exception error) {
			
			result = newValue;
		}
		return result;
	}

	@Override
	public void deleteCachedFile() {
		
		// Only a remote archive ever sets this path; delete errors are ignored.
		if (cachedFilePath != null)
			try { Settings.deleteFile(cachedFilePath); }	catch (Exception ignoreIt) { }
	}
	
	/**
	 * Linear, case-insensitive lookup; a name not in the list is kept exactly as given.
	 */
	private static String toKnownPropertyName(String propertyName) {
		
		for (int i = 0; i < knownPropertyNames.length; i++) {
			String knownName = knownPropertyNames[i];
			if (Settings.equalsIgnoreCase(knownName, propertyName))
				return knownName;
		}
		return propertyName;
	}

	/**
	 * Reads only the manifest's main section, because the first Name attribute begins the
	 * per-entry sections and parsing stops there.
	 */
	private Hashtable<String, String> parseProperties(byte [] manifestContent) throws Exception {
		
		ManifestParser parser = new ManifestParser(manifestContent); 
		Hashtable<String, String> result = new Hashtable<String, String>();
		while (  parser.readNextAttribute() ) {
				
			if (Settings.equalsIgnoreCase("NAME", parser.getName()))
				break;
			// A repeated attribute name, including one that differs only in case from a known
			// name, overwrites the earlier value.
			result.put(toKnownPropertyName(parser.getName()), parser.getValue());
		}
		return result;
	}

	private InputStream openProfileStream() throws Exception {
		
		String fileName = location;
		if (Settings.isNullOrEmpty(fileName))
			throw ExceptionFactory.create(ErrorCategory.CORE, "Unable to open profile package, the 'Location' property is required.");			
		
		boolean isRemoteFile = false;
		// A location that does not parse as a URI is treated as a local path; the scheme test is a
		// prefix match, so https counts as remote too.
		try {
			
			String scheme = URI.create(fileName).getScheme();
			isRemoteFile = Settings.startsWith(scheme, "http", true);				
		}
		catch (Exception error) { }
		
		if (isRemoteFile) {
			
			// a remote archive is downloaded once into a local cache file
			if (Settings.isNullOrEmpty(cachedFilePath)) {
				
				// The path is tested again inside the lock, so a thread that waited while another
				// finished the download reuses that file instead of fetching it again.
				synchronized (this) {
					
					if (Settings.isNullOrEmpty(cachedFilePath)) {
						
						// The cache file name is a hash of the location, so the same location maps
						// to the same temp path; any file already there is deleted and downloaded
						// fresh.
						StringHasher encodedLocation = new StringHasher();
						encodedLocation.update(location);
						
						String tempPath = Settings.combinePath(TempFiles.getTempDirectory(), encodedLocation.getHash());
						if (Settings.fileExists(tempPath))
							Settings.deleteFile(tempPath);
						
						InputStream inputStream = null;
						OutputStream outputStream = null;
						try {
							
							inputStream = new RemoteFileOpener().open(location, "r", false);
							outputStream = FileStreams.openOutputStream(LocalFileSystem.INSTANCE, tempPath, 2, true);
							
							int bytesRead;
							byte[] buffer = new byte[10240];
							// Copies in 10240-byte chunks until read returns 0 or -1.
							while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0)
								outputStream.write(buffer, 0, bytesRead);
							
							// Set only after the copy finished, so a failed download never leaves
							// a partial file recorded as the cache.
							cachedFilePath = tempPath;
						}
						catch (Exception error) {
							
							try {

								// The partial file is removed and the original exception is
								// rethrown from the finally block, ignoring any delete failure.
								Settings.deleteFile(tempPath);
							} 
							catch (Exception ignoreIt) { }
							finally { throw error; }
						}
						finally {
							
							if (inputStream != null)
								try {inputStream.close(); } catch (Exception ignoreIt) { }
							if (outputStream != null)
								try {outputStream.close(); } catch (Exception ignoreIt) { }
						}
					}
				}
			}
			// From here on, a remote archive is read from its local copy.
			fileName = cachedFilePath;
		}
		return new LocalFileOpener(null).open(fileName, "r", false);
	}
	
	private boolean verifySignatureBlock(byte [] signatureFile, byte [] signatureBlock) throws Exception {
		
		SignatureVerifier verifier = new SignatureVerifier();
		String connectionString = "VerifyMessageSignature=" + Settings.encodeBase64(signatureFile) + "," + Settings.encodeBase64(signatureBlock);
		verifier.config(connectionString);
		return true;
	}

	/**
	 * Parses manifest-style name: value attributes from bytes, one attribute per readNextAttribute
	 * call, keeping its place in position between calls.
	 */
	class ManifestParser {
		
		private byte[] data;
		private int position;
		private String currentName;
		private String currentValue;
		private ByteArrayBuilder buffer;
		
		public ManifestParser(byte[] data) {

			this.data = data;
			this.position = 0;
			buffer = new ByteArrayBuilder();
		}
		
		public String getName() {
			return currentName;
		}

		public String getValue() {
			return currentValue;
		}

		public boolean readNextAttribute() throws Exception {
			
			// A name ends at the first colon. A value is read with byte 0 as terminator, so it
			// ends only where a new line begins without a leading space.
			currentName = readToken(':');
			if (currentName == null)
				return false; 
			currentValue = readToken((char)0);
			return true;
		}
		
		/**
		 * Line breaks are dropped. A line that starts with a space continues the token and loses
		 * that one space, while any other byte after a break ends the token without being
		 * consumed. For Name: a, CRLF, space bc, CRLF, X: y, the value reads as abc and position
		 * stops on X, ready for the next name. Leading spaces of a token are skipped.
		 */
		private String readToken(char endCharacter) throws Exception {
			
			// Returns null only at the end of the data; an empty token comes back as an empty
			// string.
			if (position >= data.length)
				return null;
			int eol = -1;
			boolean isSpace = false;			
			buffer.clear();
			for (int i = position; i < data.length; i++) {
				
				switch (data[i]) {
				
				case ' ':
					if (buffer.length() == 0)
						continue;
					// a line starting with a space continues the previous one
					if (isSpace)
						isSpace = false;
					else
						buffer.appendByte(data[i]);
					continue;

				case '\r' :
				case '\n' :
					isSpace = true;
					continue;
					
				default:

					// The terminator is consumed, so the next token starts after the colon.
					if (data[i] == (byte)endCharacter) {
						
						eol = i + 1;
						break;
					}
					
					if (isSpace) {
						
						// Not consumed: this byte starts the next attribute's name.
						eol = i;
						break;
					}
					
					buffer.appendByte(data[i]);
					continue;
				}
				break;
			}
			if (eol == -1) 
				eol = data.length;
			position = eol;
			return Settings.decode(buffer.toByteArray(), "utf-8");
		}
	}
	
	/**
	 * Takes the first .SF attribute whose name ends in -DIGEST-MANIFEST, such as
	 * SHA-256-Digest-Manifest, and checks its base64 digest against a hash of the whole manifest;
	 * the attribute name also selects the hash algorithm.
	 */
	private boolean verifyManifestDigest(byte [] manifestContent, byte [] signatureFile) throws Exception {
		
		String digestName = null;
		String digest = null;
		ManifestParser parser = new ManifestParser(signatureFile); 
		while (	parser.readNextAttribute() ) {
				
			if (Settings.endsWith(parser.getName(), "-DIGEST-MANIFEST", true)) {
				digestName = parser.getName();
				digest = parser.getValue();
				break;
			}
		}
		if (Settings.isNullOrEmpty(digestName) || Settings.isNullOrEmpty(digest))
			throw ExceptionFactory.create(ErrorCategory.CORE, "Unable to find the 'DIGEST-MANIFEST' attribute in .SF file.");

		byte [] digestValue = Settings.decodeBase64(digest);
		ManifestDigest entryDigest = new ManifestDigest();
		entryDigest.name = digestName;
		entryDigest.digest = digestValue;
		
		return verifyDigest(entryDigest, manifestContent);
	}
	
	/**
	 * A digest attribute name with its base64-decoded value; verifyDigest picks the algorithm from
	 * the name's prefix.
	 */
	class ManifestDigest {
		public String name;
		public byte [] digest;
	}

	/**
	 * Hashes the entry content and compares it with the entry's manifest digest, after
	 * checkSignatureFileDigest has confirmed that manifest section against the .SF file.
	 */
	private boolean verifyEntryDigest(String entryName, byte [] content, byte [] signatureFile, byte[] manifestFile) throws Exception {

		ManifestDigest entryDigest = checkSignatureFileDigest(entryName, manifestFile, signatureFile);
		if (entryDigest == null || entryDigest.name == null || entryDigest.digest == null)
			throw ExceptionFactory.createFormatted(ErrorCategory.CORE, "Unable to find the '{0}' digest in the .MF file", new Object[] { entryName });
		
		return verifyDigest(entryDigest, content);
	}
	
	/**
	 * By name prefix, SHA1 selects algorithm 0 and SHA-256 selects algorithm 2, so SHA-256-Digest
	 * qualifies; any other prefix, SHA-512 for one, throws instead of returning false.
	 */
	private boolean verifyDigest(ManifestDigest digest, byte [] content) throws Exception {
		
		MessageDigester digester = new MessageDigester();
		if (Settings.startsWith(digest.name, "SHA1", true))
			digester.setAlgorithm(0);
		else if (Settings.startsWith(digest.name, "SHA-256", true))
			digester.setAlgorithm(2);
		else
			throw ExceptionFactory.createFormatted(ErrorCategory.CORE, "Unsupported algorithm '{0}'.", new Object[] { digest.name });
		
		digester.update(content, 0, content.length);
		digester.setEncoded(false);
		digester.computeHash();

		byte [] calculatedDigest = digester.getHashValue();
		return bytesEqual(digest.digest, calculatedDigest);
	}

	/**
	 * Links the .SF file to the manifest. The raw bytes of the entry's manifest section,
	 * blank-line terminator included, must hash to the digest the .SF lists for that entry; only
	 * then is the manifest's own digest for the entry returned.
	 */
	private ManifestDigest checkSignatureFileDigest(String entryName, byte [] manifestFile, byte [] signatureFile) throws Exception {

		// get the entry section from the manifest file
		byte [] entrySignature = extractSection(manifestFile, entryName);
		if (entrySignature == null)
			throw ExceptionFactory.createFormatted(ErrorCategory.CORE, "Unable to find the '{0}' digest in the .MF file", new Object[] { entryName });
		
		// find the entry's digest attribute in .SF file
		ManifestDigest msDigest = findDigestAttribute(entryName, signatureFile);
		if (msDigest == null || msDigest.name == null || msDigest.digest == null)
			throw ExceptionFactory.createFormatted(ErrorCategory.CORE, "Unable find the '{0}' digest in the .SF file.", new Object[] { entryName });
		
		// check that the manifest section matches the digest in the .SF file
		if ( ! verifyDigest(msDigest, entrySignature) )
			throw ExceptionFactory.create(ErrorCategory.CORE, "Invalid signature file digest.");

		// get the entry's digest attribute in the .MF file
		return findDigestAttributeInManifest(entryName, manifestFile);
	}
	
	/**
	 * Looks for an attribute whose value equals the entry name, ignoring case and whatever the
	 * attribute's name, and takes the attribute right after it as the digest; it returns null if
	 * no value matches or nothing follows.
	 */
	private ManifestDigest findDigestAttribute(String entryName, byte [] signatureFile) throws Exception {
		
		ManifestParser parser = new ManifestParser(signatureFile); 
		while (  parser.readNextAttribute() ) {
			
			String name = parser.getValue();
			if (! Settings.equalsIgnoreCase(name, entryName)) 
				continue;
			if (parser.readNextAttribute()) {
				
				ManifestDigest digest = new ManifestDigest();
				digest.name = parser.getName();
				digest.digest = Settings.decodeBase64(parser.getValue());
				return digest;
			}
			break;
		}
		return null;
	}
	
	/**
	 * Same lookup as findDigestAttribute, run over the manifest instead of the .SF file.
	 */
	private ManifestDigest findDigestAttributeInManifest(String entryName, byte [] manifestFile) throws Exception {
		
		ManifestParser parser = new ManifestParser(manifestFile); 
		while (  parser.readNextAttribute() ) {
			
			String name = parser.getValue();
			if (! Settings.equalsIgnoreCase(name, entryName)) 
				continue;
			if (parser.readNextAttribute()) {
				
				ManifestDigest digest = new ManifestDigest();
				digest.name = parser.getName();
				digest.digest = Settings.decodeBase64(parser.getValue());
				return digest;
			}
			break;
		}
		return null;
	}
	
	/**
	 * Takes the first case-insensitive match of the name anywhere in the file, widens it back to
	 * the start of its line and forward through the first empty line. An unmatched name, or a
	 * match with no line break after it, gives null.
	 */
	private byte [] extractSection(byte [] manifestContent, String sectionName) throws Exception {
		
		byte [] entryNameBytes = Settings.getBytes(sectionName, "utf-8");
		int sectionIndex = indexOfCaseInsensitive(manifestContent, entryNameBytes);
		if (sectionIndex > -1) {
			
			int startIndex = findLineStart(manifestContent, sectionIndex);
			int endIndex = findLineEnd(manifestContent, sectionIndex);
			if (endIndex > -1) {
				
				// endIndex points at the last byte of the terminating line break, hence the +1 to
				// include it.
				byte [] sectionContent = new byte[endIndex + 1 - startIndex]; 
				System.arraycopy(manifestContent, startIndex, sectionContent, 0, sectionContent.length);
				return sectionContent;
			}
		}
		return null;
	}
	
	/**
	 * Scans backwards for the preceding line break and returns the byte after it, or 0 when the
	 * match is on the first line.
	 */
	private static int findLineStart(byte [] content, int position) {
		
		for (int i = position; i > -1; i--) {
			
			byte c = content[i];
			if (c == '\r' || c == '\n')
				return i + 1;
		}
		return 0;
	}
	
	// the section ends at the first empty line
	private static int findLineEnd(byte [] content, int position) {
		
	   // Walks line by line: when the byte after a break is itself a break, the next line is empty
	   // and its break ends the section. For Name: a, CRLF, D: x, CRLF, CRLF, it returns the index
	   // of the last LF. If the data runs out first, the last break found is returned.
	   int eol = findLineBreak(content, position);
	   while (  true) {
		   
		   if (eol == -1 || eol + 1 >= content.length)
			   break;
		   byte c = content[eol + 1];
		   eol = findLineBreak(content, eol + 1);
		   if (c == '\r' || c == '\n')
			   break;
	   }
	   return eol;
	}
	
	/**
	 * Returns the index of a lone LF, of the LF in CRLF, or of a lone CR, so the caller can step
	 * one byte past it; -1 if there is none.
	 */
	private static int findLineBreak(byte [] content, int position) {
		
	   int eol = -1;
	   for (int i = position; i < content.length; i++) {
		   
		   byte c = content[i];
		   if (c == '\n') {
			   
		      eol = i;
		      break;
		   }
		   else if (c == '\r') {
			   
		      if (i + 1 < content.length && content[i + 1] == '\n')
		         eol = i + 1;
		      else
		         eol = i;
		      break;
		   }
	   }
	   return eol;
	}
	
	/**
	 * Byte-wise search that folds ASCII letters by flipping case with 32; other bytes must match
	 * exactly. For example, content name: A.RSD matches sequence a.rsd at index 6. Running off the
	 * end returns -1 at once, since no later start could fit.
	 */
	private static int indexOfCaseInsensitive(byte [] content, byte [] sequence) {
		
		if (content == null || sequence == null)
			return -1;
		if (content.length < sequence.length)
			return -1;
		
		int i;
		for (i = 0; i < content.length; i++) {
			
			int j;
			for (j = 0; j < sequence.length; j++) {
				
				if (i + j >= content.length)
					return -1;
				if (content[i + j] != sequence[j]) {
					
					byte c = content[i+j]; 
					if ('a' <= c && c <= 'z') {
						
						if ((byte)(c - 32) != sequence[j])
							break;
					} 
					else if ('A' <= c && c <= 'Z') {
						
						if ((byte)(c + 32) != sequence[j])
							break;
					} 
					else
						break;
				} 
			} 
			if (j == sequence.length)
				return i;
		}
		return -1;
	}

	/**
	 * Two null arrays count as equal; a length difference or any differing byte gives false.
	 */
	private static boolean bytesEqual(byte[] data, byte[] otherData) {

		if (data == null && otherData == null)
			return true;
		if (data == null || otherData == null)
			return false;
		if (data.length != otherData.length)
			return false;
		
		for (int i = 0; i < data.length; i++)
			if (data[i] != otherData[i])
				return false;
		return true;
	}

	static {
		
		knownPropertyNames = new String [] {

				"AppCfg",
				"ConnectionDefaults",
				"RequiredProperties",
				"SensitiveProfileProps",
				"TestQuery",
				"TestTable",
				"Updated"	
		};
	}
	
	/**
	 * Drives a ZipExtractor over one input stream and collects data through its callbacks.
	 * onEntryStart opens a fresh buffer, onFileData appends to it and records the file name, and
	 * onEntryEnd stores the bytes under the upper-cased name. The first error passed to
	 * onExtractError is held and rethrown by extractAll.
	 */
	class ArchiveExtractor implements ExtractorEvents {
		
		private InputStream input;
		private List<String> entries;
		private String sfEntryName;
		private String rsaEntryName;
		private String mfEntryName;
		/**
		 * Keys are upper-cased entry names, matching the lookup in readEntry, so reads ignore
		 * case.
		 */
		private Hashtable<String, byte []> files = new Hashtable<String, byte []>();
		private ByteArrayBuilder buffer;
		private String currentFileName;
		private ZipExtractor extractor;
		private Exception error;

		public ArchiveExtractor() {
			
		}

		/**
		 * Only the first call takes effect; later streams are ignored and are not closed by close.
		 */
		public void open(InputStream inputStream) {

			if (extractor == null) {
				
				extractor = new ZipExtractor(this, this);
				extractor.setInputStream(inputStream);
				input = inputStream;
			}
		}

		public void close() throws Exception {

			if (extractor != null)
				extractor.close();
			
			if (input != null)
				input.close();
		}
		
		/**
		 * Runs the scan once. Root-level entries with a .rsd or .rsb extension are listed,
		 * META-INF files are classified by extension, and files in any other folder are skipped.
		 * If several files share a kind, the last one scanned wins, and .RSA and .DSA both count
		 * as the signature block.
		 */
		public void scanEntries() {
			
			if (entries == null) {
				
				entries = new ArrayList<String>();
				extractor.scan();
				int count = extractor.getFileCount();
				for (int i = 0; i < count; i++) {
					
					String entryName = extractor.getFileName(i);
					String filePath = Settings.getDirectoryName(entryName);
					
					if (! Settings.isNullOrEmpty(filePath) && ! Settings.equalsIgnoreCase("\\", filePath) && ! Settings.equalsIgnoreCase("/", filePath)) {
						
						if (Settings.equalsIgnoreCase("META-INF", filePath)) {
						
							if (Settings.endsWith(entryName, ".sf", true))
								sfEntryName = extractor.getFileName(i);
							else if (Settings.endsWith(entryName, ".rsa", true))
								rsaEntryName = extractor.getFileName(i);
							else if (Settings.endsWith(entryName, ".dsa", true))
								rsaEntryName = extractor.getFileName(i);
							else if (Settings.endsWith(entryName, ".mf", true))
								mfEntryName = extractor.getFileName(i);
						}
					} 
					else if (Settings.endsWith(entryName, ".rsd", true) || Settings.endsWith(entryName, ".rsb", true))  
						entries.add(extractor.getFileName(i));
				}
			}
		}
		
		/**
		 * Asks for data through progress events rather than files on disk, matching names without
		 * case; an empty name extracts nothing. An error reported during extraction surfaces as an
		 * exception only after extract returns.
		 */
		public void extractAll(String entryName) throws Exception {
			
			if (! Settings.isNullOrEmpty(entryName)) {
			
				extractor.config("writetoprogressevent=true");
				extractor.config("WriteToFile=false");
				extractor.config("FilenamesCaseSensitive=false");
				extractor.extract(entryName);
				if (error != null)
					throw ExceptionFactory.createWithCause(ErrorCategory.CORE, "Unable to extract the files", error);
			}
		}
		
		public List<String> getEntries() {
			
			return entries;
		}
		
		public String getSignatureBlockName() {
			
			return rsaEntryName;
		}
		
		public String getSignatureFileName() {
			
			return sfEntryName;
		}
		
		public String getManifestName() {
			
			return mfEntryName;
		}
		
		/**
		 * Returns null for an empty name or for an entry that was never extracted.
		 */
		public byte [] readEntry(String entryName) {
			
			if (! Settings.isNullOrEmpty(entryName)) {
				
				String fileKey = entryName.toUpperCase();
				if (files.containsKey(fileKey))
					return files.get(fileKey);
			}
			return null;
		}

		@Override
		public void onFileData(byte[] buffer, String fileName, long fileSize, int updateFlags) {

			currentFileName = fileName;
			try { this.buffer.appendBytes(buffer); } catch (Exception error) { this.error = error; }
		}

		@Override
		public void onExtractError(String message, int errCode, int ctx, String fileName, boolean[] ref) {

			// Only the first error is kept, so later failures do not hide the original cause.
			if (error == null)
				error = new Exception(Settings.format("Unable to extract '{0}' file. Error[{1}]: {2}.", new String[] { fileName, errCode + "", message }));
		}

		@Override
		public void onFileNames(String[] fileNames, boolean[] ref) {
			
		}

		@Override
		public void onEntryStart(int fileIndex, boolean[] ref) {

			currentFileName = null;
			buffer = new ByteArrayBuilder();
		}

		@Override
		public void onEntryEnd(int fileIndex) {
			
			// An entry that delivered no data never set a name and is not stored, so readEntry
			// returns null for it.
			if (! Settings.isNullOrEmpty(currentFileName))
				files.put(currentFileName.toUpperCase(), buffer.toByteArray());
			currentFileName = null;
			buffer = null;
		}
	}
}
