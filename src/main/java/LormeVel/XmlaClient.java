/*
 * Wraps an XmlaComponent so callers can send XMLA requests without handling checked exceptions,
 * and relays each component event to an optional listener. The component is created with this
 * object as its event sink and is configured with fixed defaults before use. Each XmlaException
 * raised while configuring, sending or reading a setting is rethrown as an UncheckedXmlaException.
 */
package LormeVel;

public class XmlaClient implements XmlaEvents {
	
	private XmlaComponent client;
	private XmlaListener listener;

	public XmlaClient() {
		
		this(null);
	}

	public XmlaClient(XmlaListener listener) {
		
		this(listener, null);
	}

	public XmlaClient(XmlaListener listener, Object owner) {
		
		this.listener = listener;
		try {
			
			// The owner defaults to this wrapper when none is given; the initializing flag stays
			// true while the defaults below are applied.
			client = new XmlaComponent(this, owner == null ? this : owner);
			client.initializing = true;

			// Defaults: no proxy and no proxy credentials, SSL off, no user, region us, no retries
			// and a timeout of 60.
			client.setAutoDetectProxy(false);
			client.setProxyType(0);
			client.setProxyHost("");
			client.setProxyPassword("");
			client.setProxyPort(0);
			client.setAuthScheme(0);
			client.setProxyUser("");
			client.setSslEnabled(false);
			client.setUser("");
			client.setRegion("us");
			client.setRetryCount(0);
			client.setTimeout(60);
		} 
		catch (XmlaException e) { throw new UncheckedXmlaException(e); } 
		client.initializing = false;
	}

	public void executeCommand(String statement) {
		
		try {

			XmlaRequest request = new XmlaRequest(statement);
			client.send(request);
		} 
		catch (XmlaException e) {

			throw new UncheckedXmlaException(e);
		}
	}

	/**
	 * Sends a request built from the type code, command, schema and restriction strings, unlike
	 * executeCommand, which sends a bare statement.
	 */
	public void executeStatement(int type, String command, String schema, String restriction) {

		try {
			
			XmlaRequest request = new XmlaRequest(type, command, schema, restriction);
			client.send(request);
		} 
		catch (XmlaException e) {

			throw new UncheckedXmlaException(e);
		}
	}
	
	/**
	 * Reads a setting through the component's config call, which takes only the name.
	 */
	public String getProperty(String name) {

		try {

			return client.config(name);
		} 
		catch (XmlaException e) {

			throw new UncheckedXmlaException(e);
		}
	}

	/**
	 * Each event handler forwards to the listener only when one was given; with no listener,
	 * events are dropped.
	 */
	@Override
	public void onStart(int requestId) {

		if (listener != null)
			listener.onStart(requestId);
	}

	@Override
	public void onMessage(int requestId, String message) {

		if (listener != null)
			listener.onMessage(requestId, message);
	}

	@Override
	public void onProgress(int requestId, int percentage, boolean[] proceed) {

		if (listener != null)
			listener.onProgress(requestId, percentage, proceed);
	}

	@Override
	public void onNamedEvent(String requestId, String message) {

		if (listener != null)
			listener.onNamedEvent(requestId, message);
	}

	@Override
	public void onError(int errorCode, String state, String message) {

		if (listener != null)
			listener.onError(errorCode, state, message);
	}

	@Override
	public void onTrace(int requestId, String type, String subtype, long duration, String begin, String end, String message) {

		if (listener != null)
			listener.onTrace(requestId, type, subtype, duration, begin, end, message);
	}

	@Override
	public void onStats(int stage, long duration, long rowCount, int recordLength) {

		if (listener != null)
			listener.onStats(stage, duration, rowCount, recordLength);
	}

	@Override
	public void onData(byte[] image, String name, String description, String buildDate, boolean[] proceed) {

		if (listener != null)
			listener.onData(image, name, description, buildDate, proceed);
	}

	@Override
	public void onWarning(String message) {

		if (listener != null)
			listener.onWarning(message);
	}

	@Override
	public void onEnd(int requestId) {

		if (listener != null)
			listener.onEnd(requestId);
	}

	/**
	 * Binary chunks are passed on unchanged, with their offset and size.
	 */
	@Override
	public void onBinary(int requestId, long offset, int size, byte[] chunk) {

		if (listener != null)
			listener.onBinary(requestId, offset, size, chunk);
	}
}
