/*
 * Wraps one accepted socket with a UTF-8 line reader and writer, built once in the constructor, so
 * every caller shares the same buffered reader and writer. Closing goes through the socket itself.
 */
package com.ibm.etools.zLinux.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The daemon's connection to one client (an SSLSocket when SSL is on).
 */
public class AbstractSocketImpl
{
	private Socket _socket;
	private BufferedReader _reader;
	private Writer _writer;

	public AbstractSocketImpl(Socket socket) throws IOException
	{
		_socket = socket;
		_reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		// Text reaches the client only when the writer is flushed, which is why
		// RseDaemon.writeString flushes after each line.
		_writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	public BufferedReader getReader()
	{
		return _reader;
	}

	public Writer getWriter()
	{
		return _writer;
	}

	public void close() throws IOException
	{
		_socket.close();
	}
}
