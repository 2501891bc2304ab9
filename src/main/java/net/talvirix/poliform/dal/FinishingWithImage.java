/*
 * Pairs one finishing with its image; the constructor delegates to setAll, and each part can also
 * be replaced alone.
 */
package net.talvirix.poliform.dal;

public class FinishingWithImage {
	private Finishing finishing;
	private Image image;
	
	public FinishingWithImage(Finishing finishing,
			Image image) {
		setAll(finishing, image);
	}
	
	public void setImage(Image image) {
		this.image = image;
	}
	
	public void setFinishing(Finishing finishing) {
		this.finishing = finishing;
	}
	
	
	public void setAll(Finishing finishing, Image image) {
		this.finishing = finishing;
		this.image = image;
	}
	
	public Image getImage() {
		return image;
	}
	public Finishing getFinishing() {
		return finishing;
	}
	




	
	
}//class
