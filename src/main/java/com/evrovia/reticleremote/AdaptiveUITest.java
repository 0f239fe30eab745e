/*
 * An activity that only shows the generic layout when created and adds no other behaviour.
 */
package com.evrovia.reticleremote;

import android.app.Activity;
import android.os.Bundle;

public class AdaptiveUITest extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.generic);
	}
}
