import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTest {

	@Test
	public void startShowsTheSplashThenTheMenu() throws Exception {
		if (Phone.running()) {
			Phone.midlet.quit();
		}
		Phone.launch();
		GameMIDlet midlet = Phone.midlet;
		Phone.waitFor("the splash", () -> Phone.current() instanceof SplashScreen);
		assertEquals(0, midlet.splashScreen.scrollY);
		Phone.waitFor("the halves sliding in", () -> midlet.splashScreen.scrollY > 0);
		Phone.waitFor("the menu", () -> Phone.current() == midlet.menuScreen);
		assertEquals("联网梭哈", midlet.menuScreen.getTitle());
		assertEquals(6, midlet.menuScreen.size());
		assertEquals("http://127.0.0.1:" + Phone.server.port() + "/", GameMIDlet.serverUrl);
	}

	@Test
	public void levelListStoresTheChosenLevel() throws Exception {
		listStoresTheChoice("游戏级别", Phone.start().menuScreen.levelList, 2, "高级", 2, "初级");
	}

	@Test
	public void sexListStoresTheChosenSex() throws Exception {
		listStoresTheChoice("选择性别", Phone.start().menuScreen.sexList, 3, "女", 1, "男");
	}

	/**
	 * The list opens on the stored choice, stores the chosen entry's index in the record, opens on
	 * it again, keeps it on 返回, and stores the first entry last.
	 */
	static void listStoresTheChoice(String entry, List list, int record, String choice, int index, String first) throws Exception {
		GameMIDlet midlet = Phone.midlet;
		MainMenu menu = midlet.menuScreen;
		Phone.choose(entry);
		Phone.waitFor(entry, () -> Phone.current() == list);
		assertEquals(Integer.parseInt(midlet.settingsStore.readRecord(record)), list.getSelectedIndex());
		Phone.choose(choice);
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals(String.valueOf(index), midlet.settingsStore.readRecord(record));
		Phone.choose(entry);
		Phone.waitFor(entry, () -> Phone.current() == list);
		assertEquals(index, list.getSelectedIndex());
		Phone.command("返回");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals(String.valueOf(index), midlet.settingsStore.readRecord(record));
		Phone.choose(entry);
		Phone.choose(first);
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals("0", midlet.settingsStore.readRecord(record));
	}

	@Test
	public void rulesAndVersionOpenAndGoBack() throws Exception {
		GameMIDlet midlet = Phone.start();
		MainMenu menu = midlet.menuScreen;
		Displayable[] forms = {menu.rulesForm, menu.versionForm};
		String[] entries = {"游戏规则", "游戏版本"};
		for (int i = 0; i < 2; i++) {
			Displayable form = forms[i];
			Phone.choose(entries[i]);
			Phone.waitFor(entries[i], () -> Phone.current() == form);
			Phone.command("返回");
			Phone.waitFor("the menu", () -> Phone.current() == menu);
		}
	}

	@Test
	public void resumeKeepsTheScreensAndTheOneShowing() throws Exception {
		GameMIDlet midlet = Phone.start();
		MainMenu menu = midlet.menuScreen;
		Phone.choose("游戏规则");
		Phone.waitFor("the rules", () -> Phone.current() == menu.rulesForm);
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		access.pauseApp();
		access.startApp();
		assertSame(menu, midlet.menuScreen);
		assertSame(menu.rulesForm, Phone.current());
		Phone.command("返回");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
	}

	@Test
	public void quitDestroysTheMIDlet() throws Exception {
		Phone.start();
		Phone.choose("退出游戏");
		Phone.waitFor("the end", () -> !Phone.running());
	}
}
