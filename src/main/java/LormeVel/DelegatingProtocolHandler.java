package LormeVel;

/**
 * Delegating wrapper around a protocol client that forwards its events to a listener.
 */
public class DelegatingProtocolHandler implements ProtocolEventHandler {

	/**
	 * The client is created in the constructor and reports all its events back to this handler.
	 */
	private ProtocolClient client	= null;
	private ClientListener listener	= null;
	/**
	 * Creates a new delegating protocol handler instance with no listener.	 
	 */
	public DelegatingProtocolHandler() {
		// Same as passing a null listener: every event is dropped.
		this(null);
	}
	
	/**
	 * Creates a new delegating protocol handler instance.
	 * 
	 * @param listener Client listener implementation or null to disable listener events.
	 */
	public DelegatingProtocolHandler(ClientListener listener) {
		this(listener, null);
	}
	
	/**
	 * Creates a new delegating protocol handler instance.
	 * 
	 * @param listener	Client listener implementation or null to disable listener events.
	 * @param owner	Object handed to the client; this handler is used when null.
	 */
	public DelegatingProtocolHandler(ClientListener listener, Object owner) {
	    super();
	    this.listener = listener;

	    try {
			// This handler always receives the events. owner only replaces what the client is
			// handed as its owner, and defaults to this handler.
			client = new ProtocolClient(this, (owner == null)? this: owner);
			// Raised while the defaults below are applied and lowered at the end of the
			// constructor.
			client.initializing = true;
			// Defaults are no SSL, empty credentials and hosts, no proxy, keep-alive on, 3 retries
			// and a timeout of 60.
			client.setUseSsl(false);
			client.setUser("");
			client.setPassword("");
			client.setCompressionEnabled(false);
			client.setKeepAlive(true);
			client.setRemoteHost("");
			client.setLocalHost("");
			client.setProxyHost("");
			client.setProxyPort(0); 
			client.setRetryCount(3);
			client.setTimeout(60);
			client.setConfig("");
		}
		catch (DriverException sqle) {
		}
		client.initializing = false;
	}

	/**
	 * Sends the specified command to the server.
	 * 
	 * @param cmd The command to send to the server.
	 * 
	 * @throws DriverRuntimeException
	 */
	public void sendCommand(String cmd)	{
		try {
			// The checked DriverException is rethrown unchecked as DriverRuntimeException, so
			// callers need no throws clause. The other send and query methods do the same.
			client.execute(new ProtocolCommand(cmd));
		}
		catch ( DriverException e ) {
			throw new DriverRuntimeException(e);
		}
	}

	/**
	 * Sends the specified command and arguments to the server.
	 * 
	 * @param status Numeric command status code.
	 * @param msgCode Command code.
	 * @param msgText Command text.
	 * @param data Command data.
	 * 
	 * @throws DriverRuntimeException
	 */
	public void sendCommand(int status, String msgCode, String msgText, String data) {
		try {
			client.execute(new ProtocolCommand(status, msgCode, msgText, data));
		} catch (DriverException e) {
			throw new DriverRuntimeException(e);
		}
	}

	/**
	 * Sends a query to the server and returns its response.
	 *
	 * @param cmd Client command
	 * @return Response from server
	 * @throws DriverRuntimeException Thrown if the client fails
	 */
	public String query( String cmd ) {
        try{
            return this.client.sendQuery(cmd);
        } catch ( DriverException e ) {
            throw new DriverRuntimeException( e );
        }
    }

	/**
	 * Every callback forwards only when a listener is set; with no listener the event is silently
	 * dropped.
	 */
	@Override
	public void onConnectionStatus(String event, int statusCode, String description) {
		if (this.listener != null ) {
			this.listener.onConnectionStatus(event, statusCode, description);
		}		
	}

	@Override
	public void onTransferStatus(String direction, String name, boolean done, long bytes, String text) {
		if (this.listener != null ) {
			this.listener.onTransferStatus(direction, name, done, bytes, text);
		}		
	}

	@Override
	public void onStatusCode(int statusCode) {
		if (this.listener != null ) {
			this.listener.onStatusCode(statusCode);
		}		
	}

	@Override
	public void onReply(int statusCode, String message) {
		if (this.listener != null ) {
			this.listener.onReply(statusCode, message);
		}		
	}

	@Override
	public void onError(int errorCode, String description) {
		if (this.listener != null ) {
			this.listener.onError(errorCode, description);
		}		
	}

	/**
	 * The accept array is passed by reference, so values the listener writes into it are visible
	 * to the client.
	 */
	@Override
	public void onCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
		if (this.listener != null ) {
			this.listener.onCertificate(certificate, subject, issuer, status, accept);
		}		
	}

	@Override
	public void onLog(String message) {
		if (this.listener != null ) {
			this.listener.onLog(message);
		}		
	}

	@Override
	public void onEndTransfer(int direction) {
		if (this.listener != null ) {
			this.listener.onEndTransfer(direction);
		}		
	}

	@Override
	public void onTransferData(int direction, long bytesTransferred, int percentDone, byte[] data) {
		if (this.listener != null ) {
			this.listener.onTransferData(direction, bytesTransferred, percentDone, data);
		}		
	}
}
