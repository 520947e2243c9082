/*
 * Adapts a list of image file names to list rows. getView reuses a recycled row or inflates
 * photo_item, then decodes the named file from Common.ImagesFolder at reduced size and shows it
 * beside the name. getItem gives the name string and getItemId the position. UpdateList swaps in a
 * new list and tells the view to redraw.
 */
package com.garrator.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrator.Common;
import com.garrator.R;

import java.io.File;
import java.util.List;

/**
 * Lists photos by file name; the files lie in Common.ImagesFolder. Each row shows the picture and
 * its name.
 */
public class PhotoAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * The caller's list is stored by reference, not copied, and getCount, getItem and getView read
     * it on each call.
     */
    public List<String> photoList;

    /**
     * caller names the screen that lists the photos.
     */
    public PhotoAdapter(Context context, List<String> photoList, String caller) {
        super();
        inflater = LayoutInflater.from(context);
        this.photoList = photoList;
    }

    @Override
    public int getCount() {
        return this.photoList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list view has none to recycle. attachToRoot is false
            // because the list view adds the row itself.
            convertView = inflater.inflate(R.layout.photo_item, parent, false);
        }

        String fileName = this.photoList.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes every fourth pixel in each direction, so an 800x600 file
        // becomes a 200x150 bitmap. If the file cannot be decoded, decodeFile returns null and the
        // image view is cleared.
        options.inSampleSize = 4;
        ((ImageView) convertView.findViewById(R.id.imgView_photo))
                .setImageBitmap(BitmapFactory.decodeFile(new File(Common.ImagesFolder, fileName).getPath(), options));
        ((TextView) convertView.findViewById(R.id.txtView_photoName)).setText(fileName);

        return convertView;
    }

    public void UpdateList(List<String> photoList) {
        this.photoList = photoList;
        // This redraws the rows from the new list; setting the field alone would not refresh what
        // is shown.
        notifyDataSetChanged();
    }
}
