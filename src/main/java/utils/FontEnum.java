/*
 * Each constant names a TrueType file in the fonts folder, a size and an outline flag. loadFonts
 * must run before getFont, which returns null until then and also for any font that failed to
 * load. destroy releases each loaded font. Both Tondu constants read the same file but build
 * separate fonts.
 */
package utils;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import main.Configuration;

/**
 * A font enum that will deal with loading TTF files as font.
 */
public enum FontEnum{

	dejaVuSans("DejaVuSans.ttf", 32, false),
	dejaVuSerif("DejaVuSerif.ttf", 32, false),
	sansThirteenBlack("SansThirteenBlack.ttf", 64, false),
	tondu("Tondu.ttf", 64, false),
	tonduOutlined("Tondu.ttf", 64, true);

	public static void loadFonts(){
		for(FontEnum enumfont : values()){
			try{
				final Font awtFont = enumfont.computeFont();
				enumfont.font = new TrueTypeFont(awtFont, enumfont.SIZE, enumfont.OUTLINE, LocalisedText.NON_LATINS_CHAR);
			}catch(Exception e){
				System.err.println("Error while loading a font. "+e.getMessage());
				enumfont.font = null;
			}
		}
	}

	public static void destroy(){
		for(FontEnum enumfont : values()){
			if(enumfont.font != null){
				enumfont.font.destroy();
			}
		}
	}

	private final String NAME;
	private final int SIZE;
	private final boolean OUTLINE;

	private TrueTypeFont font;

	private FontEnum(String name, int size, boolean outline){
		NAME = name;
		SIZE = size;
		OUTLINE = outline;
	}

	public TrueTypeFont getFont(){
		return font;
	}

	private Font computeFont() throws FontFormatException, IOException{
		final String path = Configuration.gamePathFonts+NAME;
		final Font created;
		// Closed even when the file cannot be read as a font.
		try(InputStream inputStream = new FileInputStream(path)){
			created = Font.createFont(Font.TRUETYPE_FONT, inputStream);
		}
		// createFont yields a 1-point font, so it is resized to SIZE while keeping its style. The
		// int size widens to the float overload of deriveFont.
		return created.deriveFont(created.getStyle(), SIZE);
	}

}
