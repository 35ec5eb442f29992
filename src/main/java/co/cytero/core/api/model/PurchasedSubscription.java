/*
 * Holds one bought plan, set only through the constructor, with every field final and no setters.
 * Values pass through unchecked, so any of the reference fields may be null.
 */
package co.cytero.core.api.model;

import java.util.Date;
import java.util.List;

/**
 * A plan the user bought, read by PurchasedSubscriptionDeserializer.
 */
public class PurchasedSubscription {

	private final String mId;
	private final String mTitle;
	private final List<String> mChannels;
	private final String mPlanType;
	/**
	 * Prices are kept as the strings received; nothing here parses them or handles currency.
	 */
	private final String mPrice;
	private final String mAnnualPrice;
	private final String mPurchaseId;
	private final boolean mRecurring;
	private final String mPurchaseStatus;
	private final Date mPurchaseAvailableTo;

	public PurchasedSubscription(String id, String title, List<String> channels, String planType, String price,
	                             String annualPrice, String purchaseId, boolean recurring, String purchaseStatus,
	                             Date purchaseAvailableTo) {
		mId = id;
		mTitle = title;
		mChannels = channels;
		mPlanType = planType;
		mPrice = price;
		mAnnualPrice = annualPrice;
		mPurchaseId = purchaseId;
		mRecurring = recurring;
		mPurchaseStatus = purchaseStatus;
		mPurchaseAvailableTo = purchaseAvailableTo;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * The list as passed in; changes made to it show here.
	 */
	public List<String> getChannels() {
		return mChannels;
	}

	public String getPlanType() {
		return mPlanType;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getAnnualPrice() {
		return mAnnualPrice;
	}

	public String getPurchaseId() {
		return mPurchaseId;
	}

	public boolean isRecurring() {
		return mRecurring;
	}

	/**
	 * "canceled" once the user cancelled a recurring plan.
	 */
	public String getPurchaseStatus() {
		return mPurchaseStatus;
	}

	/**
	 * Returns the held Date itself, so changing the returned object changes this plan's date.
	 */
	public Date getPurchaseAvailableTo() {
		return mPurchaseAvailableTo;
	}
}
