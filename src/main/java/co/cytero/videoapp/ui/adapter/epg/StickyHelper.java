/*
 * Shows a floating copy of the current section header above a RecyclerView. init needs a
 * LinearLayoutManager and an adapter already set on the view, and a ViewGroup parent. The helper
 * asks the adapter for one extra holder of the sticky view type and adds it to that parent. On
 * each scroll it rebinds that holder to the nearest header at or above the first visible row. When
 * the next header reaches it, the holder slides up so the new header pushes the old one out.
 */
package co.cytero.videoapp.ui.adapter.epg;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StickyHelper {
	private final int mStickyViewType;
	private final LinearLayoutManager linearLayoutManager;
	private final RecyclerView.Adapter adapter;
	private final RecyclerView.ViewHolder viewHolder;

	public static StickyHelper init(RecyclerView recyclerView, int stickyViewType) {
		return new StickyHelper(recyclerView, stickyViewType);
	}

	private StickyHelper( RecyclerView recyclerView , int stickyViewType) {
		this.mStickyViewType = stickyViewType;

		linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		adapter = recyclerView.getAdapter();

		// The overlay is added to the parent rather than the list, so it does not scroll with the
		// rows.
		ViewGroup parent = ((ViewGroup) recyclerView.getParent());
		viewHolder = adapter.onCreateViewHolder(parent, stickyViewType);
		parent.addView(viewHolder.itemView);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
				super.onScrolled(recyclerView1, dx, dy);

				int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
				int firstFullyVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

				if (firstPosition != -1 && firstFullyVisiblePosition != -1) {

					boolean isStartViewStickyType = adapter.getItemViewType(firstPosition) == stickyViewType;
					boolean isEndViewStickyType = adapter.getItemViewType(firstFullyVisiblePosition) == stickyViewType;
					int topIndex = recyclerView1.getChildAdapterPosition(recyclerView1.getChildAt(0));
					// Only when a header is the first fully visible row and some row above it is
					// partly visible can it overlap the overlay.
					if (firstPosition != firstFullyVisiblePosition && isEndViewStickyType) {
						// Subtracting the adapter position of child 0 turns the header's adapter
						// position into a child index. Example: the next header's top is 30 px and
						// the overlay is 50 px high, so the offset is -20 and the overlay moves up
						// by 20 px; once the top is 50 px or more, the offset is clamped to 0.
						int offset = recyclerView1.getChildAt(firstFullyVisiblePosition - topIndex).getTop() - viewHolder.itemView.getHeight();
						if (offset <= 0)
							viewHolder.itemView.setTranslationY(offset);
						else
							viewHolder.itemView.setTranslationY(0);
					} else {
						viewHolder.itemView.setTranslationY(0);
					}
					bindStickyHeader();
				}
			}
		});

		refreshStickyHeader();
	}

	/**
	 * Walks back from the first visible row to the closest row of the sticky type. Returns -1 when
	 * no such row exists, including when nothing is visible.
	 */
	private int getHeaderPosition() {
		int index = linearLayoutManager.findFirstVisibleItemPosition();
		while (index >= 0) {
			if (adapter.getItemViewType(index) == mStickyViewType) {
				return index;
			}
			index--;
		}

		return -1;
	}

	private void bindStickyHeader() {
		int pos = getHeaderPosition();
		if (pos != -1) {
			adapter.onBindViewHolder(viewHolder, pos);
		}
	}

	/**
	 * Hides the overlay when the list is empty or has no header at or above the first visible row.
	 * It then rebinds the overlay to the current header.
	 */
	public void refreshStickyHeader() {
		boolean showHeader = adapter.getItemCount() > 0 &&
				(adapter.getItemViewType(0) == mStickyViewType
						||
						(getHeaderPosition() != -1
								&&
								adapter.getItemViewType(getHeaderPosition()) == mStickyViewType));
		viewHolder.itemView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
		if (adapter.getItemCount() > 0) {
			bindStickyHeader();
		}
	}

}
