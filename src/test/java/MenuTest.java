import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;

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
		GameMIDlet midlet = Phone.start();
		MainMenu menu = midlet.menuScreen;
		Phone.choose("游戏级别");
		Phone.waitFor("the level list", () -> Phone.current() == menu.levelList);
		assertEquals(Integer.parseInt(midlet.settingsStore.readRecord(2)), menu.levelList.getSelectedIndex());
		Phone.choose("高级");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals("2", midlet.settingsStore.readRecord(2));
		Phone.choose("游戏级别");
		Phone.waitFor("the level list", () -> Phone.current() == menu.levelList);
		assertEquals(2, menu.levelList.getSelectedIndex());
		Phone.command("返回");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals("2", midlet.settingsStore.readRecord(2));
		Phone.choose("游戏级别");
		Phone.choose("初级");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals("0", midlet.settingsStore.readRecord(2));
	}

	@Test
	public void sexListStoresTheChosenSex() throws Exception {
		GameMIDlet midlet = Phone.start();
		MainMenu menu = midlet.menuScreen;
		Phone.choose("选择性别");
		Phone.waitFor("the sex list", () -> Phone.current() == menu.sexList);
		assertEquals(Integer.parseInt(midlet.settingsStore.readRecord(3)), menu.sexList.getSelectedIndex());
		Phone.choose("女");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals("1", midlet.settingsStore.readRecord(3));
		Phone.choose("选择性别");
		Phone.waitFor("the sex list", () -> Phone.current() == menu.sexList);
		assertEquals(1, menu.sexList.getSelectedIndex());
		Phone.command("返回");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		Phone.choose("选择性别");
		Phone.choose("男");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals("0", midlet.settingsStore.readRecord(3));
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
