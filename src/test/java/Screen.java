import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A Graphics that keeps what one paint draws: its strings, its images and its white lines. */
final class Screen extends Graphics {

	final List<String> texts = new ArrayList<String>();
	final List<Image> images = new ArrayList<Image>();
	final List<int[]> whiteLines = new ArrayList<int[]>();
	// the table's raise circles are labelled at the bottom left, left of the action column
	final Set<String> circles = new TreeSet<String>();
	private int color;

	static Screen of(TableCanvas lobby) {
		Screen screen = new Screen();
		lobby.paint(screen);
		return screen;
	}

	static Screen of(ShowHandCanvas table) {
		Screen screen = new Screen();
		table.paint(screen);
		return screen;
	}

	boolean shows(String text) {
		return texts.contains(text);
	}

	/** The lobby's cursor as column * 10 + row of its 6 x 6 grid, from the white edges it draws. */
	int cursor() {
		int[] coords = {9, 32, 55, 73, 96, 119};
		int[] edge = whiteLines.get(0);
		return 10 * Arrays.binarySearch(coords, edge[0] + 5) + Arrays.binarySearch(coords, edge[1] + 5);
	}

	int count(Image image) {
		int n = 0;
		for (Image i : images) {
			n += i == image ? 1 : 0;
		}
		return n;
	}

	public void drawString(String s, int x, int y, int anchor) {
		texts.add(s);
		if (y > 100 && x < 95) {
			circles.add(s);
		}
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		images.add(image);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		if (color == 0xFFFFFF) {
			whiteLines.add(new int[] {x1, y1, x2, y2});
		}
	}

	public void setColor(int rgb) {
		color = rgb;
	}

	public void setColor(int r, int g, int b) {
		color = (r << 16) | (g << 8) | b;
	}

	public void setFont(Font font) {
	}

	public void fillRect(int x, int y, int w, int h) {
	}

	public void drawRect(int x, int y, int w, int h) {
	}

	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
	}

	public void fillArc(int x, int y, int w, int h, int start, int arc) {
	}

	public void drawArc(int x, int y, int w, int h, int start, int arc) {
	}
}
