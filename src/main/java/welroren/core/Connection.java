package welroren.core;

import welroren.util.Target;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A link between two WelroRen processes on this machine (the Desktop and a
 * second Desktop or the HotSync conduit) over a port of the loopback address.
 * A command is a string with one string argument; the commands that arrive
 * go to the target, and when the other side goes away the target gets
 * "connectionClosed" with this Connection.
 */
public class Connection implements Runnable {

	int port;

	Target target;

	ServerSocket server;

	Socket socket;

	DataOutputStream out;

	/** The command sendCommandSync waits for. */
	String ackCommand;

	public Connection(int port) {
		this.port = port;
	}

	public void setTarget(Target t) {
		target = t;
	}

	/**
	 * Serve the port; false when another process already serves it.
	 */
	public boolean createServer() {
		try {
			server = new ServerSocket(port, 5, InetAddress.getByName("localhost"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A server accepts the other side in the background, one after the other;
	 * otherwise connect to the process serving the port.
	 */
	public void connect() throws IOException {
		if (server == null)
			setSocket(new Socket(InetAddress.getByName("localhost"), port));
		Thread t = new Thread(this, "Connection " + port);
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		try {
			do {
				if (server != null)
					setSocket(server.accept());
				readCommands();
			} while (server != null);
		} catch (IOException e) {
			// the server was destroyed
		}
	}

	synchronized void setSocket(Socket s) throws IOException {
		socket = s;
		out = new DataOutputStream(s.getOutputStream());
	}

	void readCommands() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				String command = in.readUTF();
				String arg = in.readUTF();
				synchronized (this) {
					if (command.equals(ackCommand)) {
						ackCommand = null;
						notifyAll();
					}
				}
				if (target != null)
					target.performCommand(command, arg);
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			out = null;
			notifyAll();
		}
		if (target != null)
			target.performCommand("connectionClosed", this);
	}

	public synchronized boolean isConnected() {
		return out != null;
	}

	/**
	 * Send a command; nothing happens while not connected.
	 */
	public synchronized void sendCommand(String command, String arg) throws IOException {
		if (out == null)
			return;
		out.writeUTF(command);
		out.writeUTF(arg);
		out.flush();
	}

	/**
	 * Send a command and wait until the other side answers with ackCommand
	 * (or goes away).
	 */
	public synchronized void sendCommandSync(String command, String arg, String ackCommand) throws IOException {
		if (out == null)
			return;
		this.ackCommand = ackCommand;
		sendCommand(command, arg);
		while (this.ackCommand != null && out != null) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void destroy() throws IOException {
		if (server != null)
			server.close();
		if (socket != null)
			socket.close();
	}
}
