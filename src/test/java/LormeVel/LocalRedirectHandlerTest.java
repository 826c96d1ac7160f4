/*
 * Feeds raw HTTP GET requests to LocalRedirectHandler and checks what it stores in OAuthSettings:
 * the authorization code and state, URL-decoded error fields, or implicit-grant tokens. Each test
 * gets a new handler and settings, and applyLicense runs in the constructor; the listener is
 * expected to stay down.
 */
package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class LocalRedirectHandlerTest {
    private final OAuthSettings settings = new OAuthSettings();
    private final LocalRedirectHandler handler = new LocalRedirectHandler(settings);

    LocalRedirectHandlerTest() {
        handler.applyLicense();
    }

    /**
     * Hands a browser's request to the handler as the daemon would; the unlicensed daemon holds
     * no connection to answer on.
     */
    private void browse(String pathAndQuery) {
        byte[] request = ("GET " + pathAndQuery + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        assertThrows(DriverRuntimeException.class, () -> handler.onDataIn("1", request, true));
    }

    @Test
    void listenerStaysDownWithoutAVerifiedLicence() {
        handler.start();
        assertFalse(handler.isRunning());
    }

    @Test
    void storesAuthorizationCodeAndState() {
        // A request for some other path, with false as the last argument, does not throw and does
        // not complete the flow.
        handler.onDataIn("2", "GET /favicon.ico HTTP/1.1\r\n".getBytes(StandardCharsets.UTF_8), false);
        browse("/?code=abc&state=x");
        assertEquals("abc", settings.getAuthorizationCode());
        assertEquals("x", settings.getRedirectParameters().get("state"));
        assertTrue(handler.isHandled());
        assertFalse(handler.isStarted());
    }

    @Test
    void storesErrorParameters() {
        browse("/?error=access_denied&error_description=user%20said%20no&error_uri=http%3A%2F%2Fh");
        assertEquals("access_denied", settings.getError());
        assertEquals("user said no", settings.getErrorDescription());
        assertEquals("http://h", settings.getErrorUri());
        assertFalse(handler.isHandled());
    }

    @Test
    void implicitGrantStoresTokensOfTheMovedFragment() {
        settings.setVersion("2.0");
        settings.setGrantType("implicit");
        // Under version 2.0 implicit grant, a bare request does not complete the flow; the tokens
        // come on a second request that carries them in its query with redirect=1.
        browse("/");
        assertFalse(handler.isHandled());
        // %2B decodes to +, giving t+1, and expires_in is read as a number.
        browse("/?access_token=t%2B1&refresh_token=r&expires_in=3600&redirect=1");
        assertEquals("t+1", settings.getAccessToken());
        assertEquals("r", settings.getRefreshToken());
        assertEquals(3600, settings.getExpiresIn());
        assertTrue(handler.isHandled());
    }
}
