/*
 * Shows the main menu as an implicit List and sends every command from it and from the level, sex,
 * rules and version screens through one commandAction. Picks are matched by their label text. The
 * level and sex choices are stored through the midlet's settingsStore as records 2 and 3, each a
 * digit string that also serves as the list index to preselect. After any sub-screen action,
 * control goes back to the menu through showMenu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

/**
 * 选单菜单
 * List menu of midlet.
 * 
 */

public final class MainMenu extends List implements CommandListener {

	public GameMIDlet midlet;
	
	public Command okCommand,backCommand;
	
	public Form versionForm,rulesForm; 
	
	public List levelList, sexList; 
	
	// 图标
	public Image startIcon,levelIcon,sexIcon,rulesIcon,versionIcon,exitIcon;
	
	public TableCanvas lobbyScreen;
	
	public MainMenu(GameMIDlet midlet) throws IOException {
		
		super("联网梭哈", Choice.IMPLICIT);
		
		this.midlet = midlet;
		
		lobbyScreen= new  TableCanvas (midlet);
		
		StringItem versionItem = new StringItem(null,"联网梭哈,Version 1.0.1  Copyright 2005. 示例工作室开发,版权所有,更多详情请登陆我们网站:www.cardstudio.example.");
		
		StringItem rulesItem = new StringItem(null,"梭哈游戏用的是扑克牌,各门花色的牌只取8、9、10、J、Q、K、A,有黑桃、红桃、草花、方片四种,因此游戏中共有28张牌,游戏开始后，先发给各家2张牌，从第二张牌开始自动亮出,明牌大家都可以看到.从亮牌之后开始,每发一张牌,以牌面较大者为优先,进行下注.有人下注后,其它想继续玩下去的人,要按「下注」键，或可选择加注,若不想跟牌,请按「放弃」键,先前跟过的筹码，亦无法取回,每次发牌后的情况相同，但最后5张牌发齐的时候允许「梭哈」即压上全部筹码，但这里全部筹码的大小是指此房间设定的最大输赢筹码数去除已经压上的筹码数,最后的胜利者获得本局桌面上的全部筹码");
	
		okCommand = new Command("确定", Command.OK, 1);
		
		backCommand = new Command("返回", Command.BACK, 1);

		// 游戏图标数据
		startIcon = createIcon(0, 0, 12, 12,"icons.png");
		levelIcon = createIcon(12, 0, 12, 12,"icons.png");
		sexIcon = createIcon(72, 0, 12, 12,"icons.png");
		rulesIcon = createIcon(96, 0, 12, 12,"icons.png");
		versionIcon = createIcon(48, 0, 12, 12,"icons.png");
		exitIcon = createIcon(36, 0, 12, 12,"icons.png");
		
		// 游戏主菜单
		append("开始游戏",startIcon);
		append("游戏级别",levelIcon);
		append("选择性别",sexIcon);
		append("游戏规则",rulesIcon);
		append("游戏版本",versionIcon);
		append("退出游戏",exitIcon);
		
		
		// Only okCommand is added here; a plain select on an implicit List arrives as
		// List.SELECT_COMMAND, which commandAction treats the same way.
		addCommand(okCommand);
		setCommandListener(this);

		
		// 游戏版本介绍
		versionForm = new Form("游戏版本");
		versionForm.append(versionItem);
		versionForm.setCommandListener(this);
		versionForm.addCommand(backCommand);
		
		// 游戏规则介绍
		rulesForm = new Form("游戏指导");
		rulesForm.append(rulesItem);
		rulesForm.addCommand(backCommand);
		rulesForm.setCommandListener(this);
		
		sexList = new List("请选择性别",Choice.IMPLICIT);
		sexList.append("男",null);
		sexList.append("女",null);
		sexList.addCommand(okCommand);
		sexList.addCommand(backCommand);
		sexList.setCommandListener(this);
		
		levelList = new List("选择级别",Choice.IMPLICIT);
		levelList.append("初级",null);
		levelList.append("中级",null);
		levelList.append("高级",null);
		levelList.append("专业",null);
		levelList.addCommand(okCommand);
		levelList.addCommand(backCommand);
		levelList.setCommandListener(this);

	}
	
	/**
	* 得到图标
	* @param xpos int
	* @param ypos int
	* @param width int
	* @param height int
	* @param iconImage String
	* @throws IOException
	* @return Image
	*/
	public static final Image createIcon(int xpos, int ypos, int width, int height, String iconImage) throws IOException {
	
		// Copies the cell by drawing the whole sheet at (-xpos, -ypos) into a mutable image of the
		// cell size, then returns an immutable copy for List.append. A missing file throws
		// IOException out of the constructor.
		Image img = Image.createImage("/images/" + iconImage);
		Image subimg = Image.createImage(width, height);
	
		Graphics g = subimg.getGraphics();
		g.drawImage(img, -xpos, -ypos, Graphics.TOP | Graphics.LEFT);
	
		return Image.createImage(subimg);
  }


	/*
	 * CommandListener#commandAction().
	 */
	public final void commandAction(Command c, Displayable d) {
		
		
		if(d == this) {// main menu 
			
			
			if(c == List.SELECT_COMMAND || c == okCommand){
			
				// Dispatch compares label text, so any change to a string passed to append above
				// needs the same change in these equals checks.
				String key = this.getString(this.getSelectedIndex());
				
				if (key.equals("开始游戏")) {
					
					// 开始游戏
					
					lobbyScreen.sendGameInit(true);

					
				} else if (key.equals("游戏级别")) {
					
					// The stored digit becomes the preselected index, so it must lie within 0 to 3
					// or setSelectedIndex throws; readRecord yields "0" when the read fails.
					int record = Integer.parseInt(midlet.settingsStore.readRecord(2));
					
					levelList.setSelectedIndex(record, true);
					
					midlet.showScreen(levelList);
					
				} else if(key.equals("选择性别")) {

					int record = Integer.parseInt(midlet.settingsStore.readRecord(3));
					
					sexList.setSelectedIndex(record, true);
					
					midlet.showScreen(sexList);
					
				} else if(key.equals("游戏规则")){
				
					midlet.showScreen(rulesForm);
					
				} else if(key.equals("游戏版本")){
					
					midlet.showScreen(versionForm);
					
				} else  if(key.equals("退出游戏")){
				
					midlet.quit();
				}
				
			}
		
			

		} else if(d == sexList && (c == List.SELECT_COMMAND || c == okCommand)) {
					
			int index = sexList.getSelectedIndex();
			
			String selected = sexList.getString(index);
			
			if (selected.equals("男")){
				
				// The first entry is stored as "0" and the second as "1", matching the index the
				// menu preselects next time.
				midlet.settingsStore.writeRecord((byte) 3, "0");
				
			}
			else if (selected.equals("女")){
				
				midlet.settingsStore.writeRecord((byte) 3, "1");
				
			}
			
			midlet.showMenu();
		
			
		} else if(d == levelList && (c == List.SELECT_COMMAND || c == okCommand)) {
					
			int index = levelList.getSelectedIndex();
			
			String selected = levelList.getString(index);
			
			if (selected.equals("初级")){
			
				midlet.settingsStore.writeRecord((byte) 2, "0");
			}
			else if (selected.equals("中级")){
				
				midlet.settingsStore.writeRecord((byte) 2, "1");
			}
			else if (selected.equals("高级")){
				
				midlet.settingsStore.writeRecord((byte) 2, "2");
			}
			else {
	
				// Any label other than the first three, in practice the fourth, is stored as "3".
				midlet.settingsStore.writeRecord((byte) 2, "3");
			}
						
			midlet.showMenu();
		} else {

			// Back on the level, sex, rules or version screen, and any unmatched command, land
			// here and return to the menu.
			midlet.showMenu();
		}
		
		
	}
}
