/*
 * List adapter for a share chooser: each row shows the app label and icon of the ResolveInfo at
 * that position, loaded through the package manager. A new row view is inflated on every call
 * rather than reusing the recycled one.
 */
package com.rennomex.rtk;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ShareIntentListAdapter extends ArrayAdapter {
    private final Activity context;
    Object[] items;

    public ShareIntentListAdapter(Activity context, Object[] items) {
        super(context, R.layout.social_share, items);
        this.context = context;
        this.items = items;
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.social_share, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.shareName);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.shareImage);

        // Items must be ResolveInfo objects; any other element fails this cast.
        txtTitle.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        imageView.setImageDrawable(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        return rowView;
    }
}
