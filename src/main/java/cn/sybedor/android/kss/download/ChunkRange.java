/*
 * Holds a download task's byte range from start up to end, which shrinks from the front as bytes
 * are written. A range can be split in two or merged with the range that directly follows it.
 * advance and remaining lock on the shared RangeManager, and tryClaim hands the range to that
 * manager to decide.
 */
package cn.sybedor.android.kss.download;

import kss.download.DownloadTask;

class ChunkRange {
	final DownloadTask task;
	private final RangeManager manager;
	long start;
	long end;
	
	public ChunkRange(DownloadTask task, RangeManager manager, long start, long end) {
		// An empty range, where end equals start, is allowed.
		if (end < start)
			throw new IndexOutOfBoundsException();
		this.task = task;
		this.manager = manager;
		this.start = start;
		this.end = end;
	}
	
	// Splits at the middle, rounded up to a 1024 boundary; this keeps the lower half
	final ChunkRange split() {
		// For 0-3000, mid is 1500, which rounds up to 2048; the new range is 2048-3000 and this
		// one becomes 0-2048.
		long mid = start + (end - start) / 2;
		if (mid % 1024 > 0) {
			mid = (1 + mid / 1024) * 1024;
		}
		ChunkRange rtn = new ChunkRange(task, manager, mid, end);
		manager.ranges.add(this);
		end = mid;
		return rtn;
	}
	
	final boolean tryClaim() {
		return manager.claim(this);
	}
	
	final boolean absorb(ChunkRange succ) {
		// Merges only when succ begins exactly where this range ends; succ itself is left
		// unchanged.
		if (succ.start != end)
			return false;
		end = succ.end;
		return true;
	}
	
	long getStart() {
		return start;
	}
	
	void advance(int count) {
		synchronized (manager) {
			// Clamped so start never passes end, even if count is larger than what remains.
			start = Math.min(start + count, end);
		}
	}
	
	long remaining() {
		synchronized (manager) {
			return end - start;
		}
	}
	
	@Override
	public String toString() {
		return start + "-" + end;
	}
}
