import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Word-wrapped text in a system font, for messages that the bitmap fonts do not cover
 */
public final class Fonts {

	/**
	 * The font that draw measures with. Callers set it on the Graphics first.
	 */
	public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Draws text word-wrapped to lines no wider than width, in the column that ends at x right,
	 * from y top down, each line centred in the column and lineGap px below the one before. The
	 * positions are on the screen: a translation of the origin is undone first and restored at
	 * the end. Example: right 300, width 260 gives the column x 40..300.
	 */
	public static void draw(String text, Graphics g, int right, int top, int width, int lineGap) {
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();
		g.translate(-translateX, -translateY);

		Vector lines = wrap(text, width);
		int y = top;
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), right - (width >> 1), y, Graphics.HCENTER | Graphics.TOP);
			y += font.getHeight() + lineGap;
		}

		g.translate(translateX, translateY);
	}

	/**
	 * Splits text at spaces into lines no wider than width. A word wider than width stands on a
	 * line of its own.
	 */
	private static Vector wrap(String text, int width) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			String longer = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.stringWidth(longer) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = longer;
			}
			start = end + 1;
		}
		if (line.length() > 0) {
			lines.addElement(line);
		}
		return lines;
	}
}
