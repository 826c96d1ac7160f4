package LormeVel;

import java.util.Hashtable;
import java.util.List;

/**
 * A package of profiles (.rsd and .rsb files), optionally signed, with its manifest properties.
 */
public interface ProfileSource {
    List<String> getSignatureEntries() throws Exception;

    Hashtable<String, String> getProperties() throws Exception;

    String getLocation();

    String readProfile(String profileName, boolean verifySignature) throws Exception;

    boolean isSensitiveProperty(String propertyName);

    String maskSensitiveProperties(String connectionString, String newValue);

    void deleteCachedFile();
}
