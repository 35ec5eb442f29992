/*
 * Backs the moments wheel with a private copy of the current video's moments. setMoments fills the
 * copy and ends waiting; clear empties it and starts waiting again. Both notify the wheel, and
 * each row shows a formatted time marker and the tag.
 */
package co.cytero.videoapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.cytero.core.api.model.Moment;
import co.cytero.videoapp.R;
import co.cytero.videoapp.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Moments of the current video for the wheel: time marker and tag. Waiting means cleared and not
 * yet given the moments of the new video.
 */
public class MomentsAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<Moment> mMoments = new ArrayList<>();
    /**
     * True before the first setMoments, just as after clear.
     */
    private boolean mWaitingMoments = true;

    public MomentsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setMoments(List<Moment> moments) {
        mMoments.clear();
        // The given list is copied, so later changes to it do not show here. An empty list still
        // ends waiting, which tells "no moments" apart from "not loaded yet".
        mMoments.addAll(moments);
        mWaitingMoments = false;
        notifyDataSetChanged();
    }

    public void clear() {
        mMoments.clear();
        mWaitingMoments = true;
        notifyDataSetChanged();
    }

    public boolean isWaitingMoments() {
        return mWaitingMoments;
    }

    @Override
    public int getCount() {
        return mMoments.size();
    }

    /**
     * Null for a position outside the list, such as INVALID_POSITION.
     */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < mMoments.size() ? mMoments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its two texts are rewritten.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.item_moment, parent, false);
        Moment moment = mMoments.get(position);
        ((TextView) view.findViewById(R.id.timing)).setText(FormatUtil.formatTimeInSec(moment.getTimeMarker()));
        ((TextView) view.findViewById(R.id.tag)).setText(moment.getTag());
        return view;
    }
}
