package LormeVel;

/**
 * Delegating wrapper around a protocol client that forwards its events to a listener.
 */
public class DelegatingProtocolHandler implements ProtocolEventHandler {

	private ProtocolClient client	= null;
	private ClientListener listener	= null;
	/**
	 * Creates a new delegating protocol handler instance with no listener.	 
	 */
	public DelegatingProtocolHandler() {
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
	 * @param factory	Object handed to the client; this handler is used when null.
	 */
	public DelegatingProtocolHandler(ClientListener listener, Object factory) {
	    super();
	    this.listener = listener;

	    try {
			client = new ProtocolClient(this, (factory == null)? this: factory);
			client.initializing = true;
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

	@Override
	public void onConnectionStatus(String arg0, int arg1, String arg2) {
		if (this.listener != null ) {
			this.listener.onConnectionStatus(arg0, arg1, arg2);
		}		
	}

	@Override
	public void onTransferStatus(String arg0, String arg1, boolean arg2, long arg3, String arg4) {
		if (this.listener != null ) {
			this.listener.onTransferStatus(arg0, arg1, arg2, arg3, arg4);
		}		
	}

	@Override
	public void onStatusCode(int arg0) {
		if (this.listener != null ) {
			this.listener.onStatusCode(arg0);
		}		
	}

	@Override
	public void onReply(int statusCode, String message) {
		if (this.listener != null ) {
			this.listener.onReply(statusCode, message);
		}		
	}

	@Override
	public void onError(int arg0, String arg1) {
		if (this.listener != null ) {
			this.listener.onError(arg0, arg1);
		}		
	}

	@Override
	public void onCertificate(byte[] arg0, String arg1, String arg2, String arg3, boolean[] arg4) {
		if (this.listener != null ) {
			this.listener.onCertificate(arg0, arg1, arg2, arg3, arg4);
		}		
	}

	@Override
	public void onLog(String arg0) {
		if (this.listener != null ) {
			this.listener.onLog(arg0);
		}		
	}

	@Override
	public void onEndTransfer(int value) {
		if (this.listener != null ) {
			this.listener.onEndTransfer(value);
		}		
	}

	@Override
	public void onTransferData(int arg0, long arg1, int arg2, byte[] arg3) {
		if (this.listener != null ) {
			this.listener.onTransferData(arg0, arg1, arg2, arg3);
		}		
	}
}
