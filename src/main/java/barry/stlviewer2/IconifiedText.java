package barry.stlviewer2;

import android.graphics.drawable.Drawable;

/**
 * One row of the file browser: its text (a label or a full path) and its icon.
 */
public class IconifiedText
{
	private String mText;
	private Drawable mIcon;

	public IconifiedText(String text, Drawable icon)
	{
		mText = text;
		mIcon = icon;
	}

	public String getText()
	{
		return mText;
	}

	public Drawable getIcon()
	{
		return mIcon;
	}
}
