/*
 * Bundles a finishing group with its finishings, each paired with an image, and finds an entry by
 * finishing identifier.
 */
package net.talvirix.poliform.dal;

import java.util.ArrayList;

public class FinishingGroupWithFinishingsAndImages {
	private FinishingGroup finishingGroup;
	private ArrayList<FinishingWithImage> finishingWithImages;
	

	public FinishingGroupWithFinishingsAndImages(FinishingGroup finishingGroup,
			ArrayList<FinishingWithImage> finishingWithImages) {
		this.finishingGroup = finishingGroup;
		this.finishingWithImages = finishingWithImages;
	}
	
	public void setFinishingGroup(FinishingGroup finishingGroup) {
		this.finishingGroup = finishingGroup;
	}

	public void setFinishingWithImagesArrayList(
			ArrayList<FinishingWithImage> finishingWithImages) {
		this.finishingWithImages = finishingWithImages;
	}

	public FinishingGroup getFinishingGroup() {
		return finishingGroup;
	}
	
	public ArrayList<FinishingWithImage> getFinishingWithImages() {
		return finishingWithImages;
	}
	
	
	/**
	 * Linear search comparing identifiers case-insensitively; returns the first match, or null
	 * when the list is null or nothing matches.
	 */
	public FinishingWithImage getFinishingWithImageByFinishingId(String finishingId) {
		if (finishingWithImages!=null)
		{	
			for(FinishingWithImage item:finishingWithImages)
			{
				// An entry with a null finishing or null identifier throws NullPointerException
				// here.
				if (item.getFinishing().getIdentifier().equalsIgnoreCase(finishingId)) {
					return item;
				}
			}//for
		} //if
		
		return null; 
	} // getFinishingWithImageByFinishingId

}//class
