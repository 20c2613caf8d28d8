package com.velsavan.chess1;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Connects to SERVERIP:SERVERPORT and reads on the thread that calls run(). Each received chunk
 * goes to the listener, and writes go through sendMessage.
 */
public class TCPClient {

	public String SERVERIP = "freechess.org";
	public int SERVERPORT = 5000;
	private OnMessageReceived mMessageListener = null;
	public boolean mRun = false;
	// writer for sending messages to the server
	PrintWriter out;
	BufferedReader in;
	Socket socket;
	private String serverMessage;
	
	/**
	 *  Constructor of the class. OnMessagedReceived listens for the messages
	 * received from server
	 */
	public TCPClient(OnMessageReceived listener) {
		
		mMessageListener = listener;
	}

	/**
	 * Sends the message to the server on a background thread.
	 * Returns false if the socket is not connected.
	 */
	public boolean sendMessage(final String message) {
		
		// socket is null until run() has created it, which gives false like a socket not connected.
		if(socket != null && socket.isConnected()) {
		// The write runs on its own thread so the caller, such as the UI thread, never does
		// network I/O. The method returns true once that thread starts, not when the write
		// succeeds.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

		  	try {
		  		
		  		out.println(message);
		  		out.flush();
		  		
				} catch (Exception e) {
					
					e.printStackTrace();
					
					Log.d("send error", "tcp hata");
				}
				
				
			}
		}).start(); 
		
		return true;
		} else {
		  	return false;
		}
	}

	public void stopClient() {

		mRun = false;

	}

	/**
	 * Blocks until stopClient() is called, the server closes or the stream fails, so run this off
	 * the main thread.
	 */
	public void run() {

		mRun = true;
		
		try {
			InetAddress serverAddr = InetAddress.getByName(SERVERIP);

	        // close any previous connection, then create a new socket
			try {socket.close();socket = null;} catch(Exception e) {} 
			
			socket =new Socket(serverAddr, SERVERPORT);
			
			try {

				//sends the message to the server
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				serverMessage = "";
				
				InputStream input = socket.getInputStream();
				byte[] buffer = new byte[4096];
				int read;
				
				//in this while the client listens for the messages sent by the server
				while (mRun) {
	
					  // read() blocks, so stopClient() takes effect only after the next read
					  // returns.
					  read = input.read(buffer);
					  if (read > 0) {
						  serverMessage = "";
						  // Each byte becomes one char, so a multi-byte character arrives as
						  // several chars. A chunk is whatever one read() returned, not one
						  // complete server line.
						  for (int i=0;i < read;++i) serverMessage += (char) buffer[i];
						  if (serverMessage != null && serverMessage.length() > 0 ) {
							  mMessageListener.messageReceived(serverMessage);
						  }
					  }
					  // -1: the server closed the connection.
					  if (read < 0) break;

				}
			}
			catch (Exception e) {

				Log.e("TCP", "S: Error");

			}
			finally {
				//the socket must be closed. It is not possible to reconnect to this socket
				// after it is closed, which means a new socket instance has to be created.
				mRun = false;
				socket.close();
			}

		} catch (Exception e) {

			mRun = false;

			Log.e("TCP", "C: Error");

		}

	}

	// Callback for messages received from the server
	public interface OnMessageReceived {
		public void messageReceived(String message);
	}
	

	/**
	 * Uses the timeseal socket class through reflection when it is present and has a (String, int)
	 * constructor. Otherwise this falls back to a plain Socket.
	 */
	protected Socket connectImpl(String mHost, int mPort)
			throws IOException {
		Socket mSocket = null;
		/** try to connect with free.freechess.timeseal */
		try {
			Class<?> classRef = Class.forName("free.freechess.timeseal.TimesealingSocket");
			Constructor<?> constructor = classRef.getConstructor(String.class, int.class);
			mSocket = (Socket) constructor.newInstance(mHost, new Integer(mPort));
		} catch (ClassNotFoundException e) {
			// ignore, if the timeseal class is not present
		} catch (SecurityException e) {
			// we are not allowed to to this, give up
		} catch (NoSuchMethodException e) {
			// timeseal class might have wrong version, give up
		} catch (IllegalArgumentException e) {
			// this should never happen
		} catch (InstantiationException e) {
			// the class is abstract, should never happen
		} catch (IllegalAccessException e) {
			// we are not allowed to to this, give up
		} catch (InvocationTargetException e) {
			// The constructor's own exception is rethrown unwrapped, so callers see the original
			// IOException or RuntimeException.
			Throwable te = e.getTargetException();
			if (te instanceof IOException)
				throw (IOException) te;
			else if (te instanceof RuntimeException)
				throw (RuntimeException) te;
			else if (te instanceof Error)
				throw (Error) te;
			e.printStackTrace();
		}
		if (mSocket == null) {
			mSocket = new Socket(mHost, mPort);
		}
		return mSocket;
	}

	/**
	 * Same as connectImpl, but with the timestamp socket class.
	 */
	protected Socket connectImpl_icc(String mHost, int mPort)
			throws IOException {
		Socket mSocket = null;
		/** try to connect with free.chessclub.timestamp */
		try {
			Class<?> classRef = Class.forName("free.chessclub.timestamp.TimestampingSocket");
			Constructor<?> constructor = classRef.getConstructor(String.class, int.class);
			mSocket = (Socket) constructor.newInstance(mHost, new Integer(mPort));
		} catch (ClassNotFoundException e) {
			// ignore, if the timestamp class is not present
		} catch (SecurityException e) {
			// we are not allowed to to this, give up
		} catch (NoSuchMethodException e) {
			// timestamp class might have wrong version, give up
		} catch (IllegalArgumentException e) {
			// this should never happen
		} catch (InstantiationException e) {
			// the class is abstract, should never happen
		} catch (IllegalAccessException e) {
			// we are not allowed to to this, give up
		} catch (InvocationTargetException e) {
			Throwable te = e.getTargetException();
			if (te instanceof IOException)
				throw (IOException) te;
			else if (te instanceof RuntimeException)
				throw (RuntimeException) te;
			else if (te instanceof Error)
				throw (Error) te;
			e.printStackTrace();
		}
		if (mSocket == null) {
			mSocket = new Socket(mHost, mPort);
		}
		return mSocket;
	}


}
