/*
 * Shows a lobby of four tables with four seats each, which the player picks with the keys before
 * joining a game. startGame supplies a 37-character table packet, and paint draws every table and
 * seat from it, then draws a cursor box on the chosen seat. The soft key opens SeatMenu; its "入座"
 * entry turns the cursor position into a table id and a seat number and hands them to
 * gameScreen.startGame. Server replies come back through onServerMessage, which either records a
 * refusal code for paint to show or fills gameScreen and switches to it. Whenever a message box is
 * drawn, a thread runs run(), which waits, may resend the gameInit request, and repaints, so
 * status text keeps refreshing.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class TableCanvas extends FullCanvas implements Runnable
{

    /**
     * Values held in state. SeatMenu also sets state to 1 while a seat request is pending, and
     * paint shows the connecting text for it.
     */
    static final int TABLE_FULL = 2;
    static final int GAME_PROGRESSING = 3;
    static final int TOO_FEW_COINS = 4;
    // =========定义桌面链接坐标
    private static final byte[] xCoords =
    {
        9, 32, 55, 73, 96, 119
    };

    /**
     * Pixel centres for columns and rows 0 to 5, and xCoords is the same. Tables are centred at
     * index 1 and 4. layout is indexed [column][row] and marks 16 seats, one above, left of, right
     * of and below each table.
     */
    private static final byte[] yCoords =
    {
        9, 32, 55, 73, 96, 119
    };
    // =========座位布局, 1 表示该位置有座位
    private static final byte[][] layout =
    {
        {
            0, 1, 0, 0, 1, 0
        },
        {
            1, 0, 1, 1, 0, 1
        },
        {
            0, 1, 0, 0, 1, 0
        },
        {
            0, 1, 0, 0, 1, 0
        },
        {
            1, 0, 1, 1, 0, 1
        },
        {
            0, 1, 0, 0, 1, 0
        }
    };

    private GameMIDlet midlet;
    // SeatMenu
    private SeatMenu seatMenu;

    /**
     * Loaded once in the constructor, and paint draws with them on every frame.
     */
    public Image deskImage, pepImage, boyImage, girlImage, handImage,  bgImage;
    // =========按键控制游标位置
    private static byte cursorCol;
    /**
     * The cursor is static, so every instance shares it; the constructor resets it to column 1,
     * row 0, the top seat of table 0.
     */
    private static byte cursorRow;
    private boolean showMessage;
    private String message;
    /**
     * Holds 1 or one of the named codes above; it is read by paint, by run and by SeatMenu.
     */
    private byte state;
    private String tableId = "0";
    private String seatIndex = "0";
    /**
     * The table packet from startGame. paint treats any length other than 37 as still connecting.
     */
    private String gameData = "";
    private String coins = "";
    /**
     * While true, paint shows the text for state; SeatMenu sets it, and startGame and
     * onServerMessage's game branch clear it.
     */
    private boolean statusVisible;
    /**
     * Key input is ignored until startGame or a too-few-coins reply sets this.
     */
    private boolean keysEnabled;
    private Font font;

    public TableCanvas(GameMIDlet midlet)
    {
        message = "";

        this.midlet = midlet;
        // //***===========装载png图片
        cursorCol = 1;
        // Column 1, row 0 is a seat in layout, so the cursor starts on a real seat.
        cursorRow = 0;
        // Registers this canvas as lobbyScreen; SeatMenu and sendGameInit return here through
        // it.
        this.midlet.lobbyScreen = this;
        showMessage = false;
        statusVisible = false;
        keysEnabled = false;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try
        {

            deskImage = Image.createImage("/images/desk.png");

            pepImage = Image.createImage("/images/pep.png");

            boyImage = Image.createImage("/images/boy0.png");

            girlImage = Image.createImage("/images/girl0.png");

            handImage = Image.createImage("/images/hand.png");

            bgImage = Image.createImage("/images/bg.png");

            seatMenu = new SeatMenu();

        }
        catch (IOException ioe)
        {
        }
    }

    /**
     * Runs on a reply to the seat request. "90" and "91" only change state; statusVisible is still
     * true from SeatMenu, so paint shows the matching message and keys stay disabled.
     */
    public final void onServerMessage(String data)
    {

        if (data.equals("90"))
        {
            state = TABLE_FULL;
            return;
        }
        if (data.equals("91"))
        {
            state = GAME_PROGRESSING;
            return;
        }
        // A 5-character reply holds the player's coins, too few for the level. The tables stay
        // drawn and the keys come back, so the player can pick another seat or go to the menu.
        if (data.length() == 5)
        {

            coins = data;
            keysEnabled = true;
            state = TOO_FEW_COINS;
            return;
        }

        // 处理收牌和下发牌的游戏数据
        statusVisible = false;
        // mySeat must be set before the loop, because each slot index and the skip of the player's
        // own seat depend on it.
        midlet.gameScreen.tableName = tableId;
        midlet.gameScreen.mySeat = Integer.parseInt(seatIndex);
        // 从收发包中获取的游戏数据
        midlet.gameScreen.pot = data.substring(0, 5);
        // count indexes the 6-character fields of the other three players and moves on only when
        // another seat is parsed.
        int count = 0;

        for (int i = 0; i < 4; i++)
        {
            if (i != midlet.gameScreen.mySeat)
            {
                // The start index is read before count++ takes effect, so field k spans characters
                // 6k+5 to 6k+11. Slot (6+i-mySeat)%4 puts seats relative to the player: with
                // mySeat 1, seat 0 goes to slot 1, seat 2 to slot 3 and seat 3 to slot 0. The
                // fields must be digits for parseInt.
                midlet.gameScreen.seatInfo[(6 + i - midlet.gameScreen.mySeat) % 4] = Integer.parseInt(data.substring(6 * count + 5, (6 * (count++)) + 11));
                // states keeps the last digit of each other player's field, under the absolute
                // seat number.
                midlet.gameScreen.states[i] = midlet.gameScreen.seatInfo[(6 + i - midlet.gameScreen.mySeat) % 4] % 10;
            }
            else
            {
                // The player's own data always goes to slot 2, since (6+mySeat-mySeat)%4 is 2; it
                // is built from settings record 1, which startGame saved from the table packet.
                midlet.gameScreen.seatInfo[2] = Integer.parseInt(midlet.settingsStore.readRecord(1)) * 10 + midlet.gameScreen.money * 2 + 1;
            }
        }

        midlet.showScreen(midlet.gameScreen);
    }

    /**
     * Nothing is drawn, and no thread is started, when icon is false.
     */
    private final void drawMessage(Graphics g, String msg, boolean icon)
    {
        if (icon)
        {
            // run() clears showMessage and repaints after its work, about 2 s later once
            // gameScreen exists. The paint that follows decides whether to show the message again
            // and so start another thread. This repeats while the connecting or status branch
            // keeps being taken.
            Thread t = new Thread(this);
            t.start();
            // The box is centred near x 63: for a 40-pixel string the fill spans x 41 to 85, with
            // a black copy at x 44 and the white text one pixel up and left at x 43.
            int mw = font.stringWidth(msg);
            g.setColor(180, 80, 20);
            g.fillRect(61 - mw / 2, 40, mw + 4, 21);
            g.setFont(font);
            g.setColor(0);
            g.drawString(msg, 64 - mw / 2, 45, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255);
            g.drawString(msg, 63 - mw / 2, 44, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Each arrow case moves the cursor one cell and then, if that cell is not a seat, either turns
     * it onto the corner seat of the same table or slides on until layout shows a seat.
     */
    protected final void keyPressed(int keyCode)
    {

        if (keysEnabled)
        {
            switch (keyCode)
            {
                // Opens SeatMenu so the player can take the seat under the cursor.
                case -6:
                case 8:
                {
                    midlet.showScreen(seatMenu);
                    break;
                }
                // The negative codes are paired here with the digit keys 4, 6, 2 and 8 for left,
                // right, up and down.
                case KEY_NUM4:
                case -3:
                {
                    //---------控制键盘key左移
                    if (--cursorCol < 0)
                    {
                        cursorCol = 0;
                    }
                    else
                    {
                        // 黑桌的左下角
                        if ((cursorCol == 3 || cursorCol == 0) && (cursorRow == 2 || cursorRow == 5))
                        {
                            // Moving left from a bottom seat, for example from (1,2) to (0,2),
                            // lands on a table corner, so the cursor goes up to the left seat
                            // (0,1).
                            cursorRow--;
                            break;
                        }
                        // 黑桌的左上角
                        if ((cursorCol == 3 || cursorCol == 0) && (cursorRow == 0 || cursorRow == 3))
                        {
                            cursorRow++;
                            break;
                        }

                        // Steps over the table's empty centre: moving left from the right seat
                        // (2,1) gives (1,1), which is no seat, so the cursor goes on to the left
                        // seat (0,1).
                        while (layout[cursorCol][cursorRow] == 0 && cursorCol < 6)
                        {
                            cursorCol--;
                        }
                    }
                    break;
                }
                case -4:
                case KEY_NUM6:
                {
                    //---------控制键盘key右移
                    if (++cursorCol > 5)
                    {
                        cursorCol = 5;
                    }
                    else
                    {
                        // 黑桌的右下角
                        if ((cursorCol == 5 || cursorCol == 2) && (cursorRow == 2 || cursorRow == 5))
                        {
                            cursorRow--;
                            break;
                        }
                        // 黑桌的右上角
                        if ((cursorCol == 5 || cursorCol == 2) && (cursorRow == 0 || cursorRow == 3))
                        {
                            cursorRow++;
                            break;
                        }
                        // Moving right from the left seat (3,4) reaches (4,4), which is the table
                        // centre, and goes on to (5,4).
                        while (layout[cursorCol][cursorRow] == 0 && cursorCol < 6)
                        {
                            cursorCol++;
                        }
                    }
                    break;
                }
                case -1:
                case KEY_NUM2:
                {

                    //---------控制键盘key上移
                    if (--cursorRow < 0)
                    {
                        cursorRow = 0;
                    }
                    else
                    {
                        // 黑桌的右上角
                        if ((cursorRow == 0 || cursorRow == 3) && (cursorCol == 2 || cursorCol == 5))
                        {
                            cursorCol--;

                            break;
                        }
                        // 黑桌的左上角
                        if ((cursorRow == 0 || cursorRow == 3) && (cursorCol == 0 || cursorCol == 3))
                        {
                            cursorCol++;

                            break;
                        }
                        // Moving up from the bottom seat (1,2) gives (1,1), which is no seat, so
                        // the cursor goes on to (1,0); from (1,3) it stops at once on table 0's
                        // bottom seat (1,2).
                        while (layout[cursorCol][cursorRow] == 0 && cursorCol < 6)
                        {
                            cursorRow--;
                        }
                    }
                    break;
                }
                case -2:
                case KEY_NUM8:
                {

                    //---------控制键盘key下移
                    if (++cursorRow > 5)
                    {
                        cursorRow = 5;
                    }
                    else
                    {
                        // 黑桌的右下角
                        if ((cursorRow == 2 || cursorRow == 5) && (cursorCol == 2 || cursorCol == 5))
                        {
                            cursorCol--;
                            break;
                        }
                        // 黑桌的左下角
                        if ((cursorRow == 2 || cursorRow == 5) && (cursorCol == 0 || cursorCol == 3))
                        {
                            cursorCol++;
                            break;
                        }

                        // Moving down from (4,0) gives (4,1), the centre, then (4,2), the bottom
                        // seat of table 1.
                        while (layout[cursorCol][cursorRow] == 0 && cursorCol < 6)
                        {
                            cursorRow++;
                        }
                    }
                    break;
                }
            }
            // The screen is redrawn after every key while keys are enabled, even for keys that no
            // case handles.
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Draws the background, the tables with their labels, the seat figures and the cursor box,
     * then any status message.
     */
    protected final void paint(Graphics g)
    {
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // 桌子数据包必须为37个字符
        if (gameData.length() != 37)
        {
            // Each such paint starts a run() thread through drawMessage, so the check repeats
            // about every 2 s until a full packet arrives.
            showMessageText("正在连接服务器.....");
            drawMessage(g, message, showMessage);
            return;
        }

        int col, row;

        // ===========将游标定位在选定座位上
        col = xCoords[cursorCol];
        // col and row are the pixel centre of the cursor's seat, used for the box drawn last.
        row = yCoords[cursorRow];

        // 状态数组
        byte[] state = new byte[16];

        // i counts tables here and later counts seats.
        byte i = 0;
        g.setColor(0, 0, 0);
        g.setFont(font);
        // Tables sit at column/row 1 and 4 and are visited row first. Record i is 0 top-left, 1
        // top-right, 2 bottom-left, 3 bottom-right; SeatMenu's table uses the same order.
        for (byte m = 1; m < 6; m += 3)
        {
            for (byte n = 1; n < 6; n += 3)
            {

                // Tables are drawn at columns and rows 1 and 4, that is pixels 32 and 96.
                g.drawImage(deskImage, xCoords[n], yCoords[m], Graphics.HCENTER | Graphics.VCENTER);
                // =======从数据包中获取名字和状态值
                String tableData = gameData.substring(8 * i + 5, (8 * i) + 13);
                // Each 8-character table record begins at character 8i+5. Its characters 0 to 3
                // are the table id that SeatMenu sends, 1 to 3 are drawn as the label, and 4 to 7
                // are one digit per seat.
                g.drawString(tableData.substring(1, 4), xCoords[n] + 10, yCoords[m] + 14, Graphics.TOP | Graphics.LEFT);
                // =======从数据包中获取人物状态值
                byte flag0 = (byte) Integer.parseInt(tableData.substring(4, 5));
                byte flag1 = (byte) Integer.parseInt(tableData.substring(5, 6));
                byte flag2 = (byte) Integer.parseInt(tableData.substring(6, 7));
                byte flag3 = (byte) Integer.parseInt(tableData.substring(7, 8));

                // Seat digits come in the order top, left, bottom, right. Scanning layout by row
                // gives table 0's top seat index 0, left 2, right 3 and bottom 6, which is why
                // flag2 goes to 6 and flag3 to 3.
                if (i == 0)
                {
                    state[0] = flag0;
                    state[2] = flag1;
                    state[6] = flag2;
                    state[3] = flag3;
                }
                else if (i == 1)
                {
                    state[1] = flag0;
                    state[4] = flag1;
                    state[7] = flag2;
                    state[5] = flag3;
                }
                else if (i == 2)
                {
                    state[8] = flag0;
                    state[10] = flag1;
                    state[14] = flag2;
                    state[11] = flag3;
                }
                else
                {
                    state[9] = flag0;
                    state[12] = flag1;
                    state[15] = flag2;
                    state[13] = flag3;
                }
                i++;

            }
        }

        i = 0;
        // Row-first scan over every seat; it must use the same order as the index table above.
        for (byte m = 0; m < 6; m++)
        {
            for (byte n = 0; n < 6; n++)
            {
                if (layout[n][m] == 1)
                // 如果数组的值为1
                {
                    // 0 draws pepImage, 1 and 2 draw boyImage, and 3 and 4 draw girlImage; other
                    // values draw no figure.
                    if (state[i] == 0)
                    {

                        g.drawImage(pepImage, xCoords[n], yCoords[m], Graphics.HCENTER | Graphics.VCENTER);

                    }
                    else if (state[i] == 1 || state[i] == 2)
                    {

                        g.drawImage(boyImage, xCoords[n], yCoords[m], Graphics.HCENTER | Graphics.VCENTER);
                    }
                    else if (state[i] == 3 || state[i] == 4)
                    {

                        g.drawImage(girlImage, xCoords[n], yCoords[m], Graphics.HCENTER | Graphics.VCENTER);
                    }

                    // Values 2 and 4 also draw handImage 12 pixels from the seat, toward the
                    // table.
                    if (state[i] == 2 || state[i] == 4)
                    {

                        int my_x = xCoords[n];
                        int my_y = yCoords[m];

                        // Top seats (rows 0 and 3) shift down and bottom seats (rows 2 and 5)
                        // shift up; side seats shift in x.
                        if (m == 0 || m == 3)
                        {
                            my_y = my_y + 12;
                        }
                        else if (m == 2 || m == 5)
                        {
                            my_y = my_y - 12;
                        }
                        else if (n == 0 || n == 3)
                        {
                            my_x = my_x + 12;
                        }
                        else if (n == 2 || n == 5)
                        {
                            my_x = my_x - 12;
                        }

                        g.drawImage(handImage, my_x, my_y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    i++;
                }
            }
        }

        // ==========先画出X方向的亮边
        g.setColor(255, 255, 255);
        // An 11 by 11 frame around the seat, with light top and left edges and dark bottom and
        // right edges.
        g.drawLine(col - 5, row - 5, col - 5, row + 5);
        // ==========后画出Y方向的亮边
        g.drawLine(col - 5, row - 5, col + 5, row - 5);
        // ===========先画出X方向的暗边
        g.setColor(0, 0, 0);
        g.drawLine(col - 5, row + 5, col + 5, row + 5);
        // ===========再画出Y方向的暗边
        g.drawLine(col + 5, row - 5, col + 5, row + 5);
        // 如果显示状态为true
        if (statusVisible)
        {
            // 显示错误信息
            if (this.state == 1)
            {
                // State 1 is the value SeatMenu sets while the seat request is pending.
                showMessageText("正在连接服务器.....");
            }
            else if (this.state == TABLE_FULL)
            {

                showMessageText("此座位有人了");
            }
            else if (this.state == GAME_PROGRESSING)
            {

                showMessageText("此桌已经开始了");
            }
            else if (this.state == TOO_FEW_COINS)
            {

                showMessageText("游戏币:"+coins + "太少不能进该级别");
            }
        }
        // If a message was set above, this starts another run() thread.
        drawMessage(g, message, showMessage);
    }



    /**
     * Runs on its own thread, started by drawMessage; it clears the message flag so the next paint
     * decides again.
     */
    public final void run()
    {
        showMessage = false;
        try
        {
            if (null == midlet.gameScreen)
            {
                // On the first pass the game screen is created and the repaint follows without the
                // 2 s wait.
                midlet.gameScreen = new ShowHandCanvas(midlet);
                System.gc();
            }
            else
            {
                // A full table or a game in progress asks the server again for the table packet,
                // without clearing gameData, so the tables stay on screen.
                if (state == TABLE_FULL || state == GAME_PROGRESSING)
                {

                    sendGameInit(false);
                }
                // Spaces the repaints, and so the resends, about 2 s apart.
                Thread.sleep(2000);
            }
        }
        catch (Exception ex)
        {
        }
        repaint();
        serviceRepaints();
    }

    private final void showMessageText(String msg)
    {
        showMessage = true;
        message = msg;
    }

    /**
     * Builds the gameInit query and queues it on httpSender; the reply is handled outside this
     * class.
     */
    public final void sendGameInit(boolean firstTime)
    {
        String req;

        // The splash screen is released here so its memory can be reclaimed.
        if (midlet.splashScreen != null)
        {
            midlet.splashScreen = null;
            System.gc();
        }

        // The query joins the RMS version, settings records 1, 3 and 2 in that order, and the
        // level code, with no separators.
        req = "gameInit?" + GameMIDlet.rmsVersion + midlet.settingsStore.readRecord(1);
        req += midlet.settingsStore.readRecord(3);
        req += midlet.settingsStore.readRecord(2);
        req += GameMIDlet.levelCode;
        if (firstTime)
        {
            // Clearing gameData makes paint show the connecting message until a new 37-character
            // packet arrives. It is cleared before sending, so a quick reply is not wiped out.
            gameData = "";
        }
        midlet.httpSender.enqueue(GameMIDlet.serverUrl + req, 1);
        midlet.showScreen(midlet.lobbyScreen);
    }

    /**
     * Takes the table packet, lets the keys move the cursor, and hides any status message.
     */
    public final void startGame(String data)
    {
        gameData = data;
        keysEnabled = true;
        statusVisible = false;
        // The first 5 characters are stored as settings record 1, which sendGameInit and
        // onServerMessage read back.
        midlet.settingsStore.writeRecord((byte) 1, gameData.substring(0, 5));
    }

    /**
     * Menu shown from the lobby with the seat actions. It is built in the constructor and reads
     * and changes the lobby's fields.
     */
    final class SeatMenu extends List implements CommandListener
    {

        //addCommand,==================定义菜单项Command
        private Command confirmCommand = new Command("确定", Command.OK, 1);

        SeatMenu()
        {
            super("", List.IMPLICIT);
            this.append("入座", null);
            this.append("返回", null);
            this.append("回菜单", null);
            // ========================addCommand
            this.addCommand(confirmCommand);

            this.setCommandListener(this);
        }

        public final void commandAction(Command command, Displayable displayable)
        {

            // The action is chosen by the selected text, so choosing an item and the OK command
            // both land here.
            String action = this.getString(this.getSelectedIndex());
            if (action.equals("入座"))
            {
                // =========提示连接服务器
                statusVisible = true;
                // Keys are disabled until the server replies through onServerMessage.
                state = 1;
                keysEnabled = false;
                midlet.showScreen(midlet.lobbyScreen);
                if (null == midlet.gameScreen)
                {
                    midlet.gameScreen = new ShowHandCanvas(midlet);
                    System.gc();
                }
                // =========计算出座位
                int table = 0;
                // Top seats (rows 0 and 3) give 0, left seats (rows 1 and 4) give 1, bottom seats
                // (rows 2 and 5) give 2, and right seats (columns 2 and 5) are set to 3, the same
                // order as the seat digits in the packet. For example, cursor (3,4) gives seat 1
                // at table 3.
                int seat = cursorRow % 3;
                if (cursorCol == 2 || cursorCol == 5)
                {
                    seat = 3;
                }
                // The tables are numbered 0 top-left, 1 top-right, 2 bottom-left and 3
                // bottom-right, as in paint; columns and rows 0 to 2 make the left or top half.
                if (cursorCol > 2 && cursorRow > 2)
                {
                    table = 3;
                }
                if (cursorCol > 2 && cursorRow < 3)
                {
                    table = 1;
                }
                if (cursorCol < 3 && cursorRow > 2)
                {
                    table = 2;
                }
                if (cursorCol < 3 && cursorRow < 3)
                {
                    table = 0;
                }
                // =========截取桌子id

                tableId = gameData.substring(8 * table + 5, (8 * table) + 9);
                // tableId and seatIndex are kept so onServerMessage can pass them to gameScreen
                // when the reply arrives.
                seatIndex = new Integer(seat).toString();
                // ========发送入座请求===桌子id,座位#
                midlet.gameScreen.startGame(tableId, seatIndex);
            }
            else
            {
                // "回菜单" goes to the main menu; "返回" just returns to the lobby.
                if (action.equals("回菜单"))
                {
                    midlet.showMenu();
                }
                else
                {
                    midlet.showScreen(midlet.lobbyScreen);
                }
            }
        }
    }
}
