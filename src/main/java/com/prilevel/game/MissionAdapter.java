/*
 * Supplies the mission list rows. Each row is built once at a scaled size and then reused. The
 * selected row gets its own background, and locked missions hide their titles.
 */
package com.prilevel.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevel.R;

import java.util.ArrayList;

public class MissionAdapter extends ArrayAdapter {
	/**
	 * Starts at -1, which matches no position, so no row is highlighted until setSelectedIndex is
	 * called.
	 */
	private int selectedIndex = -1;
	final MissionSelect screen;

	@SuppressWarnings("unchecked")
	public MissionAdapter(MissionSelect screen, Context context,
			int textViewResourceId, ArrayList items) {
		super(context, textViewResourceId, items);
		this.screen = screen;
	}

	public void setSelectedIndex(int value) {
		// Only stores the index; callers must invalidate the data set before rows redraw with it.
		selectedIndex = value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ItemViewHolder holder = null;
		MissionItem mission = (MissionItem) getItem(position);

		// A row is inflated only when no recycled view is given, and its holder is kept in the
		// view tag for reuse.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(screen.context);
			v = (RelativeLayout) inflater.inflate(R.layout.select_list_item,
					null);
			holder = new ItemViewHolder(screen);
			// Row size is the base item size times the screen scale; for example, 219 x 64 at
			// scale 1.5 becomes 328 x 96.
			v.setLayoutParams(new AbsListView.LayoutParams(
					(int) (screen.itemSize.x * screen.scaleX),
					(int) (screen.itemSize.y * screen.scaleY)));
			holder.image = (ImageView) v
					.findViewById(R.id.missionPic);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams();
			params.width = (int) (screen.itemSize.x * screen.scaleX);
			params.height = (int) (screen.itemSize.y * screen.scaleY);
			holder.label = (TextView) v
					.findViewById(R.id.missionTitle);
			v.setTag(holder);
		} else {
			holder = (ItemViewHolder) v.getTag();
		}

		if (position == selectedIndex) {
			holder.image
					.setBackgroundResource(R.drawable.box_backgound);
		} else {
			holder.image.setBackgroundResource(R.drawable.col_box);
		}
		holder.image.setImageResource(mission.imageResource);
		// Locked rows still show their picture, but their title reads "?".
		if (screen.isUnlocked(position)) {
			holder.label.setText(mission.title);
		} else {
			holder.label.setText("?");
		}

		return v;
	}
}
