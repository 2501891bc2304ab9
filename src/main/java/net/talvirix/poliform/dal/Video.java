/*
 * Pairs a video's address and local file with a YouTube id and a downloaded flag. The string
 * setters store "" for null; the flag changes only through setDownloaded, apart from the file
 * path.
 */
package net.talvirix.poliform.dal;

public class Video {

	private String url = "";
	private String file = "";
	private String youtubeId = "";
	private boolean downloaded = false;

	public Video() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = (url == null ? "" : url);
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = (file == null ? "" : file);
	}

	public String getYoutubeId() {
		return youtubeId;
	}

	public void setYoutubeId(String youtubeId) {
		this.youtubeId = (youtubeId == null ? "" : youtubeId);
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
