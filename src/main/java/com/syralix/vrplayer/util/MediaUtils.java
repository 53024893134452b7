package com.syralix.vrplayer.util;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells media kinds apart by file extension or URL form, case-insensitive. Each check takes a
 * path, a URL or a bare file name.
 */
public class MediaUtils
{
	private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp");
	private static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "mkv", "webm", "3gp", "avi",
			"mov", "ts", "mpg", "mpeg", "wmv", "flv");
	private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");
	private static final Pattern NETWORK = Pattern.compile("^(https?|rtsp|rtmp|mms)://.*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * The lower case text after the name's last '.', or "" without one. A URL's query and fragment
	 * are left out first.
	 */
	private static String extension(String path)
	{
		if (path == null)
			return "";
		if (path.contains("://"))
			path = path.replaceFirst("[?#].*", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static boolean isImageFile(String path)
	{
		return IMAGE.contains(extension(path));
	}

	public static boolean isVideoFile(String path)
	{
		return VIDEO.contains(extension(path));
	}

	public static boolean isAudioFile(String path)
	{
		return AUDIO.contains(extension(path));
	}

	/**
	 * A playlist with one entry a line.
	 */
	public static boolean isPlaylistFile(String path)
	{
		return extension(path).equals("m3u");
	}

	public static boolean isHttpUrl(String path)
	{
		return path != null && path.matches("(?is)^https?://.*");
	}

	/**
	 * A URL whose scheme is a streaming network protocol (http, https, rtsp, rtmp, mms).
	 */
	public static boolean isNetworkUrl(String path)
	{
		return path != null && NETWORK.matcher(path).matches();
	}

	/**
	 * A YouTube watch link (www, m or no host prefix) or short youtu.be link.
	 */
	public static boolean isYouTubeUrl(String path)
	{
		if (path == null)
			return false;
		String lower = path.toLowerCase(Locale.US);
		return lower.contains("youtube.com/watch?v=") || lower.contains("youtu.be/");
	}

	/**
	 * Whether MainController.openSource has a branch for it: a playlist, a YouTube link, an image,
	 * an http URL or a video.
	 */
	public static boolean isPlayableMedia(String path)
	{
		return isPlaylistFile(path) || isYouTubeUrl(path) || isImageFile(path) || isHttpUrl(path)
				|| isVideoFile(path);
	}

	/**
	 * A network URL, or a local file that exists.
	 */
	public static boolean isMediaAvailable(String path)
	{
		return path != null && (isNetworkUrl(path) || new File(path).exists());
	}

	/**
	 * The existing file beside the media with the same base name and the extension ext (with its
	 * dot, as ".srt"), or null.
	 */
	public static File findSiblingFile(Uri media, String ext)
	{
		String path = media.getPath();
		if (path == null)
			return null;
		int dot = path.lastIndexOf('.');
		if (dot > path.lastIndexOf('/'))
			path = path.substring(0, dot);
		File file = new File(path + ext);
		return file.isFile() ? file : null;
	}

	/**
	 * The file's text as UTF-8, or null when it cannot be read.
	 */
	public static String readFileAsString(File file)
	{
		try {
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
