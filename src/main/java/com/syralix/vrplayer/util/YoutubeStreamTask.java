package com.syralix.vrplayer.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a YouTube link to a direct stream URL. Reads the page the link names (through the JVM's
 * proxy settings) and returns the first "url" of its streamingData block, or null when the page
 * cannot be read or holds none. The caller waits for it with get().
 */
public class YoutubeStreamTask extends AsyncTask<String, Void, String>
{
	private static final Pattern URL_FIELD = Pattern.compile("\"url\":\"([^\"]+)\"");

	/**
	 * The activity that starts the task; the result goes back through get().
	 */
	public YoutubeStreamTask(Activity activity)
	{
	}

	@Override
	protected String doInBackground(String... urls)
	{
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				page.write(buffer, 0, count);
			in.close();

			String text = page.toString("UTF-8");
			int start = text.indexOf("\"streamingData\"");
			Matcher matcher = URL_FIELD.matcher(text);
			if (start < 0 || !matcher.find(start))
				return null;
			return matcher.group(1).replace("\\u0026", "&").replace("\\/", "/");
		} catch (Exception e) {
			Log.e("YoutubeStreamTask", "Could not resolve " + urls[0], e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
