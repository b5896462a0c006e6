/*
 * Wraps a kernel Proxy of an InputStream as a plain InputStream, fetching the referenced stream
 * again on every read and close instead of keeping it. When the proxy holds a null reference, both
 * reads throw IOException, while close quietly does nothing.
 */
package com.bravetor.kf.util;

import ej.kf.Proxy;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads through a kernel proxy on a stream. A proxy with no reference means the resource was not
 * found, so reading fails.
 */
public class InputStreamProxy extends InputStream {
	private final Proxy<InputStream> proxy;

	public InputStreamProxy(Proxy<InputStream> proxy) {
		this.proxy = proxy;
	}

	private InputStream stream() throws IOException {
		InputStream stream = proxy.getReference();
		if (stream == null) {
			throw new IOException("No resource");
		}
		return stream;
	}

	@Override
	public int read() throws IOException {
		return stream().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return stream().read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		InputStream stream = proxy.getReference();
		if (stream != null) {
			stream.close();
		}
	}
}
