package com.syralix.vrplayer.subtitle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SamiParser {


    public static ArrayList<SubtitleCue> parseStream(InputStream is) {

		ArrayList<SubtitleCue> lines = new ArrayList<SubtitleCue>();

		try {

			// The stream is decoded as UTF-16LE when it starts with that byte order mark or with a
			// character and a zero byte, else as UTF-8. Any exception ends parsing, and the cues
			// collected so far are returned.
			BufferedInputStream in = new BufferedInputStream(is);
			in.mark(2);
			int first = in.read(), second = in.read();
			in.reset();
			boolean utf16 = (first == 0xFF && second == 0xFE) || (first > 0 && second == 0);
			BufferedReader br = new BufferedReader(new InputStreamReader(in, utf16 ? "UTF-16LE" : "UTF-8"));
			String line;

            long currentTime = -1;
			boolean processing = false;
			String text = null;

			while ((line = br.readLine()) != null) {
				// process the line.

				if ( line.toLowerCase().contains("<sync" ) ) {


                    // Each new sync line closes the previous cue; the end of the file closes the
                    // last one.
                    if ( currentTime != -1 )
					    lines.add( new SubtitleCue ( currentTime, text ) );

					processing = true;
					// Extract the time.
					int equalsIndex = line.indexOf( "=" );
					int tagEndIndex = line.indexOf( ">" );
					// The time is the text between the first '=' and the first '>'. For example,
					// "<SYNC Start=1500><P Class=X>Hi" gives 1500 and the text "Hi". A non-numeric
					// value throws and stops the whole parse.
					currentTime = Integer.parseInt (  line.substring( equalsIndex+1, tagEndIndex ) );

					// Extract the text.
					int textPosition = line.indexOf(">");
					String line2 = line.substring(textPosition+1,line.length());

					textPosition = line2.indexOf(">");
					text = line2.substring(textPosition+1,line2.length());



				}  else if (processing == true) {
					// Continuation lines are appended without any separator.
					text += line;
				}

			}

			// The last cue has no following sync line to close it.
			if ( currentTime != -1 )
				lines.add( new SubtitleCue ( currentTime, text ) );

			br.close();

		} catch (Exception e) {
			System.err.println(e);
		}

		return lines;
	}

	public static ArrayList<SubtitleCue> parseFile( String location ) {

		ArrayList<SubtitleCue> lines = new ArrayList<SubtitleCue>();

		try {
			InputStream fis = new FileInputStream( new File( location ) );

			lines = parseStream ( fis );


		} catch (Exception e) {
			System.err.println(e);
		}

		return lines;
	}


}
