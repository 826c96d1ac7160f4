/*
 * Drives XmlaClient against a local XmlaServerStandIn and checks the order and content of the
 * listener events it raises. EventRecorder turns each XmlaListener call into a string (the method
 * name, a space, then its arguments) and appends it to events. names keeps only the method names
 * so tests can compare call order. The server address is given through getProperty with a URL=
 * argument before each request.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XmlaClientTest {
    private static XmlaServerStandIn server;
    /**
     * Created fresh for each test instance, so each test sees only its own events.
     */
    private final List<String> events = new ArrayList<>();
    private final XmlaClient client = new XmlaClient(EventRecorder.record(XmlaListener.class, events));

    @BeforeAll
    static void startServer() throws Exception {
        server = XmlaServerStandIn.start(0, Path.of("stubs/xmla-model.txt"));
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private List<String> names() {
        // Cuts each event at its first space, so an onMessage entry becomes just onMessage.
        return events.stream().map(e -> e.substring(0, e.indexOf(' '))).collect(Collectors.toList());
    }

    @Test
    void discoversTheColumnsOfATable() {
        client.getProperty("URL=" + server.url());
        client.executeStatement(XmlaRequest.DISCOVER, "DBSCHEMA_COLUMNS", "Model", "TABLE_NAME=Regions");
        // Each of the two column rows arrives as its own onMessage, between onStart and the
        // closing onStats and onEnd.
        assertEquals(List.of("onStart", "onMessage", "onMessage", "onStats", "onEnd"), names());
        assertTrue(events.get(1).contains("COLUMN_NAME=Region&"), events.get(1));
        // Row fields are URL-encoded, so quotes and brackets appear as %27, %5B and %5D.
        assertTrue(events.get(2).contains("LEVEL_UNIQUE_NAME=%27Regions%27%5BManager%5D"), events.get(2));
    }

    @Test
    void executesAStatementAndGetsTheRows() {
        client.getProperty("URL=" + server.url());
        client.executeCommand("EVALUATE 'Sales'");
        assertEquals(List.of("onStart", "onMessage", "onMessage", "onMessage", "onStats", "onEnd"), names());
        // Each onMessage carries a row number and the row as encoded name=value pairs. The space
        // in Total Sales becomes a plus, and an empty value ends with =.
        assertEquals("onMessage [1, SaleId=1&Region=East&Year=2024&Amount=100.5&Total+Sales=]", events.get(1));
        // After a command has run, timeout reads back as 60.
        assertEquals("60", client.getProperty("timeout"));
    }

    @Test
    void faultsAndUnreachableServersRaiseErrors() throws Exception {
        client.getProperty("URL=" + server.url());
        UncheckedXmlaException fault = assertThrows(UncheckedXmlaException.class, () -> client.executeCommand("EVALUATE 'Nothing'"));
        assertEquals("The statement names no table of the model.", fault.getMessage());
        // A server fault raises UncheckedXmlaException with the fault text and reports the HTTP
        // status, fault code and text to onError.
        assertEquals("onError [500, soap:Client, The statement names no table of the model.]", events.get(events.size() - 1));

        int freePort;
        // Binding and then closing a socket on port 0 yields a port number that nothing should be
        // listening on afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        client.getProperty("URL=http://127.0.0.1:" + freePort + "/xmla");
        assertThrows(UncheckedXmlaException.class, () -> client.executeCommand("EVALUATE 'Sales'"));
        // A connection failure reports -1 in place of an HTTP status, followed by a CONNECT code.
        assertTrue(events.get(events.size() - 1).startsWith("onError [-1, CONNECT"));
    }
}
