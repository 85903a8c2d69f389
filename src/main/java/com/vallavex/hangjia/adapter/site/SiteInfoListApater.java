/*
 * Feeds an ExpandableListView from two parallel lists: group holds one TreeNode per header, and
 * child holds that header's child nodes at the same index. Group rows show the node title and an
 * arrow chosen from the child count and the expanded state. Child rows show either the summary
 * text alone or an image with title and summary, depending on whether the node has an image URL.
 * Both row builders inflate a fresh layout on every call, and any exception they catch is logged
 * and the partly built view is returned. Both builders overwrite the textSize field, and only
 * getGenericView reads it.
 */
package com.vallavex.hangjia.adapter.site;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.hangjia.task.ImageLoader;
import com.vallavex.hangjia.util.CommonTool;
import com.welnetro.hangjia.R;

import java.util.ArrayList;
import java.util.List;

public class SiteInfoListApater extends BaseExpandableListAdapter {
    Activity activity;
    /**
     * Row height in pixels used by getGenericView's layout params.
     */
    int viewHeight = 50;
    /**
     * Holds the last value written by getChildView (parsePx of 24) or getGroupView (parsePx of
     * 30). Before either runs it is 0.
     */
    float textSize;
    Context parentContext;
    
    List<TreeNode> group;
    List<List<TreeNode>> child;
    public SiteInfoListApater() {
        
    }
    /**
     * child.get(i) must hold the children of group.get(i). activity inflates the rows, and
     * parentContext is used by getExpandableListView.
     */
    public SiteInfoListApater(Activity activity, Context parentContext, List<TreeNode> group, List<List<TreeNode>> child) {
        super();
        this.activity = activity;
        this.parentContext = parentContext;
        this.group = group;
        this.child = child;
    }
    public Object getChild(int groupPosition, int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, which fits hasStableIds returning false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // The node is read outside the try, so a bad index throws to the caller instead of being
        // logged.
        TreeNode tn = child.get(groupPosition).get(childPosition);
        textSize = CommonTool.parsePx(activity, 24);
        View childview = null;
        try {
            // A new view is inflated on every call; convertView is not reused.
            childview = activity.getLayoutInflater().inflate(R.layout.baike_site_info_child, null);
            TextView txt_child_title = (TextView) childview.findViewById(R.id.txt_child_title);
            TextView txt_child_summary = (TextView) childview.findViewById(R.id.txt_child_summary);
            ImageView img_child = (ImageView) childview.findViewById(R.id.img_child);
            TextView txt_child_jianjie= (TextView) childview.findViewById(R.id.txt_child_jianjie);
            LinearLayout layout_child_text = (LinearLayout) childview.findViewById(R.id.layout_child_text);
            // With no image URL, the image and the title/summary block are hidden and only the
            // summary is shown, in txt_child_jianjie; the title does not appear.
            if(TextUtils.isEmpty(tn.img)) {
                img_child.setVisibility(View.GONE);
                layout_child_text.setVisibility(View.GONE);
                txt_child_jianjie.setVisibility(View.VISIBLE);
                txt_child_jianjie.setText(tn.summary);
            } else {
                layout_child_text.setVisibility(View.VISIBLE);
                txt_child_jianjie.setVisibility(View.GONE);
                // The URL is stored as the image view's tag before loadImg receives that view.
                img_child.setTag(tn.img);
                ImageLoader imageLoader = new ImageLoader ();
                Bitmap bitmap = imageLoader.loadImg(tn.img, img_child);
                // If loadImg returns null the default drawable is shown; otherwise the returned
                // bitmap is used.
                if (bitmap == null) {
                    img_child.setImageResource(R.drawable.defaultimg);
                } else {
                    img_child.setImageBitmap(bitmap);
                }
                img_child.setVisibility(View.VISIBLE);
                txt_child_title.setText(tn.title);
                txt_child_summary.setText(tn.summary);
            }
        } catch (Exception e) {
            // After logging, the method returns null if inflation failed, or the partly filled
            // view if a later step threw.
            Log.e(getClass().getName(), e.getMessage(), e);
        }
        return childview;
    }
    public int getChildrenCount(int groupPosition) {
        List<?> childList = child.get(groupPosition);
        // A null entry in child counts as zero children, and getGroupView turns that into the
        // arrow_no indicator.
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
        String groupTitle = group.get(groupPosition).title;
        textSize = CommonTool.parsePx(activity, 30);
        View groupview = null;
        try {
        	groupview = activity.getLayoutInflater().inflate(R.layout.baike_site_category_list_group, null);
	        TextView groupText = (TextView) groupview.findViewById(R.id.groupText);
	        ImageView groupIndicator = (ImageView) groupview.findViewById(R.id.groupIndicator);
	        // For example, a group with 0 children gets arrow_no whatever isExpanded is, while one
	        // with 2 children gets arrow_down when expanded and arrow_right when collapsed.
	        if (getChildrenCount(groupPosition) == 0) {
	        	groupIndicator.setImageResource(R.drawable.arrow_no);
	        } else {
	            if (isExpanded) {
	            	groupIndicator.setImageResource(R.drawable.arrow_down);
	            } else {
	            	groupIndicator.setImageResource(R.drawable.arrow_right);
	            }
	        }
	        // The title is set last, so an exception in choosing the arrow leaves the text empty.
	        setGroupTextView(groupText, groupview, groupTitle, groupPosition);
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
        return groupview;
    }
    public boolean hasStableIds() {
        return false;
    }
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Builds a row at runtime: full width, viewHeight (50) pixels tall, black text left-aligned
     * and vertically centred with 36 pixels of left padding. The text size is whatever textSize a
     * row builder last set.
     */
    public TextView getGenericView(String s) {
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        TextView text = new TextView(activity);
        text.setTextSize(textSize);
        text.setTextColor(Color.BLACK);
        text.setLayoutParams(lp);
        text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        text.setPadding(36, 0, 0, 0);
        text.setText(s);
        return text;
    }
    
    private void setGroupTextView(TextView groupText, View groupview, String s, int groupPosition) throws Exception {
        groupText.setText(s);
        groupText.setTextColor(Color.BLACK);
    }

    public ExpandableListView getExpandableListView() {
    	// Creates an ExpandableListView on parentContext with full width and a fixed 48-pixel
    	// height; no adapter is attached here.
    	AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48);
        ExpandableListView superTreeView = new ExpandableListView(parentContext);
        superTreeView.setLayoutParams(lp);
        return superTreeView;
    }

    /**
     * Plain data node. This adapter reads only title, img and summary from it: title for group
     * rows, and all three for child rows.
     */
    public static class TreeNode {
        public String title;
        public int id;
        public int parentId;
        public int status;
        public int hasChild;
		public String img;
		public String summary;
        public List<TreeNode> treeList = new ArrayList<TreeNode>();
    }
}
