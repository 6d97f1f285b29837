/*
 * Pairs output and input streams with libGDX Disposable release for two-way connections.
 */
package net.jalvovia;

import java.io.InputStream;
import java.io.OutputStream;

import com.badlogic.gdx.utils.Disposable;

public interface StreamConnection extends Disposable {
	public OutputStream getOutputStream();
	public InputStream getInputStream();
}
