/*
 * Feeds an ExpandableListView from two parallel lists, group and child, where index i of each
 * describes the same category. Rows are inflated fresh on every call and show only the category
 * name; ids are positions, in line with hasStableIds returning false. getChildrenCount turns a
 * null child list into zero, so the list view never asks getChild or getChildView about such a
 * group.
 */
package com.vallavex.hangjia.adapter.site;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetro.hangjia.R;

import java.util.List;

/**
 * Two-level category list of a baike site: the children of group i are child.get(i). A null
 * child list marks a group without sub-categories (counted as zero children).
 */
public class SiteCategoryListApater extends BaseExpandableListAdapter {
    Activity activity;

    List<TreeNode> group;
    /**
     * Must hold one entry, possibly null, for each entry of group, since getChildrenCount indexes
     * it with every group position.
     */
    List<List<TreeNode>> child;

    public SiteCategoryListApater(Activity activity, Context parentContext, List<TreeNode> group, List<List<TreeNode>> child) {
        super();
        this.activity = activity;
        this.group = group;
        this.child = child;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // childPosition is always below getChildrenCount for this group, so a null entry is never
        // indexed here.
        TreeNode tn = child.get(groupPosition).get(childPosition);
        View childview = null;
        try {
            // convertView is ignored, so no state carries over between rows, at the cost of one
            // inflation per row.
            childview = activity.getLayoutInflater().inflate(R.layout.baike_site_category_list_child, null);
            TextView childText = (TextView) childview.findViewById(R.id.childText);
            childText.setText(tn.catname);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
        return childview;
    }

    public int getChildrenCount(int groupPosition) {
        List<?> childList = child.get(groupPosition);
        return childList != null ? childList.size() : 0;
    }

    public Object getGroup(int groupPosition) {
        return group.get(groupPosition);
    }

    public int getGroupCount() {
        return group.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String groupTitle = group.get(groupPosition).catname;
        View groupview = null;
        try {
            groupview = activity.getLayoutInflater().inflate(R.layout.baike_site_category_list_group, null);
            TextView groupText = (TextView) groupview.findViewById(R.id.groupText);
            ImageView groupIndicator = (ImageView) groupview.findViewById(R.id.groupIndicator);
            // A group without sub-categories opens its article list on click, so it gets the
            // plain arrow; otherwise down means expanded and right means collapsed.
            if (getChildrenCount(groupPosition) == 0) {
                groupIndicator.setImageResource(R.drawable.arrow_no);
            } else {
                if (isExpanded) {
                    groupIndicator.setImageResource(R.drawable.arrow_down);
                } else {
                    groupIndicator.setImageResource(R.drawable.arrow_right);
                }
            }
            groupText.setText(groupTitle);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
        return groupview;
    }

    /**
     * Ids are positions, so they change whenever the lists change.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One category. parentId is 0 for a top-level category.
     */
    public static class TreeNode {
        /**
         * The only field this adapter displays.
         */
        public String catname;
        public int baikeId;
        public int id;
        public int parentId;
        public int status;
    }
}
