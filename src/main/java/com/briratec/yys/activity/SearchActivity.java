/*
 * Keeps a search history that is read from and written to the file named by SEARCHFILE through
 * CommandHelper. Submitting a non-empty query appends it, saves the whole list, opens
 * SearchDataActivity with the query under "name" and closes this screen. Tapping a history row
 * does the same without saving. The clear control empties the list and saves it empty.
 */
package com.briratec.yys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briratec.yys.R;
import com.briratec.yys.adapter.SearchListAdapter;
import com.briratec.yys.model.SearchHistoryModel;
import com.briratec.yys.utils.CommandHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView back;
	private ImageView search;
	private EditText edit;
	private ListView listview;
	private SearchListAdapter searchAdapter;
	private List<SearchHistoryModel> list;
	private TextView text;
	private final static String SEARCHFILE = "searchfile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		// init must run before initView, which attaches searchAdapter, and before initData, which
		// fills the list the adapter holds.
		init();
		initView();
		initData();
	}

	public void init() {
		list = new ArrayList<SearchHistoryModel>();
		searchAdapter = new SearchListAdapter(this, list);
	}

	public void initView() {
		back = (ImageView) findViewById(R.id.search_head_back);
		search = (ImageView) findViewById(R.id.search_head_search);
		edit = (EditText) findViewById(R.id.search_head_edit);
		listview = (ListView) findViewById(R.id.search_listview);
		text = (TextView) findViewById(R.id.search_text);

		back.setOnClickListener(this);
		search.setOnClickListener(this);
		text.setOnClickListener(this);
		listview.setAdapter(searchAdapter);
		listview.setOnItemClickListener(this);
	}

	public void initData() {
		List<SearchHistoryModel> li = (List<SearchHistoryModel>) CommandHelper
				.readObject(SEARCHFILE);
		// When nothing is saved, whether null or an empty list, the clear control is hidden.
		if (li == null || li.size() == 0) {
			text.setVisibility(View.GONE);
		} else {
			list.addAll(li);
			searchAdapter.notifyDataSetChanged();
			text.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.search_head_back:
			finish();
			break;
		case R.id.search_head_search:
			// Only a fully empty field is refused; a repeated query is appended again as a new
			// entry.
			if (!TextUtils.isEmpty(edit.getText().toString())) {
				SearchHistoryModel searchModel = new SearchHistoryModel();
				searchModel.setName(edit.getText().toString());
				list.add(searchModel);
				// The list is saved before leaving, so the next opening reads the new entry.
				CommandHelper.saveObject((Serializable) list, SEARCHFILE);
				Intent it = new Intent();
				it.setClass(SearchActivity.this, SearchDataActivity.class);
				it.putExtra("name", edit.getText().toString());
				startActivity(it);
				finish();
			}
			break;
		case R.id.search_text:
			text.setVisibility(View.GONE);
			// 删除的时候需要写列表并且对模型要进行删除
			list.clear();
			searchAdapter.notifyDataSetChanged();
			// Writing the empty list means the cleared history stays cleared the next time this
			// screen opens.
			CommandHelper.saveObject((Serializable) list, SEARCHFILE);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent();
		it.setClass(SearchActivity.this, SearchDataActivity.class);
		// Reads the history entry at the row's id; finish removes this screen, so back does not
		// return to it.
		it.putExtra("name", list.get((int) id).getName());
		startActivity(it);
		finish();
	}

}
