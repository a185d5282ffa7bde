import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/** The rules the table rests on: turn passing, the raise circles per round, the round reset. */
public class TableRulesTest extends GameTest {

	void circlesSoon(String... labels) throws InterruptedException {
		Phone.waitFor(String.join(", ", labels), () -> Screen.of(table).circles.equals(new TreeSet<String>(Arrays.asList(labels))));
	}

	// Turn passing

	@Test
	public void unequalBetPassesTheTurnAndOffersShowHandFromTheFourthCard() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J02021000022230000");
		Phone.post("showhand/Post", rival + "28");
		showsSoon("下注", "放弃");
		assertFalse(shows("梭哈"));
		Phone.press(-6, -6);
		Phone.await(rival, "L2008");
		Phone.server.deal("K024002500");
		Phone.server.deal("K026002700");
		Phone.post("showhand/Post", rival + "28");
		showsSoon("下注", "放弃", "梭哈");
	}

	@Test
	public void equalBetKeepsTheTurnAway() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J22021000022230000");
		showsSoon("下注");
		Phone.press(-6, -6);
		Phone.await(rival, "L2008");
		Phone.post("showhand/Post", rival + "28");
		showsSoon("32");
		assertFalse(shows("下注"));
	}

	@Test
	public void foldPassesTheTurnOverAnEmptySeatToTheNextDealtSeatToOpen() throws Exception {
		String rival = readyWith(1, 3);
		Phone.server.deal("J10000202100002223");
		Phone.post("showhand/Post", rival + "30");
		showsSoon("开牌");
		assertFalse(shows("下注"));
		assertEquals(5, table.states[1]);
		Phone.press(-6);
		Phone.await(rival, "M23");
	}

	// The raise circles that computeActions enables per round

	@Test
	public void secondCardRaisesOneUnitThirdCardTwoOrThree() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J22021000022230000");
		showsSoon("下注");
		Phone.press(-6);
		circlesSoon("8");
		Phone.press(-6);
		Phone.await(rival, "L2008");
		Phone.post("showhand/Post", rival + "28");
		Phone.server.deal("K224002500");
		showsSoon("下注");
		Phone.press(-6);
		circlesSoon("8", "16", "24");
		Phone.press(-3, -6);
		Phone.await(rival, "L2016");
	}

	@Test
	public void gapOfOneUnitOnTheThirdCardOffersUpToTheCap() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J02021000022230000");
		Phone.post("showhand/Post", rival + "28");
		showsSoon("下注");
		Phone.press(-6, -6);
		Phone.await(rival, "L2008");
		Phone.server.deal("K024002500");
		Phone.post("showhand/Post", rival + "28");
		showsSoon("下注");
		Phone.press(-6);
		circlesSoon("8", "16", "24");
		Phone.press(-6);
		Phone.await(rival, "L2008");
	}

	@Test
	public void fifthCircleRaisesFiveUnitsAsLabelled() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J22021000022230000");
		Phone.server.deal("K224002500");
		Phone.server.deal("K226002700");
		showsSoon("梭哈");
		Phone.press(-1, -1, -6);
		circlesSoon("8", "16", "24", "40");
		Phone.press(-6);
		Phone.await(rival, "L2040");
	}

	// The round reset

	@Test
	public void lostRoundResetsFoldedSeatsAndCards() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J02021000022230000");
		Phone.post("showhand/Post", rival + "30");
		Phone.waitFor("the fold", () -> table.states[0] == 5);
		Phone.server.deal("C1000809992");
		Phone.waitFor("the result", () -> table.message.equals("你输了8"));
		Phone.waitFor("the reset", () -> shows("开始"));
		assertEquals(1, table.states[0]);
		assertEquals(Integer.parseInt(rival) * 10 + 1, table.seatInfo[0]);
		assertFalse(shows(1));
	}

	@Test
	public void leavingOnTheTurnLetsTheNextTableReady() throws Exception {
		readyWith(0);
		Phone.server.deal("J22021000022230000");
		showsSoon("下注");
		Phone.leave();
		readyWith(3);
	}

	// Seats and slots: states by server seat, names by display slot

	@Test
	public void readyNeighbourIsDealtInAndTheTableDrawsOnAfterTheResult() throws Exception {
		String rival = Phone.rival(0, 1);
		rivals.add(rival);
		Phone.post("showhand/Post", rival + "00");
		table = Phone.sit(0);
		assertEquals(2, table.states[1]);
		Phone.press(-7);
		Phone.await(rival, "B0");
		Phone.server.deal("J12223202100000000");
		Phone.waitFor("the neighbour's cards", () -> shows(1));
		Phone.server.deal("C1000809992");
		Phone.waitFor("the reset", () -> shows("开始"));
	}

	@Test
	public void chatLineNamesTheSender() throws Exception {
		String rival = Phone.rival(0, 1);
		rivals.add(rival);
		table = Phone.sit(0);
		Phone.chat(rival, "hi");
		Phone.waitFor("the line", 5, () -> table.chatLine != null);
		assertEquals("下家: hi", table.chatLine);
	}
}
