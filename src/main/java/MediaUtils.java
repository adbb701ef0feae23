/*
 * Static helpers that create a prefetched media player from a bundled MIDI or WAV resource, pick
 * distinct random integers, fetch delimited text over HTTP with backslash-u escapes decoded, and
 * load images. One Random is shared by the selection methods.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MediaUtils {
	private static Random random = new Random();
	/**
	 * Closes the player passed in before building a new one, so the caller must keep the returned
	 * reference; its own variable still points at the closed player. The content type is chosen by
	 * the last four characters of the name. On IOException or MediaException the trace is printed
	 * and whatever player exists, possibly null or not prefetched, is returned.
	 */
	public static Player playMedia(String fileName,Player mediaPlayer) {
		if (mediaPlayer !=  null) {
        	mediaPlayer.close();
        	mediaPlayer = null;
       }
       InputStream is = new Object().getClass().getResourceAsStream(fileName);
        try { 
            if (fileName.substring(fileName.length()-4,fileName.length() ).equals(".mid")) {
               mediaPlayer = Manager.createPlayer(is, "audio/midi");
            }
            else if(fileName.substring(fileName.length()-4,fileName.length() ).equals(".wav")) {
               mediaPlayer = Manager.createPlayer(is, "audio/x-wav");
            } 
            mediaPlayer.realize(); 
            mediaPlayer.prefetch(); 
        } 
        catch (IOException ioe) {
        	ioe.printStackTrace();
        } 
        catch (MediaException me) {
        	me.printStackTrace();
        }
		return mediaPlayer;
	}
	/**
	 * Fills selected with distinct values from 0 to numberToSelectFrom - 1 in random order.
	 * selected must not be longer than that range, or the pool empties and the modulo divides by
	 * zero.
	 */
	public static void shuffleRange(int[] selected,int numberToSelectFrom) {
	    Vector pool = new Vector();
	    for (int i = 0; i < numberToSelectFrom; ++i) {
	       pool.addElement(new Integer(i));
	    }
	    MediaUtils.shuffleFromPool(selected,pool);
		 
	}	
	/**
	 * Each pick is removed from pool, so values never repeat and the caller's vector is changed;
	 * the returned vector is that same pool, holding the values not chosen.
	 */
	public static Vector shuffleFromPool(int[] selected, Vector pool) {
	   for (int i = 0; i < selected.length; ++i) {
		   int offset = (MediaUtils.random.nextInt() & 0x7fffffff) % pool.size();
		   selected[i] = ((Integer) pool.elementAt(offset)).intValue();
		   pool.removeElementAt(offset);  // get rid of this value; won't select again.
	    }
	    return pool;
	}
	public static String[] fetchStrings(String address,String delimiter) {
    	HttpConnection connection = null;
    	Vector rows = new Vector();
		try {
			System.out.println(address);
			StringBuffer line = new StringBuffer();
            int ch;
	   		connection = (HttpConnection) Connector.open(address);
            InputStream inputStream = connection.openInputStream();
            // Each byte is cast straight to a char, so multi-byte characters are not decoded here.
            while ((ch = inputStream.read()) != -1) {
            	line.append((char)ch);
            	// A row ends when the buffer ends with the delimiter, which is cut off; two
            	// delimiters in a row give an empty row.
            	if (line.toString().endsWith(delimiter) ) {
            		line.delete(line.length()-delimiter.length(),line.length());
            		rows.addElement(line);
            		line = new StringBuffer();
            	}
            }
			// Trailing text without a final delimiter still forms a row.
			if (line.length() != 0) {
				rows.addElement(line);
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
			// Any read failure returns null rather than a partial array.
			return null;
		}
		finally {
			try {
	            // If opening failed, connection is null here and the resulting exception is caught
	            // just below.
	            connection.close();
	            System.gc();
	         } 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
        String[] strings = new String[rows.size()];
        for (int i=0;i<strings.length;++i) {
        	strings[i] = MediaUtils.decodeUnicodeEscapes(((StringBuffer)rows.elementAt(i)).toString());
        }
        return strings;
	}
      /**
       * Splits the text at each backslash-u marker. Text before the first marker is copied as is,
       * and each later segment has its four hex digits turned into one char with the rest copied;
       * e.g. ab, a marker with 0041, then c gives ab, char 65, c. A marker needs four hex digits
       * after it, or substring or parseInt throws.
       */
      private static String decodeUnicodeEscapes(String unicodeEscapedString) {
		StringBuffer decodedString = new StringBuffer();
		int previous = -2;
		// A negative start index is treated as 0, so this finds the first marker.
		int next = unicodeEscapedString.indexOf("\\u",previous);
		while (previous != next) {
			if (next == -1) {
				decodedString.append(unicodeEscapedString);
				break;
			}
			if (previous < 0 ) {
				previous = 0;
			}
			// When the text opens with a marker there is no plain prefix, so the first segment
			// runs to the second marker instead.
			if (next==0){
				next = unicodeEscapedString.indexOf("\\u",previous+2);
			}
			if (next==-1){
				next = 0;
			}
			String substring = unicodeEscapedString.substring(previous,next);
			if (substring.indexOf("\\u") >= 0) {
				String unicodeHex = substring.substring(2,6);
				String rightPart = substring.substring(6,substring.length());
				int charVal = Integer.parseInt(unicodeHex,16);
				decodedString.append((char)charVal);
				decodedString.append(rightPart);
			}
			else {
				decodedString.append(substring);
			}
			previous = next;
			next = unicodeEscapedString.indexOf("\\u", previous+2);
			if (next==-1) {
				// Past the last marker the final segment runs to the end of the text, and the loop
				// ends once previous reaches that length.
				next = unicodeEscapedString.length();
			}					
       }
       return decodedString.toString();
   }	
	/**
	 * Returns null when the resource cannot be read, after printing its name.
	 */
	public static Image loadImage(String fileName) {
		try {
			return Image.createImage(fileName);
		}
		catch (IOException ioe) {
			System.out.println(fileName);
			return null;
		}

	}

}
