/*
 * Builds the page-switcher screen by inflating webview_control into itself. The thumbnail grid is
 * fed by MultiWebViewAdapter, with columns, spacing and centring padding chosen by orientation,
 * and it can preview one page's saved screenshot. The adapter, activity, index and click listeners
 * are assigned from outside and must be set before populate. An orientation change rebuilds the
 * layout without the preview, and finish releases bitmaps and views.
 */
package com.nhn.android.search.browser.multiwebview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.nhn.android.baseui.BasePageView;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MultiWebViewPageView extends BasePageView
{
    ViewGroup root;
    MultiWebViewGridView gridView;
    MultiWebViewAdapter adapter;
    ImageView preview;
    Button leftButton;
    Button centerButton;
    Button rightButton;
    int paddingTop;
    int paddingSide;
    int columnCount;
    int verticalSpacing;
    int horizontalSpacing;
    /**
     * Entry in MultiWebViewManager2 whose screenshot populate previews.
     */
    int index;
    Activity activity;
    /**
     * Starts at 0, which is not ORIENTATION_LANDSCAPE, so the portrait layout is used until a
     * configuration change sets it.
     */
    int orientation;
    Bitmap bitmap;

    View.OnClickListener itemClickListener;
    View.OnClickListener leftClickListener;
    View.OnClickListener centerClickListener;
    View.OnClickListener rightClickListener;
    AdapterView.OnItemClickListener gridItemClickListener;

    public MultiWebViewPageView(Context context)
    {
        super(context);
    }

    /**
     * Refreshes ScreenInfo when its stored orientation differs or its width is unset, then lays
     * out three 138dp columns in landscape or two in portrait. The side padding centres the
     * columns plus the gaps between them, so effectiveWidth counts two horizontal gaps in
     * landscape and one in portrait.
     */
    private void setColumnInfo(int orientation)
    {
        if(ScreenInfo.mOrientation != orientation)
        {
            ScreenInfo.mWidth = 0;
            ScreenInfo.create(this.getContext().getApplicationContext());
        }

        if (ScreenInfo.mWidth == 0)
        {
            ScreenInfo.create(this.getContext().getApplicationContext());
        }

        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            columnCount = 3;

            verticalSpacing = ScreenInfo.dp2px((float) 12.00);
            horizontalSpacing = ScreenInfo.dp2px( (float)21.33);

            int effectiveWidth = 2*ScreenInfo.dp2px((float) 21.33) + columnCount * ScreenInfo.dp2px((float) 138.00) ;

            // At density 3 and 2340 px width, gaps of about 64 px and columns of 414 px total
            // about 1370, leaving about 485 px per side.
            paddingSide = (ScreenInfo.mWidth - effectiveWidth) / 2;
            paddingTop = ScreenInfo.dp2px( (float)11.33);
        } else
        {
            columnCount = 2;

            verticalSpacing = ScreenInfo.dp2px( (float)2.67);
            horizontalSpacing = ScreenInfo.dp2px( (float)5.33);

            int effectiveWidth = ScreenInfo.dp2px((float) 5.33) + columnCount * ScreenInfo.dp2px((float) 138.00) ;

            // At density 3 and 1080 px width, one gap of about 16 px plus 2 x 414 gives about 844,
            // leaving about 118 px per side.
            paddingSide = (ScreenInfo.mWidth - effectiveWidth) / 2;
            paddingTop = ScreenInfo.dp2px( (float)18.00);
        }
    }

    /**
     * Each call inflates and attaches a new copy of the layout, so existing children must be
     * cleared first, as onConfigurationChanged does. The left button is disabled when there are no
     * pages. When bNotScreenshot is false, the screenshot of entry index is loaded into the
     * preview, and missing or unreadable files leave the preview as inflated. Always returns true.
     */
    public boolean populate(boolean bNotScreenshot)
    {
        synchronized (this)
        {
            setColumnInfo(this.orientation);

            root = (ViewGroup) ((LayoutInflater) this
                    .getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.webview_control, this, true);

            gridView = (MultiWebViewGridView) root.findViewById(R.id.control_grid);
            gridView.setOnItemClickListener( this.gridItemClickListener);

            preview = (ImageView) root.findViewById(R.id.control_preview);
            leftButton = (Button) root.findViewById(R.id.control_history_left);
            centerButton = (Button) root.findViewById(R.id.control_add);
            rightButton = (Button) root.findViewById(R.id.control_history_right);

            // Must reach the adapter before setAdapter, because cells receive listeners only when
            // first created.
            adapter.setThumbClickListener( this.itemClickListener);

            leftButton.setOnClickListener(leftClickListener);
            centerButton.setOnClickListener(centerClickListener);
            rightButton.setOnClickListener(rightClickListener);

            if( MultiWebViewManager2.getInstance().getPageCount() == 0)
            {
                leftButton.setEnabled(false);
            }

            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setHorizontalSpacing(horizontalSpacing);

            // Matches the 138dp column width used in the padding maths.
            gridView.setColumnWidth( ScreenInfo.dp2px(138));
            gridView.setPadding(paddingSide, paddingTop, paddingSide, 0);
            gridView.setNumColumns(columnCount);

            gridView.setSelector(R.drawable.blankview);
            gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            gridView.setAdapter(adapter);

            if (bNotScreenshot == false)
            {
                try
                {
                    MultiWebViewManager2 manager = MultiWebViewManager2.getInstance();
                    MultiWebViewManager2.PageEntry entry = manager.getEntry(index);
                    Uri uri = Uri.fromFile(new File(entry.screenshotPath));
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                    preview.setImageBitmap(bitmap);
                    preview.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e)
                {
                } catch (IOException e)
                {
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }

        return true;
    }

    /**
     * Recycles the adapter's bitmaps, drops the preview image and inflated views, and forgets the
     * activity, so a later preview load needs setActivity again.
     */
    @Override
    public void finish()
    {
        if(adapter != null)
            adapter.clear();

        if(preview != null )
        {
            preview.setImageDrawable( null );
            preview = null;
        }

        if( root != null )
            root.removeAllViews();

        if( gridView != null )
        {
            gridView = null;
        }

        activity = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newconfig)
    {
        // Rebuilds only on a real orientation change. removeAllViews drops the old layout because
        // populate attaches a new one, and passing true skips reloading the preview.
        if(this.orientation != newconfig.orientation)
        {
            this.orientation = newconfig.orientation;

            removeAllViews();
            populate(true);
        }

        super.onConfigurationChanged(newconfig);
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }
}
