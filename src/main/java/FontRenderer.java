import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

//renders 9*9 font
//class is capable of drawing text in several color and/or style variations
//this class loads all fonts from a single image
public class FontRenderer{
	private Sprite sprite;
	private final int frameWidth=9;//width of each character
	private final int frameHeight=9;//height of each character
	private final int framesPerSet=52;//number of frames in each drawing style
	private final int[] charToFrame={//returns the index of the image representing the given value (offset by ' ')
			/* spc  !   "   #   $   %   &   '   (   )   *   +   ,   -   .   / */
				0, 29,  0, 47, 36,  0,  0,  0, 50, 51, 34, 33, 28, 32, 27, 49,
			/* 0   1   2   3   4   5   6   7   8   9   :   ;   <   =   >   ? */
			    37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 35,  0,  0,  0,  0, 48,
			/* @   A   B   C   D   E   F   G   H   I   J   K   L   M   N   O */
 				 0,  1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12, 13, 14, 15,
			/* P   Q   R   S   T   U   V   W   X   Y   Z   [   \   ]   ^   _ */
				16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,  0,  0,  0,  0, 30,
			/* `   a   b   c   d   e   f   g   h   i   j   k   l   m   n   o */
				 0,  1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12, 13, 14, 15,
			/* p   q   r   s   t   u   v   w   x   y   z   {   |   }   ~ */
				16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,  0,  0,  0, 31, 0
	};
	private final int[] charAdvance={//advance for each frame index //advance is the distance the cursor moves after the symbol is drawn
			5, 6, 6, 6, 6, 5, 5, 6, 6, 2, 6, 6, 5, 8, 6, 6,
			6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 6, 3, 3, 2, 5, 6,
			4, 6, 6, 2, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8,
			6, 4, 5, 5
	};
	
	//constructor
	//input via image
	public FontRenderer(Image i){
		sprite=new Sprite(i,frameWidth,frameHeight);
	}
	
	//measure the width that a string would need to be drawn
	public int measureWidth(String s){
		int length=1;
		int l=s.length();
		for(int i=0;i<l;i++){
			length+=charAdvance[charToFrame[s.charAt(i)-' ']];//calculate total width
		}
		return length;
	}
	//measure the width that a array of characters would need to be drawn
	public int measureChars(char[] ca){
		int dex=0;
		int length=1;
		while(ca[dex]!='\0'){
			length+=charAdvance[charToFrame[ca[dex++]-' ']];//calculate total width
		}
		return length;
	}
	
	//draw a given String at the given coordinates
	//input via Graphics
	public void drawString(String s,int x,int y,Graphics g,int offset){
		int l=s.length();//length
		int c;//character used
		int cdx=x;//cursor position on X axis
		offset*=framesPerSet;//offset to the correct column
		for(int i=0;i<l;i++){
			sprite.setPosition(cdx,y);
			c=charToFrame[s.charAt(i)-' '];
			sprite.setFrame(c+offset);//set Sprite frame
			sprite.paint(g);//paint Sprite
			cdx+=charAdvance[c];//advance cursor position
		}
	}
	
	//draw string from array of characters
	//input via Graphics
	public void drawChars(char[] ca,int x,int y,Graphics g,int offset){
		int dex=0;//array index
		int cdx=x;//cursor position on X axis
		offset*=framesPerSet;//offset to the correct column
		while(ca[dex]!='\0'){
			sprite.setPosition(cdx,y);
			int c=charToFrame[ca[dex++]-' '];
			sprite.setFrame(c+offset);//set Sprite frame
			sprite.paint(g);//paint Sprite
			cdx+=charAdvance[c];//advance cursor position
		}
	}
	
	//draw a given character at the given coordinates
	//input via Graphics
	public void drawChar(char c,int x,int y,Graphics g){
		sprite.setPosition(x,y);
		sprite.setFrame(charToFrame[c-' ']);//set Sprite frame
		sprite.paint(g);//paint Sprite
	}
	
	//copy the string into a zero-terminated array, cutting it off with '~' if it is wider than the given width
	public void wrapText(String s,char[] ca,int width){
		int l=s.length();//length of string
		int length=1;//initialize length estimate
		int brkC=-1;//break location
		int dex=0;//string/array index
		for(;dex<l;dex++){
			ca[dex]=s.charAt(dex);//copy character
			length+=charAdvance[charToFrame[ca[dex]-' ']];//calculate total width
			if(brkC<0&&length>width-6) brkC=dex;//reached end of available width
		}
		if(length>width){//too long?
			ca[brkC]='~';//cut off
			dex=brkC+1;//calculate array index to place end of string
		}
		ca[dex]='\0';//place end of string
	}
	
}
