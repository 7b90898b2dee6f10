/*
 * Fills each list row with an item's name: the base ArrayAdapter inflates or recycles the row from
 * the resource given at construction, and getView only replaces its text.
 */
package money.etlwallpaper.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the name of each linked app in a lv_applink_item row.
 */
public class AppLinkAdapter extends ArrayAdapter<AppLinkItem>
{
    public AppLinkAdapter(Context context, int resource, List<AppLinkItem> items)
    {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base class hands back the row's root view, so the row resource's root must be a
        // TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
