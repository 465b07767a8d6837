/*
 * Adapts two parallel arrays to an ExpandableListView. groups[g] is the header label and
 * children[g] holds that group's cities. Row views are reused from convertView when given and
 * inflated only otherwise. children must have an entry for every group, and each entry must be
 * non-null.
 */
package com.jalsatix.app.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalsatix.app.android.activitys.R;
import com.jalsatix.app.android.model.City;

/**
 * City groups for the city picker: group g is groups[g] and its children are the cities
 * children[g].
 */
public class CityExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private String[] groups;
	private City[][] children;

	public CityExpandableAdapter(Context context, String[] groups, City[][] children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	public int getGroupCount() {
		return groups.length;
	}

	public int getChildrenCount(int groupPosition) {
		// Throws ArrayIndexOutOfBoundsException if children has fewer entries than groups.
		return children[groupPosition].length;
	}

	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	public long getGroupId(int groupPosition) {
		// Ids are just positions, so child ids repeat across groups; for example, the first city
		// of every group has id 0.
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		// Positional ids stay stable only while the arrays are not changed after construction.
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view already has the right layout, so only the text is reset.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.city_group, parent, false);
		}
		TextView cityGroupName = (TextView) view.findViewById(R.id.cityGroupName);
		cityGroupName.setText(groups[groupPosition]);
		return view;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false);
		}
		TextView listItemName = (TextView) view.findViewById(R.id.listItemName);
		// The row shows City.getName(); the City itself is returned by getChild for the click
		// handler.
		listItemName.setText(children[groupPosition][childPosition].getName());
		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
