/*
 * Feeds an ExpandableListView from plain maps: each group row is a map in parentList, and its
 * children are the list that childMap stores under the string form of that group's parentKey
 * value. Group and child rows are inflated from the two layout resources and filled by pairing
 * keys with view ids by index, parentKeys[i] with parentViewInt[i] and childKeys[i] with
 * childViewInt[i]. A view whose class name contains ImageView gets the value loaded by Picasso as
 * a path, one whose name contains TextView gets the value's string form, and any other view is
 * left alone. The child count, the child lookup and the child view builder all find a group's
 * children the same way, so that key rule must stay the same in all three.
 */
package com.app.framework.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

    private Context context = null;

    private Integer parentResource = null;
    private Integer childResource = null;

    public List<HashMap<String, Object>> parentList = null;
    /**
     * Keyed by the string form of a parent's parentKey value, not by group position; e.g. a parent
     * {"id": 7} finds its children under "7", and a parent lacking the key finds them under
     * "null".
     */
    public Map<String, List<HashMap<String, Object>>> childMap = null;

    private String[] parentKeys = null;
    private String[] childKeys = null;

    private Integer[] parentViewInt = null;
    private Integer[] childViewInt = null;

    private String parentKey = null;

    public ExpandableListViewAdapter(Context context, List<HashMap<String, Object>> parentList, Map<String, List<HashMap<String, Object>>> childMap, int parentResource, int childResource, String[] parentKeys, String[] childKeys, Integer[] parentViewInt, Integer[] childViewInt, String parentKey) {
        this.context = context;
        this.parentList = parentList;
        this.childMap = childMap;
        this.parentResource = parentResource;
        this.childResource = childResource;
        this.parentKeys = parentKeys;
        this.childKeys = childKeys;
        this.parentViewInt = parentViewInt;
        this.childViewInt = childViewInt;
        this.parentKey = parentKey;
    }

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        HashMap parentMap = parentList.get(groupPosition);
        // Converting with "" + lets an Integer 7 and a String "7" reach the same child list.
        String pKeyValue = "" + parentMap.get(parentKey);
        // A group with no entry in childMap counts as having 0 children rather than failing.
        return (childMap.get(pKeyValue) == null) ? 0 : childMap.get(pKeyValue).size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        HashMap parentMap = parentList.get(groupPosition);
        String pKeyValue = "" + parentMap.get(parentKey);
        // Resolves the child list with the same key rule as getChildrenCount; the group must have
        // a list there, and childPosition must lie below its size.
        return childMap.get(pKeyValue).get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Map<String, Object> valueMap = parentList.get(groupPosition);

        // A recycled row is reused as it is; a new one is inflated against parent without being
        // attached, so the root layout parameters of the resource apply.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(parentResource, parent, false);
        }

        // Rebuilt on every call, so each bind does one findViewById per key; if a key repeats, the
        // later view id wins for both entries.
        Map<String, View> viewMap = new HashMap<String, View>();

        for (int i = 0; i < parentKeys.length; i++) {
            viewMap.put(parentKeys[i], convertView.findViewById(parentViewInt[i]));
        }

        for (int i = 0; i < parentKeys.length; i++) {

            // Matching on the class name also catches subclasses whose names contain ImageView or
            // TextView; a view whose name has neither is left untouched.
            String viewType = viewMap.get(parentKeys[i]).getClass().getName();

            if (viewType.indexOf("ImageView") != -1) {

                ImageView imageView = (ImageView) viewMap.get(parentKeys[i]);

                // The value's string form is used as the image path; an empty one loads no image.
                String path = "" + valueMap.get(parentKeys[i]);
                Picasso.with(context).load(path.length() == 0 ? null : path).into(imageView);

            } else if (viewType.indexOf("TextView") != -1) {

                TextView textView = (TextView) viewMap.get(parentKeys[i]);
                textView.setText("" + valueMap.get(parentKeys[i]));

            }

        }

        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        HashMap parentMap = parentList.get(groupPosition);
        String pKeyValue = "" + parentMap.get(parentKey);
        // Uses the same key rule as getChildrenCount, so the list found here is the one whose size
        // was reported for this group.
        Map<String, Object> valueMap = childMap.get(pKeyValue).get(childPosition);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(childResource, parent, false);

        }

        Map<String, View> viewMap = new HashMap<String, View>();

        for (int i = 0; i < childKeys.length; i++) {

            viewMap.put(childKeys[i], convertView.findViewById(childViewInt[i]));

        }

        for (int i = 0; i < childKeys.length; i++) {

            String viewType = viewMap.get(childKeys[i]).getClass().getName();

            if (viewType.indexOf("ImageView") != -1) {

                ImageView imageView = (ImageView) viewMap.get(childKeys[i]);

                String path = "" + valueMap.get(childKeys[i]);
                Picasso.with(context).load(path.length() == 0 ? null : path).into(imageView);

            } else if (viewType.indexOf("TextView") != -1) {

                TextView textView = (TextView) viewMap.get(childKeys[i]);
                textView.setText("" + valueMap.get(childKeys[i]));

            }

        }

        return convertView;

    }

    /**
     * Returning true lets child rows be selected and clicked.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Reports every child click as handled and does nothing else; it runs only if this adapter is
     * registered as the list's child-click listener.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return true;
    }
}
