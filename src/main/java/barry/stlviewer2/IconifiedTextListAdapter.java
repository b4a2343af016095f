/*
 * Keeps a list of IconifiedText rows and builds each as a single TextView with the row's icon as
 * its left compound drawable. The list view calls getCount, getItem and getView as it lays out and
 * scrolls.
 */
package barry.stlviewer2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each IconifiedText as one row, its icon beside its text.
 */
public class IconifiedTextListAdapter extends BaseAdapter
{
	private Context mContext;
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context)
	{
		mContext = context;
	}

	public void setListItems(List<IconifiedText> items)
	{
		// Keeps the caller's list itself, not a copy.
		mItems = items;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public Object getItem(int position)
	{
		return mItems.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is, and only its text and icon are set again below.
		TextView row = (TextView) convertView;
		if(row == null)
		{
			row = new TextView(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setCompoundDrawablePadding(8);
			row.setPadding(8, 8, 8, 8);
		}
		row.setText(mItems.get(position).getText());
		row.setCompoundDrawablesWithIntrinsicBounds(mItems.get(position).getIcon(), null, null, null);
		return row;
	}
}
