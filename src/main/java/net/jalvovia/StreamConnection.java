package net.jalvovia;

import java.io.InputStream;
import java.io.OutputStream;

import app.collections.Releasable;

/**
 * A two-way byte stream connection that is released when finished.
 */
public interface StreamConnection extends Releasable {
	public OutputStream getOutputStream();
	public InputStream getInputStream();
}
