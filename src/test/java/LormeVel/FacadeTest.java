/*
 * Drives three wrappers with listeners from EventRecorder and compares the exact events each call
 * produces. ForwardingLogger reads default settings and turns messages and records into transfer
 * events. ForwardingListener sets and reads settings and warns on unknown names, and
 * DelegatingProtocolHandler logs commands and replies. Bad input comes out as WrappedException or
 * DriverRuntimeException around a checked cause.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class FacadeTest {
    /**
     * JUnit creates a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    void forwardingLoggerReadsDefaultsAndForwardsItemEvents() {
        ForwardingLogger logger = new ForwardingLogger(EventRecorder.record(MailListener.class, events));
        assertEquals("Inbox", logger.getString("Mailbox"));
        assertEquals("SHA256", logger.getString("digestalgorithm"));
        assertEquals("60", logger.getString("Timeout"));

        logger.sendMessage("hello");
        // sendRecord joins its fields with tabs and puts its first argument, 2, into the message
        // info; sendMessage leaves that slot empty.
        logger.sendRecord(2, "a", "b", "c");
        assertEquals(List.of("onTransferStart [1]", "onMessageInfo [1, , , , , 5]", "onTransfer [1, 5, 100, hello]",
                "onTransferEnd [1]", "onTransferStart [1]", "onMessageInfo [2, 2, , , , 5]",
                "onTransfer [1, 5, 100, a\tb\tc]", "onTransferEnd [1]"), events);
        assertThrows(WrappedException.class, () -> logger.getString(""));
    }

    @Test
    void forwardingListenerSetsAndReadsSettings() {
        ForwardingListener parser = new ForwardingListener(EventRecorder.record(ParserListener.class, events));
        assertEquals("false", parser.evaluate("Active"));
        // A name=value argument sets the setting and returns an empty string; reading it back
        // ignores case.
        assertEquals("", parser.evaluate("Depth=3"));
        assertEquals("3", parser.evaluate("depth"));
        assertEquals("", parser.evaluate("Missing"));
        assertEquals(List.of("onWarning [The setting Missing is not set.]"), events);

        WrappedException e = assertThrows(WrappedException.class, () -> parser.evaluate("=1"));
        assertInstanceOf(CoreException.class, e.getCause());
    }

    @Test
    void delegatingProtocolHandlerForwardsRepliesAndFailures() {
        DelegatingProtocolHandler handler = new DelegatingProtocolHandler(EventRecorder.record(ClientListener.class, events));
        handler.sendCommand("NOOP");
        // The trailing "xy" is sent as transfer data before the reply, and the given 250 takes the
        // place of the default 200.
        handler.sendCommand(250, "MAIL", "FROM:<a@b>", "xy");
        assertEquals("LIST", handler.query("LIST"));
        assertEquals(List.of("onLog [> NOOP]", "onReply [200, NOOP]", "onLog [> MAIL FROM:<a@b>]",
                "onTransferData [0, 2, 100, [120, 121]]", "onEndTransfer [0]", "onReply [250, MAIL FROM:<a@b>]",
                "onLog [> LIST]", "onReply [200, LIST]"), events);

        DriverRuntimeException e = assertThrows(DriverRuntimeException.class, () -> handler.sendCommand(" "));
        assertInstanceOf(DriverException.class, e.getCause());
        assertThrows(DriverRuntimeException.class, () -> handler.query(""));
    }
}
