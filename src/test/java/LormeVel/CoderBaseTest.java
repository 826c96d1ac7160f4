package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CoderBaseTest {
    private static CoderBase create(long id, boolean encode) {
        return CoderBase.createCoder(CoderInfo.forId(id), encode);
    }

    @Test
    void createsTheCoderOfEachId() {
        assertInstanceOf(LzmaEncoder.class, create(196865L, true));
        assertInstanceOf(LzmaDecoder.class, create(196865L, false));
        assertInstanceOf(Lzma2Encoder.class, create(33L, true));
        assertInstanceOf(Lzma2Decoder.class, create(33L, false));
        assertInstanceOf(FilterCoder.class, create(50528515L, false));
        assertInstanceOf(FilterCoder.class, create(3L, true));
        assertInstanceOf(BZip2Coder.class, create(262658L, true));
        assertInstanceOf(CopyCoder.class, create(0L, false));
        assertInstanceOf(DeflateCoder.class, create(262408L, false));
        assertInstanceOf(AesCoder.class, create(116459265L, false));
        assertNull(create(197633L, false));
        assertNull(CoderInfo.forId(12345L));
        assertNull(CoderBase.createCoder(new CoderInfo(12345L, "x", 1, 1, null), true));
        assertEquals("Delta encoder", create(3L, true).name);
    }

    @Test
    void passesPropertiesAndValidatesAuxEntries() {
        CoderInfo info = CoderInfo.forId(196865L);
        info.properties = new byte[]{0x5D, 0, 0, 1, 0};
        CoderBase coder = CoderBase.createCoder(info, false);
        coder.initialize();
        assertEquals(5, coder.getAuxEntry(0).getAvailable());
        coder.validateCodes();

        info.properties = new byte[]{0x5D};
        CoderBase shortProperties = CoderBase.createCoder(info, false);
        shortProperties.initialize();
        assertThrows(CoreException.class, shortProperties::validateCodes);
    }

    @Test
    void idConstructorRefusesUnknownId() {
        CoreException e = assertThrows(CoreException.class, () -> new CoderBase(12345L) {
            @Override
            public void initialize() {
            }
        });
        assertEquals("Not supported coder id:12345", e.getMessage());
    }
}
