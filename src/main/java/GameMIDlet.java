import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	// 数据库内部版本号
	public static String rmsVersion ="101";
	
	public static String levelCode = "40";
	
	// 服务器地址              
	public static String serverUrl = "http://203.0.113.79:7777/";
	
	// MIDLet disply object
	public Display display;
	
	// HTTP发送中心
	public HttpSender httpSender;

	// 游戏大厅
	public TableCanvas lobbyScreen;
	
	// 牌桌
	public ShowHandCanvas gameScreen;
	
	// 记载存储器
	public  SettingsStore settingsStore;
	

	// Main menu
	public MainMenu menuScreen;

	// Splash screen 
	public SplashScreen splashScreen;

	public boolean initFailed;

	/**
	 * Runs on every start or resume; a resume keeps the services and screens of the first start.
	 * The splash scroll starts only when every constructor in initServices finished without an
	 * exception.
	 */
	public final void startApp() {
		if (display != null) {
			return;
		}
		display = Display.getDisplay(this);
		// The app property Server-URL (a JAD attribute), when present, replaces serverUrl.
		String url = getAppProperty("Server-URL");
		if (url != null) {
			serverUrl = url;
		}
		initServices();
		if (!initFailed) {
			splashScreen.startScroll();
		}
	}

	public final void pauseApp() {
		
	}

	public final void destroyApp(boolean unconditional) {
		
	}
	
	public final void showMenu(){
		display.setCurrent(menuScreen);
	}

	public final void showScreen(Displayable screen){
		display.setCurrent(screen);
	}

	public final void quit(){
		notifyDestroyed();
	}
	
    // creates the services and screens; sets initFailed on any error
    private final void initServices(){
    	initFailed = false;
        try {
        	System.gc();
        	
            // http传输中心
            httpSender = new HttpSender(this); 
            settingsStore = new SettingsStore("wapxfshowhand");
            menuScreen = new MainMenu(this); 
            // SplashScreen makes itself the current screen in its constructor, so display must
            // already be set and menuScreen built, since the splash switches to it when it ends.
            splashScreen = new SplashScreen(display, menuScreen);
           
        } catch (Exception e) {
            // Any failure leaves initFailed true, and the fields after the failing step stay null.
            initFailed = true;
           
        }
    }

}
