/*
 * Pairs a PDF's address with a local file path and a downloaded flag; the string setters store ""
 * for null. The flag changes only through setDownloaded, apart from the file path.
 */
package net.talvirix.poliform.dal;

public class Pdf {

	private String url = "";
	private String file = "";
	private boolean downloaded = false;

	public Pdf() {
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

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
