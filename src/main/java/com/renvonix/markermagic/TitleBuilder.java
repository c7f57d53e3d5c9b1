/*
 * Builds one string by joining four string resources fetched from the activity in a fixed order;
 * the constructor keeps no state, so the result depends only on the activity passed to build.
 */
package com.renvonix.markermagic;

import ho.f.mrxfz.R;

public class TitleBuilder {

	public TitleBuilder(MarkerMagicMainActivity act) {
		
	}

	public String build(MarkerMagicMainActivity act) {
		String str = 
	    		act.getString(R.dimen.abc_text_size_display_3_material)
	    		+ act.getString(R.dimen.abc_text_size_headline_material)
	    		+ act.getString(R.dimen.abc_text_size_display_4_material)
	    		+ act.getString(R.dimen.abc_text_size_display_2_material);
	    
	    return str;
	}

}
