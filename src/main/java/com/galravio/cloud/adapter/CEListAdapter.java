/*
 * Lists vehicle groups from a JSON array, reading each object by its "vehGroupID" and
 * "vehGroupName" keys, and routes taps to a CloudEmuClick callback. Two optional maps keyed by
 * group id decide how each row looks. A non-null entry in mapEmuSubset picks the ic_emu2 icon and
 * lets a row tap open the group with code 1. A non-null entry in mapVehOnLine shows the query
 * button and divider and appends the map's value to the name. The query button sends code 2 with
 * the group's id and name. Row views are recycled through a ViewHolder kept as the view tag, and
 * sizes follow screen pixels read once in the constructor.
 */
package com.galravio.cloud.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.company.interfas.CloudEmuClick;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CEListAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray array;
	private final int[] displayPx;
	public PopupWindow window;
	private ViewHolder holder;
	/**
	 * Keyed by group id; a non-null value makes the query button and divider visible, and that
	 * value is appended to the displayed name.
	 */
	private Map<String, String> mapVehOnLine;//<emu,count>
	private CloudEmuClick emuData;
	/**
	 * Keyed by group id; only whether a key maps to a non-null value is tested.
	 */
	private Map<String, String> mapEmuSubset;//<emu>

	public CEListAdapter(Context context, JSONArray array,Map<String, String> mapVehOnLine,CloudEmuClick emuData,Map<String, String> mapEmuSubset) {
		this.array = array;
		this.context = context;
		this.mapVehOnLine = mapVehOnLine;
		this.emuData = emuData;
		this.mapEmuSubset = mapEmuSubset;
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		return array.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JSONObject jsonObject = array.optJSONObject(position);
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_cloud_emu, parent,false);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, displayPx[1] / 15);
			convertView.setLayoutParams(param);
			holder.ivState = (ImageView) convertView.findViewById(R.id.layout_cloud_emu_state);
			holder.tvName = (TextView) convertView.findViewById(R.id.layout_cloud_emu_plate);
			holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayPx[1] / 15 / 3);
			holder.queryVeh=(ImageView) convertView.findViewById(R.id.layout_cloud_emu_queryveh);
			holder.line=convertView.findViewById(R.id.layout_cloud_emu_line);
			holder.ivright=(ImageView) convertView.findViewById(R.id.layout_cloud_emu_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A group missing from the map, or a null map, shows a short toast instead of
				// calling emuData; this path sends an empty third argument instead of the group
				// name.
				if(mapEmuSubset!=null && mapEmuSubset.get(array.optJSONObject(position).optString("vehGroupID"))!=null){
					emuData.state(1, array.optJSONObject(position).optString("vehGroupID"), "");
				}else{
					ToastUtil.showShort("该车组没有下一级");
				}
				
			}
		});
		holder.queryVeh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// emuData is called without a null check, so a callback is expected whenever a
				// query button can be tapped.
				emuData.state(2, array.optJSONObject(position).optString("vehGroupID"),array.optJSONObject(position).optString("vehGroupName"));
			}
		});
		
		if(mapEmuSubset!=null && mapEmuSubset.get(jsonObject.optString("vehGroupID"))!=null){
			holder.ivState.setImageResource(R.drawable.ic_emu2);
		}else{
			holder.ivState.setImageResource(R.drawable.ic_emu);
		}
		// Both branches set queryVeh, line and the name, so a recycled row never keeps the look of
		// its previous group.
		if(mapVehOnLine!=null && mapVehOnLine.get(jsonObject.optString("vehGroupID"))!=null){
			holder.queryVeh.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			// The map value is concatenated as it is: name "A" with value "3" shows "A3".
			holder.tvName.setText(jsonObject.optString("vehGroupName")+mapVehOnLine.get(jsonObject.optString("vehGroupID")));
		}else{
			holder.queryVeh.setVisibility(View.INVISIBLE);
			holder.line.setVisibility(View.INVISIBLE);
			holder.tvName.setText(jsonObject.optString("vehGroupName"));
		}
		
		return convertView;
	}

	final class ViewHolder {
		private ImageView ivState;
		private TextView tvName;
		private View line;
		private ImageView queryVeh;
		private ImageView ivright;
	}
}
