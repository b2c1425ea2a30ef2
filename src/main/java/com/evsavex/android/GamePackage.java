package com.evsavex.android;

/**
 * One package of game data that GameInstaller installs: where it comes from (an HTTP url, "APK"
 * or "STAND_ALONE"), the file it is kept in, its MD5, its size in bytes, the marker file written
 * once it is installed, and whether it is unpacked.
 */
public class GamePackage {
	private String  name;
	private String  url;
	private String  file;
	/**
	 * Null until setFullPath is called; the constructor never sets it.
	 */
	private String  fullPath;
	private String  md5;
	/**
	 * Bytes, held in an int; LaunchActivity casts the APK's long length to it.
	 */
	private int     size;
	private String  marker;
	private boolean unpack;

	public GamePackage(String name, String url, String file, String md5, int size, String marker, boolean unpack) {
		this.name   = name;
		this.url    = url;
		this.file   = file;
		this.md5    = md5;
		this.size   = size;
		this.marker = marker;
		this.unpack = unpack;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getFile() {
		return file;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getMD5() {
		return md5;
	}

	public int getSize() {
		return size;
	}

	public String getMarker() {
		return marker;
	}

	public boolean getUnpack() {
		return unpack;
	}
}
