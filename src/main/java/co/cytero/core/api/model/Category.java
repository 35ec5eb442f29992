/*
 * Gson model of one side-menu tab: its id, the label shown, the template naming its kind and its
 * sort position.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tab of a side menu item, e.g. a discover category or an EPG ("epg" template).
 */
public class Category implements Serializable {

	@SerializedName("id")
	private String mId;

	@SerializedName("label")
	private String mLabel;

	@SerializedName("template")
	private String mTemplate;

	/**
	 * Zero when the key is absent.
	 */
	@SerializedName("order")
	private int mOrder;

	public String getId() {
		return mId;
	}

	public String getLabel() {
		return mLabel;
	}

	public String getTemplate() {
		return mTemplate;
	}

	public int getOrder() {
		return mOrder;
	}
}
