/*
 * Caches one list row's picture and title views so a reused row needs no lookups.
 */
package com.prilevel.game;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	public ImageView image;
	public TextView label;
	final MissionSelect screen;
	
	ItemViewHolder(MissionSelect screen){
		this.screen = screen;
	}
}
