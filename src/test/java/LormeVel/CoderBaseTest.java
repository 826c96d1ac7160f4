package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CoderBaseTest {
    private static CoderBase initialized(long id, byte[] properties) {
        CoderInfo info = CoderInfo.forId(id);
        info.properties = properties;
        CoderBase coder = CoderBase.createCoder(info, false);
        coder.initialize();
        return coder;
    }

    @Test
    void validatesTheArchivePropertiesOfEachCoder() {
        CoderBase lzma = initialized(196865L, new byte[]{0x5D, 0, 0, 1, 0});
        assertEquals(5, lzma.getAuxEntry(0).getAvailable());
        assertDoesNotThrow(lzma::validateCodes);
        assertThrows(CoreException.class, initialized(196865L, new byte[]{0x5D})::validateCodes);

        // 7z stores BCJ with no properties; Delta has one byte, its distance
        assertDoesNotThrow(initialized(50528515L, null)::validateCodes);
        assertDoesNotThrow(initialized(3L, new byte[]{0})::validateCodes);
        assertThrows(CoreException.class, initialized(3L, null)::validateCodes);
    }
}
