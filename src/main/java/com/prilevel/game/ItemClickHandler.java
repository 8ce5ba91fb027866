/*
 * Handles taps on mission list rows, moving the selection to the tapped row only when that mission
 * is unlocked.
 */
package com.prilevel.game;

import android.view.View;
import android.widget.AdapterView;

import com.prilevel.debug.Logger;

class ItemClickHandler implements AdapterView.OnItemClickListener {
	final MissionSelect screen;

	ItemClickHandler(MissionSelect screen) {
		this.screen = screen;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.log(parent + "  " + view + "  " + position + "  " + id);
		if (screen.isUnlocked(position)) {
			// Updates the mission picture first, then redraws the list so the new highlight shows.
			screen.levelSelector.setSelected(position);
			screen.adapter.setSelectedIndex(position);
			screen.adapter.notifyDataSetInvalidated();
		}
	}
}
