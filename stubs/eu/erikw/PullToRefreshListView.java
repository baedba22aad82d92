/*
 * Stand-in for eu.erikw's PullToRefreshListView, which no registry here serves: a ListView whose
 * downward pull, started at the top of the list, asks its listener to refresh once until
 * onRefreshComplete. It adds no header row, so list positions stay the adapter's.
 */
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {
	private static final int PULL_DISTANCE = 100; // pixels

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private boolean refreshing = false;
	private float startY = -1; // where the pull began, -1 when not at the top

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	// There is no header row here, so there is no last updated text to show.
	public void setShowLastUpdatedText(boolean show) {
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			startY = canScrollList(-1) ? -1 : event.getY();
		else if (event.getAction() == MotionEvent.ACTION_MOVE && startY >= 0 && !refreshing
				&& event.getY() - startY > PULL_DISTANCE && onRefreshListener != null) {
			refreshing = true;
			onRefreshListener.onRefresh();
		}
		return super.onTouchEvent(event);
	}
}
