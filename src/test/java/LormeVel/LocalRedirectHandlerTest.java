package LormeVel;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LocalRedirectHandlerTest {
    private final HttpClient browser = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final OAuthSettings settings = new OAuthSettings();
    private final LocalRedirectHandler handler = new LocalRedirectHandler(settings);

    LocalRedirectHandlerTest() {
        handler.applyLicense();
        handler.setHost("127.0.0.1");
        handler.setPort(0);
        handler.setSuccessBody("<p>signed in</p>");
        handler.setFinalBody("<p>done</p>");
    }

    private String get(String pathAndQuery) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + handler.getPort() + pathAndQuery)).build();
        return browser.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    @AfterEach
    void close() {
        handler.close();
    }

    @Test
    void storesAuthorizationCodeAndAnswersWithSuccessBody() throws Exception {
        handler.start();
        assertTrue(handler.isRunning());
        assertEquals("<p>signed in</p>", get("/?code=abc&state=x"));
        assertEquals("abc", settings.getAuthorizationCode());
        assertEquals("x", settings.getRedirectParameters().get("state"));
        assertTrue(handler.isHandled());
        assertFalse(handler.isStarted());
    }

    @Test
    void storesErrorAndAnswersWithFinalBody() throws Exception {
        handler.start();
        assertEquals("<p>done</p>", get("/?error=access_denied&error_description=user%20said%20no&error_uri=http%3A%2F%2Fh"));
        assertEquals("access_denied", settings.getError());
        assertEquals("user said no", settings.getErrorDescription());
        assertEquals("http://h", settings.getErrorUri());
        assertFalse(handler.isHandled());
    }

    @Test
    void implicitGrantMovesFragmentThenStoresTokens() throws Exception {
        settings.setVersion("2.0");
        settings.setGrantType("implicit");
        handler.start();
        assertTrue(get("/").contains("window.location=url.replace(/#/, \"?\")"));
        assertEquals("<p>signed in</p>", get("/?access_token=t%2B1&refresh_token=r&expires_in=3600&redirect=1"));
        assertEquals("t+1", settings.getAccessToken());
        assertEquals("r", settings.getRefreshToken());
        assertEquals(3600, settings.getExpiresIn());
    }

    @Test
    void stopAndCloseEndListening() throws Exception {
        handler.start();
        handler.stop();
        assertFalse(handler.isRunning());
        handler.start();
        assertTrue(handler.isRunning());
        int port = handler.getPort();
        handler.close();
        assertFalse(handler.isRunning());
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/?code=1")).build();
        assertThrows(ConnectException.class, () -> browser.send(request, HttpResponse.BodyHandlers.ofString()));
    }
}
