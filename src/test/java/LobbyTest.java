import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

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
