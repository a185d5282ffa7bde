/*
 * Draws and drives a four-seat card table on a full-screen canvas. onMessage parses one-letter
 * server messages into per-seat status, bets, cards and banners, and keyPressed moves a selector
 * across action boxes and chip circles and sends the chosen move through sendAction. paint renders
 * whatever those fields hold, and the run loop calls it every frame. Server seats become screen
 * positions through (6 + seat - mySeat) % 4, which always puts the player's own seat at position
 * 2. updateTurn turns a seat picked by a handler into myTurn, and resetRound clears the hand once
 * a showdown banner expires.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ShowHandCanvas extends FullCanvas
  implements Runnable {
  /**
   * Server seat index of this player, 0 to 3; every seat-to-screen mapping subtracts it.
   */
  public int mySeat;
  /**
   * Selected control: 0 to 3 are the four action boxes, 4 to 7 the chip circles along the bottom.
   */
  private byte state;
  /**
   * Table stake, set by startGame to 8, 16, 40 or 80; antes are one unit and all-in sets a bet to
   * 10 units.
   */
  private byte unit;
  /**
   * Set only through updateTurn and cleared by fold, open and resetRound; it gates every key
   * except -7.
   */
  private boolean myTurn;
  private boolean raising;
  /**
   * Eight flags indexed like state: the action boxes, then the chip amounts.
   */
  private boolean[] actionEnabled;
  /**
   * Set when a J or K message hands this seat the turn; computeActions offers the opening chip set
   * once and clears it.
   */
  private boolean firstTurn;
  /**
   * Next card slot filled by a K message: J leaves it at 2, each K increments it, so it reads 5
   * after the fifth card.
   */
  private int round;
  private int result;
  public int roomId;
  public int money;
  public GameMIDlet midlet;
  private HttpSender link;
  private CacheCleanerTask cleanerTask;
  private Thread cleanerThread;
  boolean visible;
  private boolean opened;
  private boolean followMode;
  private int winAmount;
  private boolean showdown;
  private String[] seatNames;
  /**
   * 0 before dealing with the start prompt, 1 after this player presses start, 2 once a J message
   * deals.
   */
  private byte phase;
  /**
   * Indexed by server seat; zero means the seat holds no stake, so betsDiffer and the seat walks
   * skip it.
   */
  private int[] bets;
  private int potTotal;
  private byte[] dealPos;
  private byte[] labelPos;
  private byte[] cardPos;
  private int chatScroll;
  private byte[] selectorPos;
  /**
   * Per server seat, five card slots; zero is empty and nonzero codes sit 20 above their
   * CardImages.cards index.
   */
  private byte[][] cards;
  private Thread repaintThread;
  /**
   * Status digit per server seat; 1 and 3 become 2 and 4 when dealt in, and a fold turns 2 into 5
   * and 4 into 6.
   */
  public int[] states;
  /**
   * Indexed by screen position: id*10 plus the status digit, or 0 for an empty position.
   */
  public int[] seatInfo;
  /**
   * Frames the current banner has been shown; setMessage does not reset it.
   */
  private int timer;
  private ChatMenu menu;
  private CardImages cardImages;
  private byte[] scorePos;
  private boolean showMessage;
  public String message = "";
  public String lastMessage = "";
  public String chatLine = null;

  /**
   * Fills a dark panel and frames it with black outer and inner borders around a light middle
   * border; used for the chat strip.
   */
  final void drawBox(Graphics paramGraphics, int x, int y, int width, int height) {
    paramGraphics.setColor(25, 5, 15);
    paramGraphics.fillRect(x, y, width, height);
    paramGraphics.setColor(0, 0, 0);
    paramGraphics.drawRect(x, y, width, height);
    paramGraphics.drawRect(x + 2, y + 2, width - 4, height - 4);
    paramGraphics.setColor(226, 216, 255);
    paramGraphics.drawRect(x + 1, y + 1, width - 2, height - 2);
  }

  /**
   * Clears visible, which ends the cleaner task's loop, and drops the thread references, which ends
   * the loop in run.
   */
  protected final void hideNotify()
  {
    this.visible = false;
    this.cleanerThread = null;
    this.repaintThread = null;
    System.gc();
  }

  /**
   * Set by drawMessage and paint; drawText mode 1 measures with it, so one of them must have run
   * first.
   */
  private Font font;

  /**
   * Each call is one frame: it draws the banner while show is true, then the scrolling chat strip,
   * and advances their counters once.
   */
  private final void drawMessage(Graphics paramGraphics, String text, boolean show)
  {
    if (show) {
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

      int i = this.font.stringWidth(text);

      paramGraphics.setColor(180, 80, 20);

      // The box is centred on x=63 with 2 px of padding each side; a 40 px text gives a box from
      // x=41 to x=85.
      paramGraphics.fillRect(61 - i / 2, 40, i + 4, 21);

      paramGraphics.setFont(this.font);
      // A black copy one pixel down-right under the white text gives a drop shadow.
      paramGraphics.setColor(0);
      paramGraphics.drawString(text, 64 - i / 2, 45, Graphics.TOP | Graphics.LEFT);

      paramGraphics.setColor(255, 255, 255);
      paramGraphics.drawString(text, 63 - i / 2, 44, Graphics.TOP | Graphics.LEFT);
      // A showdown result stays up for 30 frames and then resetRound clears the hand, so the next
      // hand waits for the banner; other banners last 10 frames.
      if (this.showdown) {
        if (++this.timer > 30) {
          this.timer = 0;
          this.showMessage = false;
          resetRound();
        }
      }
      else if (++this.timer > 10) {
        this.timer = 0;
        this.showMessage = false;
      }
    }
    if (this.chatLine != null) {
      drawBox(paramGraphics, -4, 108, 136, 20);
      paramGraphics.setColor(255, 255, 255);
      // The text starts at the right edge, x=128, and moves 12 px left per frame.
      paramGraphics.drawString(this.chatLine, 128 - 12 * this.chatScroll, 111, Graphics.TOP | Graphics.LEFT);
      // Cleared once it has moved 12 px per character plus the screen width: a 10-character line
      // ends when chatScroll reaches 21, since 252 > 248.
      if (12 * ++this.chatScroll > 12 * this.chatLine.length() + 128) {
        this.chatLine = null;
        this.chatScroll = 0;
      }
    }
  }

  /**
   * Ends the hand but keeps players seated: 2 and 5 fall back to 1, 4 and 6 to 3, and any other
   * status empties the seat.
   */
  private final void resetRound() {
    this.state = 0;
    this.phase = 0;
    this.round = 0;
    this.potTotal = 0;
    this.raising = false;
    this.showMessage = false;
    this.firstTurn = false;
    this.opened = false;
    this.followMode = false;
    this.showdown = false;
    this.myTurn = false;
    for (int i = 0; i < 4; i++) {
      this.bets[i] = 0;
      // Screen position of server seat i; with mySeat 1, seat 1 maps to 2 and seat 0 to 1.
      int j = (6 + i - this.mySeat) % 4;
      if ((this.states[i] == 5) || (this.states[i] == 2)) {
        this.states[i] = 1;
        // Keeps the id part and replaces the last digit, so 1234565 becomes 1234561.
        this.seatInfo[j] = (this.seatInfo[j] / 10 * 10 + 1);
      }
      else if ((this.states[i] == 6) || (this.states[i] == 4)) {
        this.states[i] = 3;
        this.seatInfo[j] = (this.seatInfo[j] / 10 * 10 + 3);
      }
      else {
        this.states[i] = 0;
        this.seatInfo[j] = 0;
      }

      for (int k = 0; k < 5; k++) this.cards[i][k] = 0;
    }
    for (int i = 0; i < 8; i++) this.actionEnabled[i] = false;
  }

  /**
   * Queues an Accept request on this canvas's own HttpSender instead of midlet.httpSender, with
   * settings record 1 as the query.
   */
  final void sendAccept()
  {
    String request = "showhand/Accept?" + this.midlet.settingsStore.readRecord(1);

    this.link.enqueue(GameMIDlet.serverUrl + request, 3);
  }

  /**
   * The first character picks the handler, and later characters sit at fixed offsets. Branches
   * that return skip the chat check at the end, which only 'M' messages and letters with no case
   * reach.
   */
  public final void onMessage(byte[] data)
  {
    this.lastMessage = new String(data);
    // Handlers that pick no next actor leave -1, so updateTurn then clears myTurn.
    this.turnSeat = -1;
    switch (this.lastMessage.charAt(0))
    {
    case 'A':
      return;
    // 'B' plus a seat digit alone means the seat left; otherwise chars 2 to 6 are a five-digit id
    // and char 7 a status digit.
    case 'B':
      this.seat = (this.lastMessage.charAt(1) - '0');
      if (this.lastMessage.length() == 2) {
        this.states[this.seat] = 0;
        this.seatInfo[((6 + this.seat - this.mySeat) % 4)] = 0;
        this.cards[this.seat][0] = 0;
        setMessage(this.seatNames[((6 + this.seat - this.mySeat) % 4)] + "离开了!");
      } else {
        this.states[this.seat] = (this.lastMessage.charAt(7) - '0');
        // Packs id and status as id*10+status: id 01234 with status 3 gives 12343.
        this.seatInfo[((6 + this.seat - this.mySeat) % 4)] = (Integer.parseInt(this.lastMessage.substring(2, 7)) * 10 + this.states[this.seat]);
        // Odd statuses pick the first prompt and even ones the second.
        if (this.states[this.seat] % 2 != 0)
          setMessage(this.seatNames[((6 + this.seat - this.mySeat) % 4)] + "有人进入!");
        else
          setMessage(this.seatNames[((6 + this.seat - this.mySeat) % 4)] + "准备好了!");
      }
      return;
    // Result: char 1 is 0 or 1, chars 2 to 5 the amount, chars 6 to 10 the pot string shown beside
    // the player's id. showdown reveals all cards and makes drawMessage call resetRound when the
    // banner expires.
    case 'C':
      this.showdown = true;
      this.result = (this.lastMessage.charAt(1) - '0');
      this.winAmount = Integer.parseInt(this.lastMessage.substring(2, 6));
      this.pot = this.lastMessage.substring(6, 11);
      if (this.result == 0)
        setMessage("恭喜!你赢了" + this.winAmount);
      else if (this.result == 1)
        setMessage("你输了" + this.winAmount);
      return;
    // Char 1 is the first actor, and seat k's two cards are two-digit codes at 2+4k and 4+4k, so
    // seat 2's second card is chars 12 and 13.
    case 'J':
      this.phase = 2;

      this.turnSeat = this.lastMessage.charAt(1) - '0';
      setMessage("开始发牌！");
      for (int k = 0; k < 4; k++) {
        // The loop variable is round itself, so it ends at 2 and the next K fills the third slot.
        for (this.round = 0; this.round < 2; this.round += 1)
          this.cards[k][this.round] = ((byte)Integer.parseInt(this.lastMessage.substring(2 + 4 * k + this.round * 2, 4 + 4 * k + this.round * 2)));
        // Only seats with a nonzero first card move to their dealt status and post a one-unit ante
        // into the pot.
        if (this.cards[k][0] != 0)
        {
          if ((this.states[k] == 1) || (this.states[k] == 3)) {
            this.states[k]++;
          }
          this.bets[k] = this.unit;
          this.potTotal += this.bets[k];
        }
      }
      if (this.turnSeat == this.mySeat) {
        this.firstTurn = true;
        this.actionEnabled[0] = (this.actionEnabled[1] = true);
      }
      updateTurn();
      return;
    // One two-digit card per seat from char 2 goes into slot round. round advances only after the
    // turn logic, so round 3 here is the fourth card and round 4 the fifth.
    case 'K':
      this.turnSeat = this.lastMessage.charAt(1) - '0';
      setMessage("发牌！");
      for (int k = 0; k < 4; k++) {
        this.cards[k][this.round] = ((byte)Integer.parseInt(this.lastMessage.substring(2 + 2 * k, 4 + 2 * k)));
      }
      if (this.turnSeat == this.mySeat) {
        this.firstTurn = true;
        if (this.round == 3) {
          this.actionEnabled[2] = true;
          this.state = 2;
        } else if (this.round == 4) {
          this.actionEnabled[0] = false;
          this.actionEnabled[3] = true;
          this.state = 3;
          // All-in stays offered on the last card unless this seat's bet already sits at the
          // 10-unit cap.
          this.actionEnabled[2] = (this.bets[this.turnSeat] != 10 * this.unit);
        }
      }
      updateTurn();
      this.round += 1;
      return;
    // Char 1 is the seat and chars 2 to 4 the amount, added to that seat's bet and to the pot;
    // when all nonzero bets match, nobody gets the turn.
    case 'L': {
      this.seat = (this.lastMessage.charAt(1) - '0');
      this.raiseAmount = Integer.parseInt(this.lastMessage.substring(2, 5));
      setMessage(this.seatNames[((this.seat + 6 - this.mySeat) % 4)] + "下注" + this.raiseAmount);
      this.bets[this.seat] += this.raiseAmount;
      this.potTotal += this.raiseAmount;
      if (!betsDiffer()) return;
      // the next seat that still has a bet and has not matched this one acts next
      int k = this.seat;
      // With bets {16,8,0,8} after seat 0 bets, seat 1 stops the walk and acts next; meeting a
      // seat equal to the bettor returns with no turn change.
      do {
        if (++k > 3) k = 0;
        if (this.bets[k] == this.bets[this.seat]) return;
      } while (this.bets[k] == 0);
      this.turnSeat = k;
      if (this.turnSeat == this.mySeat) {
        // On the last card bet, fold and all-in are offered; earlier only bet and fold.
        if (this.round == 4) { this.actionEnabled[0] = true; this.actionEnabled[1] = true; this.actionEnabled[2] = true; } else {
          this.actionEnabled[0] = true; this.actionEnabled[1] = true; }
      }
      updateTurn();
      return;
    }
    // Char 1 is the kind of action and char 2 the seat.
    case 'M': {
      this.seat = (this.lastMessage.charAt(2) - '0');
      int i = this.seat;
      switch (this.lastMessage.charAt(1))
      {
      // Fold: the bet drops to zero, and 2 becomes 5 or 4 becomes 6 in states and in seatInfo's
      // last digit.
      case '0':
        this.bets[this.seat] = 0;
        this.seatInfo[((this.seat + 6 - this.mySeat) % 4)] += (this.states[this.seat] == 2 ? 3 : 2);

        this.states[this.seat] += (this.states[this.seat] == 2 ? 3 : 2);
        // Finds the next seat in play (2 or 4) after the folder and stops if the walk comes back
        // to it; that seat gets bet, all-in and open while bets differ, or only open when they
        // match.
        while (true)
        {
          if (++i > 3) i = 0;
          if (i == this.seat) break;
          if ((this.states[i] == 2) || (this.states[i] == 4))
          {
            this.turnSeat = i;
            if (betsDiffer()) {
              this.actionEnabled[0] = true;
              this.actionEnabled[2] = true;
              this.actionEnabled[3] = true;
              this.state = 2;
            }
            else {
              this.actionEnabled[0] = false;
              this.actionEnabled[2] = false;
              this.actionEnabled[3] = true;
              this.state = 3;
            }
            // The flags are set whoever the next seat is; updateTurn decides whether this player
            // may use them.
            updateTurn();
            break;
          }
        }

        setMessage(this.seatNames[((this.seat + 6 - this.mySeat) % 4)] + "放弃");
        break;
      // The bet is raised to the 10-unit cap and only the difference enters the pot; with unit 8
      // and a bet of 24, 56 is added.
      case '1':
        this.potTotal += 10 * this.unit - this.bets[this.seat];
        this.bets[this.seat] = (10 * this.unit);
        if (betsDiffer())
          setMessage(this.seatNames[((this.seat + 6 - this.mySeat) % 4)] + "梭哈");
        else
          setMessage(this.seatNames[((this.seat + 6 - this.mySeat) % 4)] + "跟注");
        // The next seat in play after the actor becomes turnSeat.
        do {
          if (++i > 3) i = 0; 
        }while ((this.states[i] != 2) && (this.states[i] != 4));
        this.turnSeat = i;
        // While bets differ, the next seat gets box 2 with followMode choosing its label. If all
        // match after the fifth card, only open is offered; otherwise turnSeat is cleared and
        // nobody acts.
        if (betsDiffer()) {
          this.followMode = true;
          this.actionEnabled[0] = false;
          this.actionEnabled[2] = true;
          this.actionEnabled[3] = false;
          this.state = 2;
        } else if (this.round == 5) {
          this.actionEnabled[0] = false;
          this.actionEnabled[2] = false;
          this.actionEnabled[3] = true;
          this.state = 3;
        } else {
          this.turnSeat = -1;
        }updateTurn();
        break;
      case '2':
        setMessage(this.seatNames[((this.seat + 6 - this.mySeat) % 4)] + "开牌");
        // Unless this player has already opened, the next seat in play is offered fold and open.
        if (!this.opened)
        {
          do
          {
            if (++i > 3) i = 0; 
          }while ((this.states[i] != 2) && (this.states[i] != 4));
          this.turnSeat = i;

          this.actionEnabled[0] = false;
          this.actionEnabled[1] = true;
          this.actionEnabled[2] = false;
          this.actionEnabled[3] = true;
          this.state = 3;
          updateTurn();

          setMessage(this.seatNames[((this.seat + 6 - this.mySeat) % 4)] + "开牌");
        }
        break;
      }
      break;
    }
    }
    // Chat: the second character is 'S', byte 3 is the sender's seat digit and the text starts at
    // byte 4.
    if (this.lastMessage.charAt(1) == 'S') {
      try {
        int k = data[3] - '0';
        int m = (6 + k - this.mySeat) % 4;
        char[] chars = new char[(data.length - 4) / 2];
        for (int n = 4; n < data.length; n += 2) {
          char c1 = (char)(0xFF & data[n]);
          char c2 = (char)(0xFF & data[(n + 1)]);
          // Each pair of bytes is one big-endian UTF-16 unit, so 0x01,0x41
          // gives 0x0141. An odd payload length reads past the end, and the catch then drops the
          // line.
          chars[((n - 4) / 2)] = (char)((c1 << 8) + c2);
        }
        this.chatLine = (this.seatNames[m] + ": " + new String(chars));
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Off turn only code -7 acts: in phase 0 it marks the player ready, and later it opens the chat
   * menu.
   */
  protected final void keyPressed(int keyCode)
  {
    if (this.myTurn)
    {
      switch (keyCode) {
      // Down cycles boxes 0 to 3 and wraps to 0; it is ignored while a chip circle is selected.
      case -2:
      case KEY_NUM8:
        if ((this.state >= 0) && (this.state < 4) && 
          (++this.state > 3)) this.state = 0;
        break;
      // Up from a chip circle returns to box 0 and hides the chips; among the boxes it moves up,
      // wrapping 0 to 3.
      case -1:
      case KEY_NUM2:
        if ((this.state > 3) && (this.state < 8)) {
          this.state = 0;
          this.raising = false; } else {
          if ((this.state >= 0) && (this.state < 4) && 
            (--this.state < 0)) this.state = 3;
        } break;
      // Left and right cycle chip circles 4 to 7 with wrap; paint draws circle s at x=(7-s)*24, so
      // a higher state lies further left.
      case -3:
      case KEY_NUM4:
        if ((this.state > 3) && 
          (++this.state > 7)) this.state = 4; 
        break;
      case -4:
      case KEY_NUM6:
        if (this.state > 3) if (--this.state < 4) this.state = 7;  break;
      case -6:
      case 8:
        switch (this.state) {
        case 0:
          // Box 0 opens the chip row; computeActions chooses the allowed amounts and where the
          // selector starts.
          if ((!this.raising) && (this.actionEnabled[0]))
          {
            this.raising = true;
            computeActions();
          }
          break;
        case 1:
          if (this.actionEnabled[1])
          {
            // Fold goes out as code "3"; locally the bet clears and 2 becomes 5, 4 becomes 6, as
            // an 'M' fold does for other seats.
            sendAction("3", 0);

            for (int i = 0; i < 4; i++) {
              this.actionEnabled[i] = false;
            }
            this.bets[this.mySeat] = 0;
            this.seatInfo[2] += (this.states[this.mySeat] < 3 ? 3 : 2);

            this.states[this.mySeat] = (this.states[this.mySeat] < 3 ? 5 : 6);
            setMessage(this.seatNames[2] + "放弃了！");
            this.myTurn = false;
          }
          break;
        case 2:
          if (this.actionEnabled[2])
          {
            // All-in sends the full 10-unit cap, and the pot changes by the difference from the
            // old bet: unit 16 and bet 48 add 112.
            sendAction("4", 10 * this.unit);
            this.potTotal -= this.bets[this.mySeat];
            this.bets[this.mySeat] = (10 * this.unit);
            this.potTotal += this.bets[this.mySeat];
            // followMode, set by another seat's all-in, switches the banner and box label between
            // the two texts.
            if (!this.followMode)
              setMessage("梭哈！");
            else
              setMessage("跟注！");
            // turnSeat is -1 after each onMessage, so this ends the player's turn.
            updateTurn();
          }
          break;
        case 3:
          if (this.actionEnabled[3])
          {
            // Code "5"; opened stops a later 'M' open from offering the choice again.
            sendAction("5", 0);
            this.opened = true;
            setMessage("开牌！");
            this.myTurn = false;
          }
          break;
        case 4:
        case 5:
        case 6:
        case 7:
          if (this.actionEnabled[this.state]) {
            // Chip state to units: 7 gives 1, 6 gives 2, 5 gives 3, and 4 gives 5 rather than 4,
            // matching the labels paint draws.
            byte b = (byte)(8 - this.state == 4 ? 9 - this.state : 8 - this.state);
            // Code "2" carries the amount in chips: state 5 at unit 8 sends 24.
            sendAction("2", b * this.unit);
            this.bets[this.mySeat] += b * this.unit;
            this.potTotal += b * this.unit;
            setMessage(this.seatNames[2] + "下了" + String.valueOf(b * this.unit));
            this.raising = false;
            this.state = 0;
            updateTurn();
          }
          break;
        }
        break;
      case -7:
        if (this.menu == null) this.menu = new ChatMenu();
        this.midlet.showScreen(this.menu);
      }
    }
    else {
      // Status becomes money*2+2, so 0 gives 2 and 1 gives 4, written to states and seatInfo's
      // last digit; phase 1 then shows card backs.
      if ((this.phase == 0) && (keyCode == -7)) {
        updateTurn();
        this.states[this.mySeat] = (this.money * 2 + 2);
        this.seatInfo[2] = (this.seatInfo[2] / 10 * 10 + this.money * 2 + 2);
        this.phase = 1;
        sendAction("0", 0);
      }
      else if (keyCode == -7) {
        if (this.menu == null) this.menu = new ChatMenu();
        this.midlet.showScreen(this.menu);
      }
    }
  }

  /**
   * Redraws the whole fixed-pixel layout each frame from the fields that onMessage and keyPressed
   * set.
   */
  public final void paint(Graphics paramGraphics)
  {
    paramGraphics.setColor(58, 110, 165);
    paramGraphics.fillRect(0, 0, getWidth(), getHeight());
    paramGraphics.setColor(0, 128, 0);
    paramGraphics.fillArc(38, 23, 52, 52, 0, 360);
    paramGraphics.drawArc(38, 23, 52, 52, 0, 360);
    paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    drawText("桌:" + this.tableName, 1, 1, paramGraphics, 0);
    for (int i = 0; i < 4; i++) {
      int j;
      // The last digit of seatInfo is the status: 0 leaves the position empty, 1, 2 and 5 draw
      // boyImage and other statuses girlImage.
      if ((j = this.seatInfo[i] % 10) != 0) {
        if ((j == 1) || 
          (j == 2) || (j == 5))
          paramGraphics.drawImage(this.boyImage, this.labelPos[(i * 2)], this.labelPos[(i * 2 + 1)], Graphics.TOP | Graphics.LEFT);
        else
          paramGraphics.drawImage(this.girlImage, this.labelPos[(i * 2)], this.labelPos[(i * 2 + 1)], Graphics.TOP | Graphics.LEFT);
      }
      paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      paramGraphics.setColor(255, 255, 255);
      if (i == 2) {
        // The own position always shows its id and the pot string; the id drops the first two
        // digits, so 1234561 shows 3456.
        paramGraphics.drawString("ID:" + 
          new Integer(this.seatInfo[i] / 10).toString().substring(2), 
          0, this.labelPos[(i * 2 + 1)], Graphics.TOP | Graphics.LEFT);

        paramGraphics.drawString(" $:" + this.pot, 
          0, this.labelPos[(i * 2 + 1)] + 10, Graphics.TOP | Graphics.LEFT); } else {
        if (j <= 0)
          continue;
        paramGraphics.drawString("ID:", this.labelPos[(i * 2)] + 
          18, this.labelPos[(i * 2 + 1)], Graphics.TOP | Graphics.LEFT);
        paramGraphics.drawString(new Integer(this.seatInfo[i] / 10).toString().substring(2), 
          this.labelPos[(i * 2)] + 18, this.labelPos[(i * 2 + 1)] + 
          8, Graphics.TOP | Graphics.LEFT);
      }
    }

    // Before dealing: start prompt, plus a card back for each ready seat (status 2 or 4).
    if (this.phase == 0) {
      paramGraphics.setColor(0, 128, 0);
      paramGraphics.fillRoundRect(97, 109, 31, 19, 12, 12);
      paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      drawText("开始", 100, 112, paramGraphics, 0);
      for (int i = 0; i < 4; i++) {
        int j;
        if (((j = this.seatInfo[i] % 10) == 2) || 
          (j == 4))
          paramGraphics.drawImage(this.cardBack, this.dealPos[(i * 2)], this.dealPos[(i * 2 + 1)], Graphics.TOP | Graphics.LEFT);
      }
    }
    else if (this.phase == 1) {
      for (int i = 0; i < 4; i++) {
        int j;
        if (((j = this.seatInfo[i] % 10) == 2) || 
          (j == 4) || (j == 5) || (j == 6))
          paramGraphics.drawImage(this.cardBack, this.dealPos[(i * 2)], this.dealPos[(i * 2 + 1)], Graphics.TOP | Graphics.LEFT);
      }
      // The own deal spot gets a card back whatever its status.
      paramGraphics.drawImage(this.cardBack, this.dealPos[4], this.dealPos[5], Graphics.TOP | Graphics.LEFT);
    } else if (this.phase == 2) {
      for (int i = 0; i < 4; i++) {
        int j;
        // Works by server seat and converts to screen position j only for placement.
        if (this.states[i] == 0) {
          continue;
        }
        j = (6 + i - this.mySeat) % 4;
        paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        paramGraphics.setColor(255, 255, 255);
        paramGraphics.drawString(new Integer(this.bets[i]).toString(), this.scorePos[(j * 2)], this.scorePos[(j * 2 + 1)], Graphics.TOP | Graphics.LEFT);

        // Cards go 7 px apart up to the first empty slot. Folded seats show backs (image 28), a
        // showdown shows every face, and otherwise only another seat's first card stays hidden.
        for (int k = 0; (k < 5) && (this.cards[i][k] != 0); k++)
          if (this.states[i] > 4) {
            paramGraphics.drawImage(CardImages.cards[28].image, this.cardPos[(j * 2)] + k * 7, this.cardPos[(j * 2 + 1)], Graphics.TOP | Graphics.LEFT);
          } else if (this.showdown) {
            paramGraphics.drawImage(CardImages.cards[(this.cards[i][k] - 20)].image, this.cardPos[(j * 2)] + k * 7, this.cardPos[(j * 2 + 1)], Graphics.TOP | Graphics.LEFT);
          } else if ((j == 2) || (k != 0)) {
            paramGraphics.drawImage(CardImages.cards[(this.cards[i][k] - 20)].image, this.cardPos[(j * 2)] + k * 7, this.cardPos[(j * 2 + 1)], Graphics.TOP | Graphics.LEFT);
          } else {
            paramGraphics.drawImage(CardImages.cards[28].image, this.cardPos[(j * 2)], this.cardPos[(j * 2 + 1)], Graphics.TOP | Graphics.LEFT);
          }
      }
      // Green circles are the chip buttons and the rectangles the four action boxes, matching
      // selectorPos.
      paramGraphics.setColor(0, 128, 0);
      paramGraphics.fillArc(0, 104, 24, 24, 0, 360);
      paramGraphics.fillArc(24, 104, 24, 24, 0, 360);
      paramGraphics.fillArc(47, 104, 24, 24, 0, 360);
      paramGraphics.fillArc(70, 104, 24, 24, 0, 360);
      paramGraphics.fillRect(95, 70, 33, 13);
      paramGraphics.fillRect(95, 84, 33, 13);
      paramGraphics.fillRect(95, 98, 33, 13);
      paramGraphics.fillRect(95, 112, 33, 13);
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      paramGraphics.setFont(this.font);
      String str = String.valueOf(this.potTotal);
      int k = this.font.stringWidth(str);
      paramGraphics.setColor(0);
      // The pot total is centred on x=63 with a shadow, like the banner.
      paramGraphics.drawString(String.valueOf(this.potTotal), 64 - k / 2, 42, Graphics.TOP | Graphics.LEFT);
      paramGraphics.setColor(255, 255, 255);
      paramGraphics.drawString(String.valueOf(this.potTotal), 63 - k / 2, 41, Graphics.TOP | Graphics.LEFT);
      if (this.myTurn) {
        paramGraphics.setColor(255, 255, 255);
        // A chip selection gets a ring around its circle and a box selection a rectangle at
        // selectorPos.
        if ((this.state > 3) && (this.state < 8))
          paramGraphics.drawArc((7 - this.state) * 24, 104, 24, 24, 0, 360);
        else
          paramGraphics.drawRect(this.selectorPos[(this.state * 2)], this.selectorPos[(this.state * 2 + 1)], 33, 13);
        if (this.actionEnabled[0]) drawText("下注", 100, 71, paramGraphics, 0);
        if (this.actionEnabled[1]) drawText("放弃", 100, 85, paramGraphics, 0);
        if (this.actionEnabled[2]) if (this.followMode) drawText("跟注", 100, 99, paramGraphics, 0); else drawText("梭哈", 100, 99, paramGraphics, 0); if (this.actionEnabled[3]) drawText("开牌", 100, 113, paramGraphics, 0);
        // Chip labels are centred with drawText mode 1 and show the unit multiples that the select
        // key sends.
        if (this.raising) {
          if (this.actionEnabled[7]) drawText(String.valueOf(1 * this.unit), 12, 120, paramGraphics, 1);
          if (this.actionEnabled[6]) drawText(String.valueOf(2 * this.unit), 36, 120, paramGraphics, 1);
          if (this.actionEnabled[5]) drawText(String.valueOf(3 * this.unit), 60, 120, paramGraphics, 1);
          if (this.actionEnabled[4]) drawText(String.valueOf(5 * this.unit), 84, 120, paramGraphics, 1);
        }
      }
    }
    // Drawn last, so the banner and chat strip sit on top.
    drawMessage(paramGraphics, this.message, this.showMessage);
  }

  /**
   * roomId, code and amount are joined with no separator: roomId 1234, code "2" and amount 24 give
   * "showhand/Post?1234224".
   */
  public final void sendAction(String code, int amount)
  {
    String request = "showhand/Post?" + this.roomId + code + String.valueOf(amount);

    this.midlet.httpSender.enqueue(GameMIDlet.serverUrl + request, 5);
  }

  public final void sendChat(String text)
  {
    // The typed text is appended directly after roomId.
    String request = "chat?" + this.roomId + text;
    this.midlet.httpSender.enqueue(GameMIDlet.serverUrl + request, 4);
  }

  /**
   * Reads roomId and money from settings records 1 and 3 and queues gameStart. The first char of
   * tableId sets unit: '0' gives 8, '1' 16, '2' 40, anything else 80.
   */
  public final void startGame(String tableId, String seatIndex)
  {
    this.roomId = Integer.parseInt(this.midlet.settingsStore.readRecord(1));
    this.money = Integer.parseInt(this.midlet.settingsStore.readRecord(3));
    String request = "gameStart?" + this.roomId + tableId + 
      seatIndex + GameMIDlet.levelCode;

    this.midlet.httpSender.enqueue(GameMIDlet.serverUrl + request, 2);

    this.unit = (byte)(tableId.charAt(0) - '/');
    this.unit = (byte)(this.unit == 1 ? 8 : this.unit == 2 ? 16 : this.unit == 3 ? 40 : 80);
  }

  /**
   * Mode 0 draws top-left at (x,y) and mode 1 centres the text on (x,y) using font; both put a
   * black shadow one pixel down-right.
   */
  private final void drawText(String text, int x, int y, Graphics paramGraphics, int mode) {
    if (mode == 0) {
      paramGraphics.setColor(0);
      paramGraphics.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
      paramGraphics.setColor(255, 255, 255);
      paramGraphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    if (mode == 1) {
      int i = this.font.stringWidth(text);
      int j = this.font.getHeight();
      paramGraphics.setColor(0);
      paramGraphics.drawString(text, x - i / 2, y - j / 2, Graphics.TOP | Graphics.LEFT);
      paramGraphics.setColor(255, 255, 255);
      paramGraphics.drawString(text, x - 1 - i / 2, y - 1 - j / 2, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Runs while this thread is the canvas's repaintThread, which hideNotify clears. Calling
   * setLights every frame keeps light 0 at level 100.
   */
  public final void run()
  {
    while (this.repaintThread == Thread.currentThread())
    {
      try
      {
        // Sleeps 20 ms per frame, so drawMessage's counters advance at most about 50 times a
        // second.
        Thread.sleep(20L);
      }
      catch (Exception e)
      {
      }

      DeviceControl.setLights(0, 100);
      repaint();
      serviceRepaints();
    }
  }

  private Image boyImage;
  private Image girlImage;
  private Image cardBack;

  /**
   * Fills fixed tables, allocates per-seat arrays, then calls resetRound, which writes into them.
   * It registers as midlet.gameScreen and starts the repaint thread at once; the cleaner thread
   * waits for showNotify.
   */
  public ShowHandCanvas(GameMIDlet midlet)
  {
    this.timer = 0;
    this.chatScroll = 0;
    // Indexed by screen position, with the player at 2.
    this.seatNames = new String[] { "对家", "上家", "你", "下家" };
    this.bets = new int[] { 0, 0, 0, 0 };
    this.states = new int[] { 0, 0, 0, 0 };
    this.seatInfo = new int[] { 0, 0, 0, 0 };

    // Each table holds x,y pairs per screen position; selectorPos holds one pair per state 0 to 7.
    this.dealPos = new byte[] { 58, 24, 39, 45, 58, 65, 81, 45 };
    this.scorePos = new byte[] { 58, 24, 39, 45, 58, 65, 81, 45 };
    this.labelPos = new byte[] { 74, 0, 0, 27, 74, 75, 89, 27 };
    this.cardPos = new byte[] { 35, 0, 0, 45, 35, 75, 89, 45 };
    this.selectorPos = new byte[] { 95, 71, 95, 85, 95, 98, 95, 112, 70, 102, 47, 102, 24, 102, 0, 102 };
    this.cards = new byte[][] { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
    this.midlet = midlet;
    this.link = new HttpSender(midlet);
    this.midlet.gameScreen = this;
    this.actionEnabled = new boolean[8];
    // Stays 1 until startGame sets the table's stake.
    this.unit = 1;
    resetRound();
    this.cardImages = new CardImages();
    this.menu = new ChatMenu();
    try
    {
      // A failed load leaves that image null.
      this.boyImage = Image.createImage("/images/boy.png");
      this.girlImage = Image.createImage("/images/girl.png");
    }
    catch (Exception e)
    {
    }
    // lobbyScreen and its handImage must exist before this canvas is built.
    this.cardBack = this.midlet.lobbyScreen.handImage;
    this.repaintThread = new Thread(this);
    this.repaintThread.start();
    this.cleanerTask = new CacheCleanerTask(this);

    this.cleanerThread = null;
  }

  /**
   * Gives the turn only when turnSeat equals mySeat and resets turnSeat to -1 either way, so an
   * old seat cannot grant a turn later.
   */
  private void updateTurn() {
    if (this.turnSeat == this.mySeat) {
      this.myTurn = true;
      this.turnSeat = -1;
    } else {
      this.myTurn = false;
      this.turnSeat = -1;
    }
  }

  /**
   * timer is left as is, so a banner set while another is up gets only the remaining frames.
   */
  private void setMessage(String text) {
    this.showMessage = true;
    this.message = text;
  }

  /**
   * hideNotify nulls cleanerThread and repaintThread so that the next show starts them afresh.
   */
  protected final void showNotify()
  {
    this.visible = true;
    if (this.repaintThread == null) {
      this.repaintThread = new Thread(this);
      this.repaintThread.start();
    }
    if (this.cleanerThread == null) {
      this.cleanerThread = new Thread(this.cleanerTask);
      this.cleanerThread.start();
    }
  }

  private int raiseAmount;
  /**
   * Picks the allowed chip amounts and the starting selector by round: round 2 allows 1 unit, and
   * a first turn allows 2 or 3 in round 3 and all four in round 4. Otherwise it compares with the
   * previous seat holding a bet.
   */
  private final void computeActions() {
    int n = this.mySeat;
    int i1 = 0;
    switch (this.round) {
    case 2:
      this.actionEnabled[7] = true;
      this.state = 7;
      break;
    case 3:
      if (this.firstTurn) {
        this.actionEnabled[5] = true;
        this.actionEnabled[6] = true;
        this.state = 5;
        this.firstTurn = false;
      } else {
        // Walks back from mySeat, wrapping 0 to 3, to the previous seat with a nonzero bet.
        do {
          if (--n < 0) n = 3; 
        }while (this.bets[n] == 0);
        // Headroom to the 5-unit cap in units: unit 8 and own bet 16 give (40-16)/8 = 3.
        i1 = (5 * this.unit - this.bets[this.mySeat]) / this.unit;
        // Gap to that seat in units: 24 against 16 at unit 8 is 1, and with headroom 3 it enables
        // 1, 2 and 3. Other gaps leave flags and state unchanged.
        switch ((this.bets[n] - this.bets[this.mySeat]) / this.unit) {
        case 1:
          if (i1 == 3) {
            this.actionEnabled[5] = true;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = true;
            this.state = 7;
          } else if (i1 == 2) {
            this.actionEnabled[5] = false;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = true;
            this.state = 7;
          } else {
            this.actionEnabled[5] = false;
            this.actionEnabled[6] = false;
            this.actionEnabled[7] = true;
            this.state = 7;
          }
          break;
        case 2:
          if (i1 == 3) {
            this.actionEnabled[5] = true;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = false;
            this.state = 6;
          } else {
            this.actionEnabled[5] = false;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = false;
            this.state = 6;
          }
          break;
        case 3:
          this.actionEnabled[5] = true;
          this.actionEnabled[6] = false;
          this.actionEnabled[7] = false;
          this.state = 5;
        }
      }
      break;
    case 4:
      if (this.firstTurn) {
        this.actionEnabled[4] = true;
        this.actionEnabled[5] = true;
        this.actionEnabled[6] = true;
        this.actionEnabled[7] = true;
        this.state = 4;
        this.firstTurn = false;
      } else {
        do {
          if (--n < 0) n = 3;
        }
        while (this.bets[n] == 0);
        // Headroom to the 10-unit cap: unit 8 and own bet 40 give 5, so a gap of 1 enables all
        // four amounts.
        i1 = (10 * this.unit - this.bets[this.mySeat]) / this.unit;
        switch ((this.bets[n] - this.bets[this.mySeat]) / this.unit) {
        case 1:
          if (i1 > 4) {
            this.actionEnabled[4] = true;
            this.actionEnabled[5] = true;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = true;
            this.state = 7;
          } else if (i1 > 2) {
            this.actionEnabled[4] = false;
            this.actionEnabled[5] = true;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = true;
            this.state = 7;
          } else if (i1 > 1) {
            this.actionEnabled[4] = false;
            this.actionEnabled[5] = false;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = true;
            this.state = 7;
          } else {
            this.actionEnabled[4] = false;
            this.actionEnabled[5] = false;
            this.actionEnabled[6] = false;
            this.actionEnabled[7] = true;
            this.state = 7;
          }
          break;
        case 2:
          if (i1 > 4) {
            this.actionEnabled[4] = true;
            this.actionEnabled[5] = true;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = false;
            this.state = 6;
          } else if (i1 > 2) {
            this.actionEnabled[4] = false;
            this.actionEnabled[5] = true;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = false;
            this.state = 6;
          } else {
            this.actionEnabled[4] = false;
            this.actionEnabled[5] = false;
            this.actionEnabled[6] = true;
            this.actionEnabled[7] = false;
            this.state = 6;
          }
          break;
        case 3:
          if (i1 > 4) {
            this.actionEnabled[4] = true;
            this.actionEnabled[5] = true;
            this.actionEnabled[6] = false;
            this.actionEnabled[7] = false;
            this.state = 5;
          } else {
            this.actionEnabled[4] = false;
            this.actionEnabled[5] = true;
            this.actionEnabled[6] = false;
            this.actionEnabled[7] = false;
            this.state = 5;
          }
          break;
        // A gap of 5 allows only the 5-unit chip; gaps of 4 or above 5 leave the flags as they
        // were.
        case 5:
          this.actionEnabled[4] = true;
          this.actionEnabled[5] = false;
          this.actionEnabled[6] = false;
          this.actionEnabled[7] = false;
          this.state = 4;
        }
      }
      break;
    }
  }

  /**
   * True when any two nonzero bets differ, since zero counts as out; with none or one nonzero bet
   * it is false. {8,0,16,8} gives true and {16,0,0,16} false.
   */
  private boolean betsDiffer() {
    int i = 0;
    int[] nonzeroBets = new int[5];
    for (int j = 0; j < 4; j++) if (this.bets[j] != 0) nonzeroBets[(i++)] = this.bets[j];

    for (int j = 1; j < i; j++) {
      if (nonzeroBets[0] == nonzeroBets[j]) continue; return true;
    }
    return false;
  }

  public String tableName = "";
  public String pot = "";
  /**
   * Seat parsed from the current message; turnSeat is -1 when no seat has been picked.
   */
  private int seat;
  private int turnSeat;

  /**
   * Menu opened by code -7: entries are matched by label text. One okCommand serves the list and
   * the chat TextBox, told apart by the displayable.
   */
  final class ChatMenu extends List
    implements CommandListener { private TextBox chatBox;
    private Command okCommand;

    ChatMenu() {
      super("", List.IMPLICIT);

      append("聊天", null);
      append("返回", null);
      append("重选玩家", null);
      append("退出游戏", null);

      this.okCommand = new Command("确定", Command.OK, 1);
      addCommand(this.okCommand);

      setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
      String str;
      if ((displayable == this) && (command == this.okCommand)) {
        str = getString(getSelectedIndex());
        if (str.equals("聊天")) {
          // A new TextBox of up to 100 characters each time, replacing any earlier one.
          this.chatBox = new TextBox("想说的话", "", 100, TextField.ANY);

          this.chatBox.addCommand(this.okCommand);
          this.chatBox.setCommandListener(this);
          midlet.showScreen(this.chatBox);
         } else if (str.equals("返回"))
  {
          // gameScreen was set to this canvas in its constructor.
          midlet.showScreen(midlet.gameScreen);
        }  else if (str.equals("重选玩家"))
        {
          // Sends code "1", clears the hand locally and has the lobby start over with
          // sendGameInit(true).
          sendAction("1", 0);
          resetRound();
          midlet.lobbyScreen.sendGameInit(true);
       }
        else {
          midlet.quit();
        }        return;
      }
      if ((displayable == this.chatBox) && (command == this.okCommand)) {
        // Sends the typed text and returns to the table.
        sendChat(this.chatBox.getString());
        midlet.showScreen(midlet.gameScreen);
      }
    }
  }
}
