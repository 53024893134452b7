/*
 * Derives viewing hints from a media path: a stereo mode and a projection code read from tokens
 * anywhere in the lowercased path, the file name after the last slash, and whether MediaUtils
 * counts it as an image. All of this is computed once in the constructor and the getters return
 * the stored values, while isMediaAvailable and isPlayableMedia ask MediaUtils on each call. Each
 * detector runs its checks in a fixed order, and a later match overwrites an earlier one.
 */
package com.syralix.vrplayer.playback;

import java.util.regex.Pattern;

import com.syralix.vrplayer.util.MediaUtils;

/**
 * Represents file info for mediafiles.
 *
 */
public class MediaFileInfo
{

	private String path;
	private String fileName;
	private boolean image;
	private int stereoMode;
	/**
	 * Holds -1 when a path is given but no projection token matches, so 0 comes only from a plane
	 * token or a null path.
	 */
	private int projection;

	/**
	 * A null path leaves every field at its default: not an image, stereoMode 0, projection 0 and
	 * fileName null.
	 */
	public MediaFileInfo(String path) {

		if (path != null) {

			this.path = path;
			this.detectStereoMode();
			this.detectProjection();
			this.parseFileName();
			this.image = MediaUtils.isImageFile(this.path);
		}
	}

	private void detectProjection()
	{
		String lowerPath = this.path.toLowerCase();
		this.projection = -1;

		// 180
		lowerPath = this.path.toLowerCase();
		// In [ -._] the hyphen forms a range from space to dot, so the token must sit between
		// characters of that range or underscores; a slash is outside it, so "/sdcard/180_x.mp4"
		// gives no match while "/sdcard/a_180_x.mp4" does.
		boolean is180 = Pattern.compile(".*[ -._]180[ -._].*").matcher(lowerPath).matches();

		if (is180) {
			this.projection = 3;
		}

		// 360
		lowerPath = this.path.toLowerCase();
		boolean is360 = Pattern.compile(".*[ -._]360[ -._].*").matcher(lowerPath).matches();

		if (is360) {
			this.projection = 1;
		}

		// plane
		lowerPath = this.path.toLowerCase();
		boolean isPlane = Pattern.compile(".*[ -._]plane[ -._].*").matcher(lowerPath).matches();

		if (isPlane) {
			this.projection = 0;
		}

		// sphere
		lowerPath = this.path.toLowerCase();
		boolean isSphere = Pattern.compile(".*[ -._]sphere[ -._].*").matcher(lowerPath).matches();

		if (isSphere) {
			this.projection = 1;
		}

		// dome
		lowerPath = this.path.toLowerCase();
		// The dome check does not match "_fulldome_", since there dome follows a letter. Example:
		// "clip_180_dome.mp4" gets 3 from 180 and then 2 here.
		boolean isDome = Pattern.compile(".*[ -._]dome[ -._].*").matcher(lowerPath).matches();

		if (isDome) {
			this.projection = 2;
		}

		// fulldome
		lowerPath = this.path.toLowerCase();
		boolean isFullDome = Pattern.compile(".*[ -._]fulldome[ -._].*").matcher(lowerPath).matches();

		if (isFullDome) {
			this.projection = 3;
		}

		// cylinder
		lowerPath = this.path.toLowerCase();
		boolean isCylinder = Pattern.compile(".*[ -._]cylinder[ -._].*").matcher(lowerPath).matches();

		if (isCylinder) {
			this.projection = 5;
		}

		// cube
		lowerPath = this.path.toLowerCase();
		boolean isCube = Pattern.compile(".*[ -._]cube[ -._].*").matcher(lowerPath).matches();

		if (isCube) {
			this.projection = 4;
		}
	}

	private void detectStereoMode()
	{
		String lowerPath = this.path.toLowerCase();
		this.stereoMode = 0;

		// 3dv
		lowerPath = this.path.toLowerCase();
		boolean is3DV = Pattern.compile(".*[ -._]3dv[ -._].*").matcher(lowerPath).matches();

		if (is3DV) {
			this.stereoMode = 2;
		}

		// 3dh
		lowerPath = this.path.toLowerCase();
		boolean is3DH = Pattern.compile(".*[ -._]3dh[ -._].*").matcher(lowerPath).matches();

		if (is3DH) {
			this.stereoMode = 1;
		}

		// sbs
		lowerPath = this.path.toLowerCase();
		// The h? lets hsbs match too; the tab check below likewise accepts htab.
		boolean isSBS = Pattern.compile(".*[ -._]h?sbs[ -._].*").matcher(lowerPath).matches();

		if (isSBS) {
			this.stereoMode = 1;
		}

		// tab
		lowerPath = this.path.toLowerCase();
		boolean isTAB = Pattern.compile(".*[ -._]h?tab[ -._].*").matcher(lowerPath).matches();

		if (isTAB) {
			this.stereoMode = 2;
		}

		// tb
		lowerPath = this.path.toLowerCase();
		// The tb and lr checks need an underscore before and a dot right after; as the last checks
		// they win, so "a_sbs_tb.mp4" ends as 2.
		boolean isTB = Pattern.compile(".*_tb[.].*").matcher(lowerPath).matches();

		if (isTB) {
			this.stereoMode = 2;
		}

		// lr
		lowerPath = this.path.toLowerCase();
		boolean isLR = Pattern.compile(".*_lr[.].*").matcher(lowerPath).matches();

		if (isLR) {
			this.stereoMode = 1;
		}
	}

	private void parseFileName()
	{
		// check for stream url
		if (MediaUtils.isYouTubeUrl(path)) {
			return;
		} else {
			// With no slash, lastIndexOf gives -1 and the whole path is kept; for a YouTube URL
			// fileName stays null.
			this.fileName = path.substring(path.lastIndexOf("/") + 1);
		}

	}

	public String getPath()
	{
		return this.path;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	public boolean isImage()
	{
		return this.image;
	}

	public int getStereoMode()
	{
		return this.stereoMode;
	}

	public int getProjection()
	{
		return this.projection;
	}

	public boolean isMediaAvailable()
	{
		return MediaUtils.isMediaAvailable(this.path);
	}

	public boolean isPlayableMedia()
	{
		return MediaUtils.isPlayableMedia(this.path);
	}
}
