/*
 * Holds the menu items; getItems hands out the live list, so changes made through it change the
 * menu.
 */
package co.cytero.core.api.model;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The side menu's items in the order LeftMenuDeserializer added them.
 */
public class LeftMenu implements Serializable {

	private final LinkedList<LeftMenuItem> mItems = new LinkedList<>();

	public void addItem(LeftMenuItem item) {
		mItems.add(item);
	}

	public LinkedList<LeftMenuItem> getItems() {
		return mItems;
	}
}
