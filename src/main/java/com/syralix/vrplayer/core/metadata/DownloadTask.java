/*
 * Fetches a URL's text on an AsyncTask background thread and hands it back as the task's result.
 */
package com.syralix.vrplayer.core.metadata;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask {

    /**
     * Only urls[0] is read. Lines are joined with no separator because readLine drops line ends,
     * so "a\nb" becomes "ab". A malformed URL or a read error returns whatever was read so far,
     * which is "" if nothing was read.
     */
    protected String download(String... urls) {
        URL url;
        String result = "";

        try {
            url = new URL(urls[0]);
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                result += line;
            }

            reader.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Raw execute(url) hands in an Object[], so the URL is taken out by itself.
        return download((String) objects[0]);
    }
}
