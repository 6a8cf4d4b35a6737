/*
 * Holds pending store work: at most one purchase id, one refresh request with a force flag, and
 * FIFO lists of purchases to verify and to consume. Each invokeQueue call starts at most one item,
 * in the priority order purchase, refresh, verify, consume, or calls onEmpty when nothing is
 * pending. The listener must be set before invokeQueue, and the caller drains the queue by
 * invoking it again.
 */
package com.EvnoLin.store;

import com.android.iabhelper.Purchase;

import java.util.ArrayList;

public class GooglePlayTaskQueue {
	protected boolean mHasRefreshed = false;
	
	protected boolean mRefreshQueued = false;
	/**
	 * Whether the pending refresh must be forced; starting a refresh leaves it set until
	 * clearRefresh or a queueRefresh made while nothing is pending.
	 */
	protected boolean mNextRefreshForced = false;
	
	protected String mPurchaseIdQueued = null;
	
	protected ArrayList<Purchase> mConsumeQueue = new ArrayList<Purchase>();
	protected ArrayList<Purchase> mVerifyQueue = new ArrayList<Purchase>();
	
	protected QueueListener mQueueListener = null;
	
	public interface QueueListener{
		public void onEmpty();
		public void onStartRefresh(boolean force);
		public void onStartPurhcase(String purchaseId);
		public void onStartConsume(Purchase purchase);
		public void onStartVerify(Purchase purchase);
	}
	
	void setQueueListener(QueueListener listener){
		mQueueListener = listener;
	}
	
	public void setHasRefreshed(boolean hasRefreshed){
		mHasRefreshed = hasRefreshed;
	}
	
	public boolean isRefreshQueued(){
		return mRefreshQueued;
	}
	
	public boolean isPurchaseQueued(){
		return mPurchaseIdQueued != null;
	}
	
	public void clearPurchaseQueued(){
		mPurchaseIdQueued = null;
	}
	
	public String getPurchaseIdQueued(){
		return mPurchaseIdQueued;
	}
	
	public void clearRefresh(){
		mNextRefreshForced = false;
		mRefreshQueued = false;
	}
	
	public void queueRefresh(boolean force){
		if(isRefreshQueued()){
			// Force requests merge while a refresh is pending: queueRefresh(true) then
			// queueRefresh(false) still starts a forced refresh.
			mNextRefreshForced = mNextRefreshForced || force;
		}
		else{
			mNextRefreshForced = force;
		}
		mRefreshQueued = true;
	}
	
	public boolean queuePurchase(String purchaseId){
		// Only one purchase can wait at a time; a second id or a null id is rejected with false.
		if(isPurchaseQueued() || purchaseId == null) return false;
		mPurchaseIdQueued = purchaseId;
		return true;
	}
	
	public void queueVerify(Purchase purchase){
		mVerifyQueue.add(purchase);
	}
	
	public void queueConsume(Purchase purchase){
		mConsumeQueue.add(purchase);
	}
	
	public void invokeQueue(){
		// Start a purchase first
		if(isPurchaseQueued()){
			String purchaseId = mPurchaseIdQueued;
			mPurchaseIdQueued = null;
			// The purchase and refresh slots are cleared before the listener runs, while verify
			// and consume entries are removed only after it returns.
			mQueueListener.onStartPurhcase(purchaseId);
		}
		
		// Start a query second
		else if(isRefreshQueued()){
			mRefreshQueued = false;
			mQueueListener.onStartRefresh(mNextRefreshForced);
		}
		
		// Next verify
		else if(mVerifyQueue.size() > 0){
			Purchase purchase = mVerifyQueue.get(0);
			mQueueListener.onStartVerify(purchase);
			mVerifyQueue.remove(0);
		}
		
		// Lastly consume
		else if(mConsumeQueue.size() > 0){
			Purchase purchase = mConsumeQueue.get(0);
			mQueueListener.onStartConsume(purchase);
			mConsumeQueue.remove(0);
		}
		
		// The queue was empty, so notify
		else{
			mQueueListener.onEmpty();
		}
	} 
}
