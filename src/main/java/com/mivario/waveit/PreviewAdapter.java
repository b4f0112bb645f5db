/*
 * Lists received files in CustomDialog, one black-styled row per RowItem showing the image decoded
 * from its file path and its name. Rows are recycled through a ViewHolder stored as the
 * convertView's tag, so the two child lookups happen only when a row is first inflated.
 */
package com.mivario.waveit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivario.waveit.models.RowItem;

import java.util.List;

public class PreviewAdapter extends BaseAdapter {

    private final Context context;
    private final List<RowItem> rowItems;

    public PreviewAdapter(Context context, List<RowItem> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first index of an equal item, so duplicate RowItems share that id;
        // without duplicates it equals the position.
        return rowItems.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listview_simple_black, null);
            holder = new ViewHolder();
            holder.imgPreview = convertView.findViewById(R.id.simple_black_image);
            holder.fileName = convertView.findViewById(R.id.simple_black_text_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RowItem rowItem = rowItems.get(position);

        // Decodes the file on the UI thread on every bind; BitmapFactory returns null for a
        // missing or undecodable file, which leaves the image empty.
        holder.imgPreview.setImageBitmap(BitmapFactory.decodeFile(rowItem.getFilePath()));
        holder.fileName.setText(rowItem.getFileName());

        return convertView;
    }

    private class ViewHolder {
        ImageView imgPreview;
        TextView fileName;
    }
}
