/*
 * ArrayAdapter that shows each Gliste title in one TextView per row and highlights the row whose
 * position equals sel_idx. Callers set that position with select and then call
 * notifyDataSetChanged so the visible rows redraw.
 */
package com.velsavan.liste;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsavan.chess1.R;

import java.util.Vector;

// Liste adapter

public class GlisteS  extends ArrayAdapter<Gliste> {

    int V_normal;
    Context context;
    /**
     * Defaults to 0, so the first row is highlighted until select is called.
     */
    int sel_idx;

    // Liste adapter
    public GlisteS(Context context, int resource, Vector<Gliste> data) {
        super(context, resource, data);

        V_normal= resource;
        this.context=context;
    }

    // Normal Item view format
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gliste item = getItem(position);

        // The child views in each row.
        TextView textView;

        // Create a new row view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(V_normal,null);


        }

        // Recycled rows may come from any earlier position, so the text is reset on every call,
        // and plain text replaces any earlier highlight.
        textView = (TextView) convertView.findViewById(R.id.title);

        // Highlight the selected row.
        if ( position ==sel_idx) {
            String txt=item.mTitle;
            // Below API 24 the title is wrapped in a font colour tag; from API 24 on it is wrapped
            // in a span with a background colour. Either way it is parsed as HTML.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
            {
                txt="<font color='#EBFABE'>"+item.mTitle+"</font>";
            }
            else
                txt="<span style=\"background-color:#C7B69E;\">"+item.mTitle+" </span>";
            textView.setText( Html.fromHtml(txt));
        }
        else
            textView.setText(item.mTitle);



        return convertView;
    }

    // select item.
    void select(int pos) {
        sel_idx=pos;
    }
}
