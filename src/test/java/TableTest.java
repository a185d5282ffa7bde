import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The table's jobs, the player at the bottom seat (slot and seat are then the same). */
public class TableTest extends GameTest {

	@Test
	public void sittingShowsTheTableWithTheOthers() throws Exception {
		String rival = Phone.rival(1, 0);
		rivals.add(rival);
		table = Phone.sit(2);
		Screen screen = Screen.of(table);
		assertTrue(screen.shows("桌:" + Phone.midlet.settingsStore.readRecord(2) + "101"));
		assertTrue(screen.shows(rival.substring(2)));
		assertTrue(screen.shows(" $:10000"));
		assertEquals(Integer.parseInt(rival) * 10 + 3, table.seatInfo[0]);
	}

	@Test
	public void readyReachesTheOthersAndShowsTheHand() throws Exception {
		String rival = Phone.rival(0, 0);
		rivals.add(rival);
		table = Phone.sit(2);
		TableCanvas lobby = Phone.midlet.lobbyScreen;
		assertEquals(0, Screen.of(table).count(lobby.handImage));
		Phone.press(-7);
		Phone.await(rival, "B2" + Phone.midlet.settingsStore.readRecord(1) + "2");
		assertTrue(Screen.of(table).count(lobby.handImage) > 0);
	}

	@Test
	public void othersArrivingReadyingAndLeavingShow() throws Exception {
		table = Phone.sit(2);
		String rival = Phone.rival(1, 3);
		rivals.add(rival);
		Phone.waitFor("the arrival", () -> table.message.equals("下家有人进入!"));
		assertTrue(Screen.of(table).shows(rival.substring(2)));
		Phone.post("showhand/Post", rival + "00");
		Phone.waitFor("ready", () -> table.message.equals("下家准备好了!"));
		assertEquals(Integer.parseInt(rival) * 10 + 4, table.seatInfo[3]);
		Phone.post("showhand/Post", rival + "10");
		Phone.waitFor("the leaving", () -> table.message.equals("下家离开了!"));
		assertFalse(Screen.of(table).shows(rival.substring(2)));
	}

	@Test
	public void dealShowsCardsBetsPotAndTurn() throws Exception {
		readyWith(0);
		Phone.server.deal("J22021000022230000");
		showsSoon("下注", "放弃", "16");
		assertTrue(shows(2) && shows(3) && shows(1) && shows(28));
		assertFalse(shows(0));
		assertEquals(2, java.util.Collections.frequency(Screen.of(table).texts, "8"));
		Phone.server.deal("K024002500");
		Phone.waitFor("the third cards", () -> shows(4) && shows(5));
		assertFalse(shows("下注"));
	}

	@Test
	public void raiseAndFoldReachTheOthers() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J22021000022230000");
		showsSoon("下注");
		Phone.press(-6);
		showsSoon("8");
		Phone.press(-6);
		Phone.await(rival, "L2008");
		showsSoon("24", "16");
		Phone.post("showhand/Post", rival + "216");
		showsSoon("下注", "放弃", "40");
		Phone.press(-2, -6);
		Phone.await(rival, "M02");
		assertEquals(5, table.states[2]);
	}

	@Test
	public void showHandAndOpenReachTheOthers() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J22021000022230000");
		Phone.server.deal("K224002500");
		Phone.server.deal("K226002700");
		showsSoon("梭哈");
		Phone.press(-6);
		Phone.await(rival, "M12");
		showsSoon("88");
		Phone.post("showhand/Post", rival + "480");
		showsSoon("160");
		Phone.server.deal("K228002900");
		showsSoon("开牌");
		Phone.press(-6);
		Phone.await(rival, "M22");
	}

	@Test
	public void othersBetsAndActionsMoveTheTurn() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J02021000022230000");
		Phone.post("showhand/Post", rival + "28");
		showsSoon("下注", "放弃", "24");
		Phone.press(-6, -6);
		Phone.await(rival, "L2008");
		Phone.server.deal("K024002500");
		Phone.post("showhand/Post", rival + "480");
		showsSoon("跟注", "96");
		Phone.press(-6);
		Phone.await(rival, "M12");
		Phone.post("showhand/Post", rival + "50");
		showsSoon("放弃", "开牌");
		Phone.press(-6);
		Phone.await(rival, "M22");
	}

	@Test
	public void resultShowsAllCardsThenTheRoundResets() throws Exception {
		String rival = readyWith(0);
		Phone.server.deal("J02021000022230000");
		showsSoon("16");
		Phone.server.deal("C0001610016");
		Phone.waitFor("the result", () -> table.message.equals("恭喜!你赢了16"));
		assertTrue(shows(0));
		Phone.waitFor("the reset", () -> shows("开始"));
		assertEquals(1, table.states[0]);
		assertFalse(shows(2));
		Phone.press(-7);
		Phone.await(rival, "B2" + me + "2");
	}

	@Test
	public void chatMenuChatsReturnsAndChoosesAgain() throws Exception {
		String rival = readyWith(0);
		Phone.press(-7);
		Phone.choose("聊天");
		Phone.waitFor("the text box", () -> Phone.current() instanceof TextBox);
		((TextBox) Phone.current()).setString("你好");
		Phone.command("确定");
		String line = Phone.await(rival, "TS02");
		assertEquals("你好", new String(line.substring(4).getBytes("ISO-8859-1"), "UTF-16BE"));
		Phone.waitFor("the own line", 5, () -> "你: 你好".equals(table.chatLine));
		Phone.chat(rival, "hi");
		Phone.waitFor("the rival's line", 5, () -> "对家: hi".equals(table.chatLine));
		Phone.press(-7);
		Phone.choose("返回");
		Phone.waitFor("the table", () -> Phone.current() == table);
		Phone.press(-7);
		Phone.choose("重选玩家");
		Phone.await(rival, "B2");
		Phone.lobbyShown();
		Phone.backToMenu();
	}

	@Test
	public void chatWhileTheReadyWaitsIsSentToo() throws Exception {
		String rival = Phone.rival(0, 0);
		rivals.add(rival);
		table = Phone.sit(2);
		// ready is queued and the chat comes before the sender takes it
		synchronized (Phone.midlet.httpSender) {
			Phone.press(-7, -7);
			Phone.choose("聊天");
			Phone.waitFor("the text box", () -> Phone.current() instanceof TextBox);
			((TextBox) Phone.current()).setString("hi");
			Phone.command("确定");
		}
		Phone.await(rival, "B2" + Phone.midlet.settingsStore.readRecord(1) + "2");
		Phone.waitFor("the own line", 5, () -> "你: hi".equals(table.chatLine));
	}

	@Test
	public void chatMenuQuits() throws Exception {
		table = Phone.sit(2);
		GameMIDlet midlet = Phone.midlet;
		Phone.press(-7, -7);
		Phone.choose("退出游戏");
		Phone.waitFor("the end", () -> !Phone.running());
		Phone.post("showhand/Post", midlet.settingsStore.readRecord(1) + "10");
	}
}
