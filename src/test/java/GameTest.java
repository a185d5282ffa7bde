import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

/**
 * Each test starts at the main menu and leaves the game there: from the table the player leaves by
 * the chat menu and the lobby, and its rivals, played as plain requests, leave too. After a failure
 * the MIDlet quits, so the next test starts it anew.
 */
abstract class GameTest {

	ShowHandCanvas table;
	String me;
	final List<String> rivals = new ArrayList<String>();

	@Rule
	public TestWatcher cleanUp = new TestWatcher() {
		protected void succeeded(Description d) {
			if (Phone.running() && Phone.current() == table) {
				call(() -> Phone.leave());
			}
		}

		protected void failed(Throwable e, Description d) {
			// a test that failed half way leaves the next one a fresh start
			if (Phone.running()) {
				call(() -> Phone.post("showhand/Post", Phone.midlet.settingsStore.readRecord(1) + "10"));
				Phone.midlet.quit();
			}
		}

		protected void finished(Description d) {
			for (String rival : rivals) {
				call(() -> Phone.post("showhand/Post", rival + "10"));
			}
			if (Phone.running() && Phone.current() != Phone.midlet.menuScreen) {
				failed(null, d);
			}
		}
	};

	interface Step {
		void run() throws Exception;
	}

	static void call(Step step) {
		try {
			step.run();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A rival at the seat, the player at the bottom seat; both ready. */
	String readyWith(int seat) throws Exception {
		return readyWith(seat, 2);
	}

	/** A rival at the seat, the player at mySeat; both ready. */
	String readyWith(int seat, int mySeat) throws Exception {
		String rival = Phone.rival(0, seat);
		rivals.add(rival);
		table = Phone.sit(mySeat);
		me = Phone.midlet.settingsStore.readRecord(1);
		Phone.press(-7);
		Phone.await(rival, "B" + mySeat + me + "2");
		Phone.post("showhand/Post", rival + "00");
		Phone.waitFor("the rival ready", () -> table.states[seat] == 2);
		return rival;
	}

	void showsSoon(String... texts) throws InterruptedException {
		Phone.waitFor(String.join(", ", texts), () -> Screen.of(table).texts.containsAll(Arrays.asList(texts)));
	}

	boolean shows(Object card) {
		Screen screen = Screen.of(table);
		return card instanceof String ? screen.shows((String) card) : screen.count(CardImages.cards[(Integer) card].image) > 0;
	}
}
