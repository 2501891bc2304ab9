package net.talvirix.poliform.dal;

import net.talvirix.poliform.utils.Utils;

public class Image {

	private String file = "";
	private boolean downloaded = false;
	private String url = "";
	private String caption = "";
	/**
	 * Defaults to 1, while HomeImage uses -1 for an unset position.
	 */
	private int position = 1;	
	private boolean isThumb = false;

	
	
	public Image() {
		
	}
	
	public Image(String file, boolean downloaded, String url, String caption,boolean isThumb, int position) {
		super();
		this.file = file;
		this.downloaded = downloaded;
		this.url = url;
		this.caption = caption;
		this.isThumb = isThumb;
		this.position = position;
	}


	@Override
	public String toString() {
		return "Image [url=" + url + ", caption=" + caption + "]";
	}

	/**
	 * @return the file
	 */
	public String getFile() {
		return file;
	}
	/**
	 * @param file the file to set
	 */
	public void setFile(String file) {
		this.file = file;
	}
	/**
	 * @return the downloaded
	 */
	public boolean isDownloaded() {
		return downloaded;
	}
	/**
	 * @param downloaded the downloaded to set
	 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		// Only the constructor can store a null URL; it is traced and still returned.
		if (this.url==null)
		{
			Utils.getInstance().Trace("UN URL VUOTO!!!");
		}
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		// Null is stored as an empty string, so getUrl returns null only for a URL passed to the
		// constructor.
		this.url = (url==null?"":url);
	}

	/**
	 * @return the isThumb
	 */
	public boolean isThumb() {
		return isThumb;
	}

	/**
	 * @param isThumb the isThumb to set
	 */
	public void setIsThumb(boolean isThumb) {
		this.isThumb = isThumb;
	}


	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

}//class
