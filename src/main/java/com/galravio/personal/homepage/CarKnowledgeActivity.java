/*
 * Shows one of two car-knowledge string arrays as a list, with the title taken from the intent's
 * title extra.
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
 * 汽车百科：标题（title），内容按 index 取 0 保养指南、1 省油宝典
 */
@ContentView(R.layout.activity_list)
public class CarKnowledgeActivity extends BaseActivity {
	@ViewInject(R.id.activity_list_listview)
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, getIntent().getStringExtra("title"), "");
		// Index 1 selects the fuel-saving array. Any other value, including a missing extra (which
		// defaults to 0), selects the maintenance guide.
		int content = getIntent().getIntExtra("index", 0) == 1 ? R.array.car_knowledge_fuel : R.array.car_knowledge_guide;
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(content)));
	}
}
