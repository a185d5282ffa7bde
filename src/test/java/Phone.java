import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The phone the tests hold: the game-server stand-in on a free port and GameMIDlet started by
 * MicroEmulator's headless mode with a JAD that points Server-URL at it.
 */
final class Phone {

	static ShowHandServer server;
	static GameMIDlet midlet;

	/** Starts the stand-in once, and the MIDlet when none of ours is running; waits for the menu. */
	static synchronized GameMIDlet start() throws Exception {
		if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
			return midlet;
		}
		if (server == null) {
			server = new ShowHandServer(0);
			server.start();
		}
		String jad = "target/test.jad";
		OutputStream out = new FileOutputStream(jad);
		out.write(("Server-URL: http://127.0.0.1:" + server.port() + "/\n").getBytes("UTF-8"));
		out.close();
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet", "--propertiesjad", jad});
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		waitFor("the main menu", () -> current() == midlet.menuScreen);
		return midlet;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return midlet.display.getCurrent();
	}

	static void press(int... keys) {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
		}
	}

	/** Picks the entry of the current list and presses select on it. */
	static void choose(String entry) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
			}
		}
		press(-5);
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** A request as the client writes it (writeUTF), and the reply without its length byte. */
	static String post(String path, String text) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
		c.setDoOutput(true);
		new DataOutputStream(c.getOutputStream()).writeUTF(text);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			reply.write(b);
		}
		return new String(reply.toByteArray(), 1, reply.size() - 1, "ISO-8859-1");
	}
}
