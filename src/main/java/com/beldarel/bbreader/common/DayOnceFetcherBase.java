/*
 * Runs a subclass's fetchImpl at most once per calendar day and keeps its bookkeeping in SPHelper
 * under keys suffixed with getUpdaterKey, so each subclass needs a distinct key. beginFetchAsync
 * hands beginFetchSync to a background thread. beginFetchSync asks isNeedFetch, stamps the check
 * time, runs the fetch, and records the day unless the fetch reported failure or threw
 * IOException. Because the check time is stamped before the fetch, a failed fetch is not retried
 * for two minutes.
 */
package com.beldarel.bbreader.common;

import com.dradator.common.log.LogRoot;
import com.dradator.common.parallel.ParallelOperator;

import java.io.IOException;
import java.util.Calendar;

/*
 * Base for fetchers that update at most once per day (DOUB).
 */
public abstract class DayOnceFetcherBase {

	public void beginFetchAsync() {
		ParallelOperator.doAsync(new Runnable() {
			@Override
			public void run() {
				beginFetchSync();
			}
		});
	}

	/**
	 * Synchronized, so overlapping async calls on one instance run one at a time. The later call
	 * then finds today's day recorded, or the check time within two minutes, and skips.
	 */
	public synchronized void beginFetchSync() {
		// Year and day of year (e.g. 2026349), taken before fetching, so a fetch that runs past
		// midnight records the earlier day.
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);

		if (isNeedFetch()) {
			// save status
			setLastCheckTime(System.currentTimeMillis());
			try {
				if (!fetchImpl()) {
					LogRoot.getLogger().info("DayOnceFetcherBase.fetch failure..." + this.getUpdaterKey());
					return;
				}
			}
			catch (IOException ex) {
				LogRoot.getLogger().info("DayOnceFetcherBase.fetch failure..." + this.getUpdaterKey());
				LogRoot.getLogger().error(ex);
				return;
			}
			catch (Exception ex) {
				// other errors still count as today's fetch
				LogRoot.getLogger().error(ex);
			}
			finally {
				// Runs on every path once a fetch has been attempted, including both early
				// returns, so the last_checktime_ value moves even when the fetch fails.
				saveAsLastupdateTime();
			}
			// Reached after success or after a non-IO exception. A false result or an IOException
			// returns before this line and leaves the day unrecorded.
			setLastUpdateDay(today);
			LogRoot.getLogger().info("DayOnceFetcherBase.fetch successful..." + this.getUpdaterKey());
		}

	}

	protected void saveAsLastupdateTime() {
		// Uses the last_checktime_ prefix, which is separate from the doub_checktime_ key that
		// isNeedFetch reads, so this value plays no part in the two-minute window.
		String lastFetchTimeKey = "last_checktime_" + this.getUpdaterKey();
		SPHelper.getInstance().setLong(lastFetchTimeKey, System.currentTimeMillis());
	}

	protected long getLastUpdateTime() {
		String lastFetchTimeKey = "last_checktime_" + this.getUpdaterKey();
		return SPHelper.getInstance().getLong(lastFetchTimeKey, 0);
	}

	/**
	 * A fetch is needed when none was made today and no check happened
	 * in the last two minutes.
	 */
	protected boolean isNeedFetch() {
		// Both the stored day and the check time default to -1, so on a first run the day never
		// matches today and the time difference is huge, and the call fetches.
		boolean needFetch = false;
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
		if (this.getLastUpdateDay() == today) {
			needFetch = false;
			LogRoot.getLogger().info("DayOnceFetcherBase.fetch today has fetched, not fetch today..."
					+ this.getUpdaterKey());
		}
		else if (System.currentTimeMillis() - this.getLastCheckTime() < 2 * 60 * 1000) {
			// The window is 2*60*1000 = 120000 ms: a check stamped at time T blocks further
			// fetches until T+120000.
			needFetch = false;
			LogRoot.getLogger().info("DayOnceFetcherBase.fetch already check recent time, not fetch again now..."
					+ this.getUpdaterKey());
		}
		else {
			needFetch = true;
		}

		return needFetch;
	}

	public long getLastUpdateDay() {
		String dayTimeKey = "doub_day_" + this.getUpdaterKey();
		return SPHelper.getInstance().getLong(dayTimeKey, -1);
	}

	public void setLastUpdateDay(long day) {
		String dayTimeKey = "doub_day_" + this.getUpdaterKey();
		SPHelper.getInstance().setLong(dayTimeKey, day);
	}

	public long getLastCheckTime() {
		String checkTimeKey = "doub_checktime_" + this.getUpdaterKey();
		return SPHelper.getInstance().getLong(checkTimeKey, -1);
	}

	public void setLastCheckTime(long time) {
		String checkTimeKey = "doub_checktime_" + this.getUpdaterKey();
		SPHelper.getInstance().setLong(checkTimeKey, time);
	}

	// abstract methods

	protected abstract String getUpdaterKey();

	protected abstract boolean fetchImpl() throws Exception;

}
