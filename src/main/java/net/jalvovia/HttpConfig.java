/*
 * Mutable HTTP settings holder with defaults: a 5000 timeout, up to 20 followed redirects,
 * 4096-byte buffers, caching on and keep-alive off.
 */
package net.jalvovia;

public class HttpConfig {
	public int timeoutMillis = 5000;
	public int retryDelay = 0;
	public int retryMode = 1;
	public int retryCount = 0;
	public int maxRedirects = 20;
	public boolean followRedirects = true;
	public boolean useCache = true;
	public int readBufferSize = 4096;
	public int writeBufferSize = 4096;
	public boolean keepAlive = false;
	public int proxyMode = 0;
	public int proxyPort = 0;
}
