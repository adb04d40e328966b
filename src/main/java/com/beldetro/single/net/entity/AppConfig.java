/*
 * Holds the app's configuration values: a version code, a debug flag, debug and release URLs, and
 * FTP connection settings. The FTP fields have getters but no setters, so nothing in this class
 * assigns them.
 */
package com.beldetro.single.net.entity;

public class AppConfig {
	private int versionCode ;
	private String isDebug ; 
	private String debugurl ; 
	private String releaseurl ; 
	private String ftpHost ;
	private int ftpPort ;
	private String ftpUser ;
	private String ftpPassword ;
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	/**
	 * Returns true only for the exact string "1"; "0" or "true" give false. isDebug must be set
	 * before this is called, because equals is called on it.
	 */
	public boolean getIsDebug() {
		return isDebug.equals("1") ;
	}
	public void setIsDebug(String isDebug) {
		this.isDebug = isDebug;
	}
	public String getDebugurl() {
		return debugurl;
	}
	public void setDebugurl(String debugurl) {
		this.debugurl = debugurl;
	}
	public String getReleaseurl() {
		return releaseurl;
	}
	public void setReleaseurl(String releaseurl) {
		this.releaseurl = releaseurl;
	} 
	
	public String getFtpHost() {
		return ftpHost;
	}
	public int getFtpPort() {
		return ftpPort;
	}
	public String getFtpUser() {
		return ftpUser;
	}
	public String getFtpPassword() {
		return ftpPassword;
	}
	
}
