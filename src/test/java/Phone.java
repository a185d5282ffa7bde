import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * The phone the tests hold: the game-server stand-in on a free port and GameMIDlet started by
 * MicroEmulator's headless mode with a JAD that points Server-URL at it.
 */
final class Phone {

	static ShowHandServer server;
	static GameMIDlet midlet;

	/** Starts the stand-in once, and the MIDlet when none of ours is running; waits for the menu. */
	static synchronized GameMIDlet start() throws Exception {
		if (!running()) {
			launch();
		}
		waitFor("the main menu", () -> current() == midlet.menuScreen);
		return midlet;
	}

	/** Starts the stand-in once and the MIDlet anew, and comes back as soon as the MIDlet runs. */
	static synchronized void launch() throws Exception {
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
	}

	/** False once the MIDlet is destroyed: MicroEmulator drops its context then. */
	static boolean running() {
		return midlet != null && MIDletBridge.getMIDletContext(midlet) != null;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return midlet.display.getCurrent();
	}

	/** Presses keys on the canvas that shows, each handled before the next. */
	static void press(int... keys) {
		for (int key : keys) {
			if (current() instanceof TableCanvas) {
				((TableCanvas) current()).keyPressed(key);
			} else {
				((ShowHandCanvas) current()).keyPressed(key);
			}
		}
	}

	/** Waits for a list holding the entry, picks the entry and presses the soft key 确定. */
	static void choose(String entry) throws InterruptedException {
		waitFor(entry, () -> index(entry) >= 0);
		((List) current()).setSelectedIndex(index(entry), true);
		command("确定");
	}

	private static int index(String entry) {
		Displayable list = current();
		for (int i = 0; list instanceof List && i < ((List) list).size(); i++) {
			if (((List) list).getString(i).equals(entry)) {
				return i;
			}
		}
		return -1;
	}

	/** Presses the soft key that holds the command of that label on the current screen. */
	static void command(String label) {
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, current());
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		waitFor(what, 100, condition);
	}

	/** Polls the condition every few milliseconds, for what shows only briefly. */
	static void waitFor(String what, int pollMillis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " on " + current());
			}
			Thread.sleep(pollMillis);
		}
	}

	/**
	 * From the menu to the lobby, once it shows the four tables and the table screen that it builds
	 * in the background is whole (a player quicker than that would meet it half built).
	 */
	static TableCanvas lobby() throws Exception {
		start();
		choose("开始游戏");
		TableCanvas lobby = lobbyShown();
		waitFor("the table screen built", () -> midlet.gameScreen == null || field(midlet.gameScreen, "cleanerTask") != null);
		return lobby;
	}

	/** Waits for the lobby to show the four tables. */
	static TableCanvas lobbyShown() throws InterruptedException {
		TableCanvas lobby = midlet.lobbyScreen;
		waitFor("the lobby", () -> current() == lobby && Screen.of(lobby).count(lobby.deskImage) == 4);
		return lobby;
	}

	/** From the lobby to the main menu by the seat menu's 回菜单. */
	static void backToMenu() throws InterruptedException {
		press(-6);
		choose("回菜单");
		waitFor("the menu", () -> current() == midlet.menuScreen);
	}

	/** A private field of the game's, read as the screen keeps it. */
	static Object field(Object of, String name) {
		try {
			java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Brings the player from the menu to a seat (0 top .. 3 right) of table 0 by the lobby's keys. */
	static ShowHandCanvas sit(int seat) throws Exception {
		lobby();
		// left, left, up, up, left ends on the left seat of table 0 from any seat
		press(-3, -3, -1, -1, -3);
		press(new int[][] {{-1}, {}, {-2}, {-4}}[seat]);
		press(-6);
		choose("入座");
		waitFor("the table", () -> current() == midlet.gameScreen);
		return midlet.gameScreen;
	}

	/** From the table back to the main menu: ready when before it, 重选玩家, then 回菜单. */
	static void leave() throws Exception {
		ShowHandCanvas table = midlet.gameScreen;
		int state = table.states[table.mySeat];
		if (current() == table && (state == 0 || state == 1 || state == 3)) {
			press(-7);
			waitFor("ready", () -> table.states[table.mySeat] % 2 == 0 && table.states[table.mySeat] > 0);
		}
		if (current() == table) {
			press(-7);
		}
		choose("重选玩家");
		lobbyShown();
		backToMenu();
	}

	/** A second player, as plain requests: a new id, seated at table 0 of the stored level. */
	static String rival(int sex, int seat) throws Exception {
		if (!running()) {
			start();
		}
		String level = midlet.settingsStore.readRecord(2);
		String lobby = post("gameInit", "10100000" + sex + level + "40");
		String id = lobby.substring(0, 5);
		post("gameStart", id + lobby.substring(5, 9) + seat + "40");
		return id;
	}

	/** Takes the rival's messages until one starts with the prefix. */
	static String await(String id, String prefix) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		for (String m = ""; System.currentTimeMillis() < end; m = post("showhand/Accept", id)) {
			if (m.startsWith(prefix)) {
				return m;
			}
			if (m.equals("A")) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("timed out waiting for " + prefix + " to " + id);
	}

	/** A chat line as the client sends it: one length byte, then each char as two bytes. */
	static void chat(String id, String text) throws Exception {
		String body = id + text;
		HttpURLConnection c = connect("chat");
		DataOutputStream out = new DataOutputStream(c.getOutputStream());
		out.writeByte(2 * body.length());
		out.writeChars(body);
		c.getInputStream().close();
	}

	/** A request as the client writes it (writeUTF), and the reply without its length byte. */
	static String post(String path, String text) throws Exception {
		HttpURLConnection c = connect(path);
		new DataOutputStream(c.getOutputStream()).writeUTF(text);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			reply.write(b);
		}
		return new String(reply.toByteArray(), 1, reply.size() - 1, "ISO-8859-1");
	}

	private static HttpURLConnection connect(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
		c.setDoOutput(true);
		return c;
	}
}
