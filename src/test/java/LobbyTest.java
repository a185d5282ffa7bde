import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class LobbyTest extends GameTest {

	@Test
	public void startGameShowsTheTablesWithTheirSeatsAndGivesAnId() throws Exception {
		rivals.add(Phone.rival(1, 3));
		TableCanvas lobby = Phone.lobby();
		assertNotEquals("00000", Phone.midlet.settingsStore.readRecord(1));
		Screen screen = Screen.of(lobby);
		assertTrue(screen.texts.containsAll(Arrays.asList("101", "102", "103", "104")));
		assertEquals(1, screen.count(lobby.girlImage));
		assertEquals(15, screen.count(lobby.pepImage));
		Phone.backToMenu();
	}

	@Test
	public void cursorMovesOverTheSixteenSeats() throws Exception {
		TableCanvas lobby = Phone.lobby();
		Phone.press(-3, -3, -1, -1, -3);
		assertEquals(1, Screen.of(lobby).cursor());
		int[] keys = {54, -4, 54, -2, 56, -2, -4, -3, 52, -3, -2, -1, 50, -1, -4, -4, -1};
		int[] seats = {21, 31, 51, 42, 43, 45, 54, 34, 24, 4, 15, 13, 12, 10, 21, 31, 40};
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			assertEquals("after key " + i, seats[i], Screen.of(lobby).cursor());
		}
		Phone.backToMenu();
	}

	@Test
	public void seatMenuGoesBackToTheLobbyOrTheMenu() throws Exception {
		TableCanvas lobby = Phone.lobby();
		Phone.press(-6);
		Phone.choose("返回");
		Phone.waitFor("the lobby", () -> Phone.current() == lobby);
		Phone.backToMenu();
	}

	@Test
	public void tooFewCoinsShowTheWarningOverTheTablesAndTheKeysStillWork() throws Exception {
		TableCanvas lobby = Phone.lobby();
		String me = Phone.midlet.settingsStore.readRecord(1);
		// the dealer's result leaves 50 coins; the test takes the line off the player's queue
		Phone.server.deal(me + " C1000800050");
		Phone.post("showhand/Accept", me);
		try {
			Phone.press(-3, -3, -1, -1, -3, -6);
			Phone.choose("入座");
			Phone.waitFor("the warning", () -> Screen.of(lobby).shows("游戏币:00050太少不能进该级别"));
			assertEquals(4, Screen.of(lobby).count(lobby.deskImage));
		} finally {
			Phone.server.deal(me + " C0000010000");
			Phone.post("showhand/Accept", me);
		}
		Phone.backToMenu();
	}

	@Test
	public void requestsQueuedTogetherKeepTheirOwnModes() throws Exception {
		GameMIDlet midlet = Phone.start();
		// the lobby's gameInit and then a leave, both queued before the sender takes the first
		synchronized (midlet.httpSender) {
			Phone.choose("开始游戏");
			midlet.httpSender.enqueue(GameMIDlet.serverUrl + "showhand/Post?" + midlet.settingsStore.readRecord(1) + "10", 5);
		}
		Phone.lobbyShown();
		Phone.backToMenu();
	}

	@Test
	public void replyCutShortLetsTheNextRequestThrough() throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			// the length byte announces 9 bytes, and the stream ends after 1
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write(new byte[] {9, 'A'});
			exchange.close();
		});
		cut.start();
		try {
			Phone.start().httpSender.enqueue("http://127.0.0.1:" + cut.getAddress().getPort() + "/showhand/Post?x", 5);
			Phone.lobby();
		} finally {
			cut.stop(0);
		}
		Phone.backToMenu();
	}

	@Test
	public void takenSeatShowsTheMessageThenAFreshLobby() throws Exception {
		TableCanvas lobby = Phone.lobby();
		Phone.press(-3, -3, -1, -1, -3);
		rivals.add(Phone.rival(1, 1));
		Phone.press(-6);
		Phone.choose("入座");
		Phone.waitFor("the fresh lobby", () -> Screen.of(lobby).count(lobby.girlImage) == 1);
		assertEquals("此座位有人了", Phone.field(lobby, "message"));
		Phone.press(-4);
		assertEquals(21, Screen.of(lobby).cursor());
		// The lobby keeps the taken-seat state and resends gameInit whenever it connects again,
		// so the next test gets a fresh start.
		Phone.midlet.quit();
	}
}
