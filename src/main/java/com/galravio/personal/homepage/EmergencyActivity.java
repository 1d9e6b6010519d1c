/*
 * Shows the emergency-number string array as a static list under a fixed title.
 */
package com.galravio.personal.homepage;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galravio.personal.main.BaseActivity;
import com.galravio.vm_new.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 应急救援
 */
@ContentView(R.layout.activity_list)
public class EmergencyActivity extends BaseActivity {
	@ViewInject(R.id.activity_list_listview)
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "应急救援", "");
		// Each array entry becomes one plain-text row, and no click handling is set on the list.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.emergency_numbers)));
	}
}
