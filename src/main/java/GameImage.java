/*
 * Wraps an Image with a Graphics that getGraphics creates once and caches, so every caller drawing
 * into one GameImage shares that Graphics with its clip and translation. If the platform call
 * fails, loadImage and createImage print the stack trace and return null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameImage {

	// 图像
	public Image image;
	
	public Graphics graphics;	
	
	private GameImage(Image img)
	{
		image = img;
	}

	public final synchronized Graphics getGraphics(){
		
		if (graphics == null){
			graphics = image.getGraphics();
		}		
		
		return graphics;
	}
	
	public final int getHeight(){
		return image.getHeight();
	}

	public static final synchronized GameImage loadImage(String path)	{

		try	{

			Image image = Image.createImage(path);

			return new GameImage(image);

		} catch(Exception e)	{

			e.printStackTrace();
		}

		return null;
	}
	public static final synchronized GameImage createImage(int width, int height)
	{
		try
		{
			Image image = Image.createImage(width, height);

			return new GameImage(image);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}

		return null;
	}

	public final int getWidth(){

		return image.getWidth();
	}
}
