/*
 * Holds, for one product part, an ordered list of finishing groups with their finishings and
 * images, filled by add calls and read by position, last entry or group id. After destroy the list
 * is null: reads return null or an empty group list, and the next add starts a new list.
 * isComplete is only ever set to false in this class.
 */
package net.talvirix.poliform.dal;

import java.util.ArrayList;

public class FinishingRepository {
	private ArrayList<FinishingGroupWithFinishingsAndImages> repo;
	private String productPartId;
	public boolean isComplete=false;

	public FinishingRepository(String productPartId) {
		super();
		this.productPartId = productPartId;
		isComplete=false;
		repo = new ArrayList<FinishingGroupWithFinishingsAndImages>();
	}
	
	public void addFinishingGroupWithFinishingsAndImages(FinishingGroupWithFinishingsAndImages item)
	{
		// Recreates the list after destroy so adds keep working.
		if(repo==null) 
		{
			repo=new ArrayList<FinishingGroupWithFinishingsAndImages>();
		}
		
		repo.add(item);
	}
	
	
	public FinishingGroupWithFinishingsAndImages getLast()
	{
		if (repo==null || repo.size()==0) {
			return null;
		}
		else return  repo.get(repo.size()-1);
	}
	
	/**
	 * Returns null for an empty repo, but any other out-of-range index throws
	 * IndexOutOfBoundsException, e.g. index 3 with two entries.
	 */
	public FinishingGroupWithFinishingsAndImages getAt(int index)
	{
		if (repo==null || repo.size()==0) {
			return null;
		}
		else return  repo.get(index);
	}
	
	
	public FinishingGroupWithFinishingsAndImages getByGroupId(String groupId)
	{
		if (repo==null) {
			return null;
		}
		
		if(repo.size()==0)
		{
			return null;
		}
		else 
		{	
			for(FinishingGroupWithFinishingsAndImages item:repo)
			{
				// Group ids compare case-insensitively, so "ab" matches "AB"; the first match in
				// insertion order wins.
				if (item.getFinishingGroup().getIdentifier().equalsIgnoreCase(groupId) ) {
					return item;
				}
			} //for
		} //if
		
		return null;
	} // getByGroupId

	
	public void destroy() 
	{
		repo=null;
	}//destroy
	
	public String getID()
	{
		return productPartId;
	} //getID
	
	
	public ArrayList<FinishingGroup> getAllGroups() {
		ArrayList<FinishingGroup> ret=new ArrayList<FinishingGroup>();
		
		if (repo!=null) {
			for(FinishingGroupWithFinishingsAndImages fgi : repo) {
				ret.add(fgi.getFinishingGroup());
			}
		} //if
		
		return ret;
	} //getAllGroups
	
} //class
