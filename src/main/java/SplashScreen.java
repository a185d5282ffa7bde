/*
 * Full-screen splash that shows a logo, then slides a top image down and a bottom image up until
 * they meet, and finally switches the display to nextScreen. The constructor makes this canvas
 * current at once. startScroll then drives scrollY from a Timer, and paint reads scrollY to choose
 * between the logo and the sliding images.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 本util的程式用于在screen中展示启动动画.
 * 	效果:
 * 	上下两张图片缓慢移动, 结束后切换到下一个screen.
 * 
 */
public final class SplashScreen extends FullCanvas {

	// 播放游戏介绍的事件句柄
	public Timer timer;
	
	// 显示位置
	public volatile int scrollY;
	
	// 切换到的下一个Displayable
	public Displayable nextScreen;
	
	// display for switching screens
	public Display display;
	
	// Graphics Objects
	public Image topImage,bottomImage;
	
	/**
	 * 生产一个动画启动窗口
	 * @param display
	 * @param nextScreen
	 * @throws IOException 
	 */
	public SplashScreen(Display display, Displayable nextScreen) throws IOException {
		
		this.display = display;
		this.nextScreen = nextScreen;
		display.setCurrent(this);
	}
	
	/**
	 *  清除screen,移动图片位置并画出.
	 */
	public final void paint(Graphics graphics) {

		graphics.setColor(0);
		
		graphics.fillRect(0 , 0, getWidth(), getHeight());
		
		// 滚动开始前显示标志图
		if (scrollY == 0){
		
			try {
			    
			    Image logoImage = Image.createImage("/images/whbw.png");
			    
				graphics.drawImage(logoImage, 19, 30, Graphics.TOP | Graphics.LEFT);
				
			}
			catch (Exception ioe) {
			
			}
			
		}else{
			
			if (topImage == null){
				
				// load splash images
				try {
					topImage = Image.createImage("/images/gamet.png");
					
					bottomImage = Image.createImage("/images/gameb.png");
					
		         } catch (IOException ex) {
		         }
			}
			
	        // The top image's top edge moves from -h/2 to 0 while the bottom image's moves from h
	        // to h/2, so both reach mid-screen together at scrollY = h/2.
	        graphics.drawImage(topImage, 0, scrollY - getHeight()/2, Graphics.TOP | Graphics.LEFT);
	        graphics.drawImage(bottomImage, 0, getHeight() - scrollY, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * 生产一个动画的events,动画开始进行.
	 */
	public final void startScroll() {
		
	    TimerTask splashManager = new TimerTask() {
	        public final void run() {
	        	
			// Speed drops as scrollY grows: on a 208-pixel screen it steps by 3 while below 52, by
			// 2 while below 69, then by 1 until it passes 104.
			if (scrollY < getHeight() / 4) {
				
				scrollY += 3;
				
		        } else if (scrollY < getHeight() / 3) {
		        	
		      		scrollY += 2;
		        } 
		      	else {
		        	
		      		scrollY += 1;
		        }
		      	if (scrollY > getHeight() / 2) {
		      	
		       	timer.cancel();
		       	
		       	try {

		       		// The pause runs on the timer thread after cancel, so the last frame stays up
		       		// for 1.4 seconds before nextScreen appears.
		       		Thread.sleep(1400);
		       		
		       	} catch (Exception e) {
		       		
		       	}

		       	// 切换下一个MIDLet Screen
		       	display.setCurrent(nextScreen);
		      		
		      	} else {

		      		repaint();
		      		serviceRepaints();
		      	}
	        }
	    };
	    
	    timer = new Timer();
	    
	    // Resetting scrollY to 0 keeps the logo on screen through the 2-second delay before the
	    // first 50 ms tick.
	    scrollY = 0;
	    
	    timer.schedule(splashManager,2000,50); 
	}
}
