package com.velsavan.liste;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavan.chess1.R;

import java.util.Vector;

// Liste adapter

public class GlisteA   extends ArrayAdapter<Gliste> {

    int V_drop, V_normal;
    Context context;


    /**
     * resource is the dropdown row layout and textViewResourceId the collapsed row layout. The
     * rows look up R.id.title and R.id.img.
     */
    public GlisteA(Context context, int resource, int textViewResourceId, Vector<Gliste> data) {
        super(context, resource, textViewResourceId, data);

        V_drop = resource;
        V_normal= textViewResourceId;
        this.context=context;
    }

    // Normal Item view format.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Gliste item = getItem(position);

        // The child views in each row.
        TextView textView;
        ImageView imgView;

        // Create a new row view
        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in.
            convertView = LayoutInflater.from(context).inflate(V_normal,null);
        }

        // Find the child views.
        textView = (TextView) convertView.findViewById(R.id.title);
        // An empty title hides the text view. A null title throws here.
        if (textView!=null && !item.mTitle.isEmpty()) {
            textView.setText(item.mTitle);
            if (item.mSize>0 ) {
                // The size is in sp: mSize 1 gives 15 and 3 gives 25. Zero or a negative value
                // keeps the layout's text size.
                textView.setTextSize(10+item.mSize*5);
            }
        }
        else if (textView!=null)
            textView.setVisibility(View.GONE);

        // Image is looked up by name among the drawables.
        imgView = (ImageView) convertView.findViewById(R.id.img);
        // mId must name a drawable in this app's package. An empty mId hides the image.
        if (imgView!=null && !item.mId.isEmpty())
            imgView.setImageResource( context.getResources().getIdentifier(item.mId, "drawable", context.getPackageName()) );
        else if (imgView!=null)
            imgView.setVisibility(View.GONE);


        return convertView;
    }


    // Drop item view format.
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Gliste item = getItem(position);

        // The child views in each row.
        TextView textView;
        ImageView imgView;

        // Create a new row view
        if (convertView == null) {
            // The dropdown rows use V_drop, not the collapsed-row layout.
            convertView = LayoutInflater.from(context).inflate(V_drop,null);
        }

        // Find the child views.
        textView = (TextView) convertView.findViewById(R.id.title);

        if (textView!=null &&  !item.mTitle.isEmpty()) {
            textView.setText(item.mTitle);
            if (item.mSize>0) {
                textView.setTextSize(10 + item.mSize * 5);
            }
        }
        else if (textView!=null)
            textView.setVisibility(View.GONE);

        // Image is looked up by name among the drawables.
        imgView = (ImageView) convertView.findViewById(R.id.img);
        if ( imgView!=null && !item.mId.isEmpty())
            imgView.setImageResource( context.getResources().getIdentifier(item.mId, "drawable", context.getPackageName()) );
        else if (imgView!=null)
            imgView.setVisibility(View.GONE);


        return convertView;
    }
}
