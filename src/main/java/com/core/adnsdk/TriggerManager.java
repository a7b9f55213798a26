/*
 * Turns an ad's trigger into a visible action. execute checks the action type, records analytics
 * events on the ad's session, marks the ad activated and passes the ad to runAction. runAction
 * either adds a full-screen fragment over the host Activity's content view or fires an ACTION_VIEW
 * intent. When the fragment finishes, it calls back into this object, which forwards to the
 * listener from setFinishListener; that field is read at finish time, not when execute runs.
 */
package com.core.adnsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.ErrorUtils;
import unnamed.Logger;

public class TriggerManager {

	private static final String TAG = "TriggerManager";

	private TriggerFinishListener finishListener;
	private final Context context;

	public Context getContext() {
		return context;
	}

	public TriggerManager(Context context) {
		this.context = context;
	}

	private boolean isVideo(String type) {
		return type.equals(Trigger.ACTIONTYPE_VIDEO);
	}

	public enum TRIGGER_TYPE {
		URL,
		EXPAND_VIDEO
	}

	@SuppressWarnings({"UnusedDeclaration"})
	public interface TriggerFinishListener {
		void finished();
	}

	/**
	 * Returns true only when runAction reports success. An empty action type records nothing and
	 * returns false. Any type other than video records CTA and then CTA_INVALID.
	 */
	@TargetApi(11)
	public boolean execute(AdObject adObject, boolean shouldInFragment) {
		boolean executed = false;
		Trigger trigger = adObject.getAdTrigger();
		final String actionType = trigger.getActionType();
		if (!TextUtils.isEmpty(actionType)) {
			adObject.getSession().getAnalytics().track(FundamentalAnalytics.Event.CTA);
			if (isVideo(actionType)) {
				// CTA_EXECUTE and CTA_FINISH are recorded before the action runs, so they are
				// logged even when runAction throws; in that case CTA_EXECUTE_FAIL is recorded
				// after them.
				adObject.getSession().getAnalytics().track(FundamentalAnalytics.Event.CTA_EXECUTE);
				adObject.getSession().getAnalytics().track(FundamentalAnalytics.Event.CTA_FINISH);
				if (!adObject.isActivated()) {
					adObject.recordActivation();
				}

				try {
					if (actionType.equals(Trigger.ACTIONTYPE_VIDEO)) {
						if (runAction(TriggerManager.TRIGGER_TYPE.URL, adObject, shouldInFragment)) {
							executed = true;
						}
					}
				} catch (Exception e) {
					Logger.error(TAG, "TriggerManager: error = " + ErrorUtils.describe(e));
					adObject.getSession().getAnalytics().track(FundamentalAnalytics.Event.CTA_EXECUTE_FAIL, "Video Exception");
				}
			} else {
				adObject.getSession().getAnalytics().track(FundamentalAnalytics.Event.CTA_INVALID);
			}
		}
		return executed;
	}

	/**
	 * Each branch sets executed to true once it has run without throwing, and an unknown type
	 * leaves it false. In the fragment path, a context that is not an Activity throws, and execute
	 * catches and records that.
	 */
	private boolean runAction(TRIGGER_TYPE triggerType, AdObject adObject, boolean shouldInFragment) throws Exception {
		boolean executed = false;
		if (triggerType == TRIGGER_TYPE.URL) {
			Trigger trigger = adObject.getAdTrigger();
			String url = trigger.getActionUrl();
			Logger.debug(TAG, "Video trigger(url) activated: " + url);

			if (shouldInFragment) {
				if (context instanceof Activity) {
					TriggerWebViewFragment webViewFragment = TriggerWebViewFragment.newInstance(url);
					webViewFragment.setFinishListener(new TriggerWebViewFragment.TriggerWebViewFinishListener() {
						@Override
						public void finished() {
							if (finishListener != null) {
								finishListener.finished();
							}
						}
					});
					((Activity) context).getFragmentManager().beginTransaction()
							.add(android.R.id.content, webViewFragment, TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.addToBackStack(url)
							.commitAllowingStateLoss();
				} else {
					throw new Exception("context should be activity in order to run web view");
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not
				// an Activity. If starting fails, for example because no app handles the URL, the
				// error is only logged and the action still counts as executed.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					Logger.error(TAG, "doAction: error = " + ErrorUtils.describe(e));
				}
			}

			executed = true;

		} else if (triggerType == TRIGGER_TYPE.EXPAND_VIDEO) {
			Trigger trigger = adObject.getAdTrigger();
			String url = trigger.getActionUrl();
			Logger.debug(TAG, "Video trigger(expand) activated: " + url);

			if (shouldInFragment) {
				if (context instanceof Activity) {
					// The video fragment receives the ad itself. Here the URL only names the back
					// stack entry and appears in the log line.
					TriggerVideoFragment videoFragment = TriggerVideoFragment.newInstance(adObject);
					videoFragment.setFinishListener(new TriggerVideoFragment.TriggerVideoFinishListener() {
						@Override
						public void finished() {
							if (finishListener != null) {
								finishListener.finished();
							}
						}
					});
					((Activity) context).getFragmentManager().beginTransaction()
							.add(android.R.id.content, videoFragment, TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.addToBackStack(url)
							.commitAllowingStateLoss();
				} else {
					throw new Exception("context should be activity in order to run web view");
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					Logger.error(TAG, "doAction: error = " + ErrorUtils.describe(e));
				}
			}

			executed = true;
		}
		return executed;
	}

	public void setFinishListener(TriggerFinishListener listener) {
		finishListener = listener;
	}
}
