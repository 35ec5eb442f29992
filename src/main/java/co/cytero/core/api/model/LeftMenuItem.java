/*
 * Holds one left-menu entry: id, order, label, type, an array of channel ids copied from JSON, and
 * category tabs kept ordered by CategoryComparator through SortedArrayList.insertSorted.
 */
package co.cytero.core.api.model;

import co.cytero.core.api.model.util.CategoryComparator;
import co.cytero.core.util.SortedArrayList;

import com.google.gson.JsonArray;

import java.io.Serializable;
import java.util.ArrayList;

public class LeftMenuItem implements Serializable
{
	public static final String TYPE_DIRECTORY = "directory";
	public static final String TYPE_DISCOVER = "overlay-toggle";
	public static final String TYPE_EPG = "epg";

	private String mId;
	private int mOrder;
	private String mLabel;
	private String mType;
	private String[] mChannels;
	private SortedArrayList<Category> mTabs;

	public LeftMenuItem(String id, int order, String label, String type)
	{
		mId = id;
		mOrder = order;
		mLabel = label;
		mType = type;
		mTabs = new SortedArrayList<>(new CategoryComparator());
	}

	public void setChannels(JsonArray channelsArray)
	{
		// Replaces any earlier array with a new one of the same length as the JSON array, reading
		// each element with getAsString.
		mChannels = new String[channelsArray.size()];
		for (int i = 0; i < channelsArray.size(); ++i)
		{
			mChannels[i] = channelsArray.get(i).getAsString();
		}
	}

	public void addTab(Category tab)
	{
		mTabs.insertSorted(tab);
	}

	/**
	 * Sorts the other item's tabs into a temporary list, then appends that whole batch to mTabs
	 * with addAll rather than inserting each tab with insertSorted.
	 */
	public void copyTabs(LeftMenuItem other)
	{
		SortedArrayList<Category> sorted = new SortedArrayList<>(new CategoryComparator());
		for (Category group : other.mTabs)
		{
			sorted.insertSorted(group);
		}
		mTabs.addAll(sorted);
	}

	public int getOrder() {
		return mOrder;
	}

	public String getLabel()
	{
		return mLabel;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		mType = type;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers alter this item's tabs.
	 */
	public ArrayList<Category> getTabs()
	{
		return mTabs;
	}

	public String[] getChannels()
	{
		return mChannels;
	}

	public String getId() {
		return mId;
	}
}
