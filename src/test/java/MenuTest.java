import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Test
	public void levelListStoresTheChosenLevel() throws Exception {
		GameMIDlet midlet = Phone.start();
		Phone.choose("游戏级别");
		MainMenu menu = midlet.menuScreen;
		Phone.waitFor("the level list", () -> Phone.current() == menu.levelList);
		assertEquals(Integer.parseInt(midlet.settingsStore.readRecord(2)), menu.levelList.getSelectedIndex());
		Phone.choose("高级");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals("2", midlet.settingsStore.readRecord(2));
		Phone.choose("游戏级别");
		Phone.waitFor("the level list", () -> Phone.current() == menu.levelList);
		assertEquals(2, menu.levelList.getSelectedIndex());
		Phone.choose("初级");
		Phone.waitFor("the menu", () -> Phone.current() == menu);
		assertEquals("0", midlet.settingsStore.readRecord(2));
	}
}
