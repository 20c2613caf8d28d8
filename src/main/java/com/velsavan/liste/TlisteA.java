package com.velsavan.liste;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsavan.chess1.R;
import com.velsavan.chess1.RowData;

import java.util.List;

// Table for result.
public class TlisteA extends ArrayAdapter<RowData> {


    LayoutInflater mInflater;
    /**
     * The row index whose first column is highlighted. After changing it, call
     * notifyDataSetChanged to redraw.
     */
    public int curid;


    public TlisteA(Context context, int resource, List<RowData> rows, int cid) {

        super(context, resource,  rows);

        curid=cid;
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.


        // When convertView is not null, we can reuse it directly, there is no need
        // to reinflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        RowData row=getItem(position);

        if (convertView == null) {

            // Always inflates R.layout.oyunlist. The constructor's layout id only reaches
            // ArrayAdapter.
            convertView = mInflater.inflate(R.layout.oyunlist, null);

            // Creates a ViewHolder and store references to the child views
            // we want to bind data to.
            ViewHolder  holder = new ViewHolder (convertView);
            // The holder is attached only on fresh inflation. Recycled views must come from this
            // adapter so getTag returns a ViewHolder.
            convertView.setTag(holder);
        }

        ViewHolder  holder = (ViewHolder ) convertView.getTag();


        TextView col1 = holder.getCol1();
        TextView col2= holder.getCol2();
        TextView col3= holder.getCol3();

        // The background is set in both branches so a recycled row does not keep an old highlight.
        if (position==curid)
            col1.setBackgroundResource(R.drawable.round_sel);
        else
            col1.setBackgroundResource(R.drawable.round_id);

        col1.setText(row.col1);
        col2.setText(row.col2);
        col3.setText(row.col3);

        return convertView;

    }

    // Holds the row's column views.
    private class ViewHolder  {


        private View mRow;
        private TextView col1 = null;
        private TextView col2 = null;
        private TextView col3 = null;


        public ViewHolder(View row) {
            mRow = row;
        }


        /**
         * The lookup happens once per row view and is then cached. The same holds for the other
         * two columns.
         */
        public TextView getCol1() {
            if (null == col1) {
                col1 = (TextView) mRow.findViewById(R.id.col1);
            }
            return col1;
        }

        public TextView getCol2() {
            if (null == col2){
                col2 = (TextView) mRow.findViewById(R.id.col2);
            }
            return col2;
        }
        public TextView getCol3() {
            if (null == col3){
                col3 = (TextView) mRow.findViewById(R.id.col3);
            }
            return col3;
        }

    }

}
