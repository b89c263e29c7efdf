/*
 * ArrayAdapter that draws each pay method from three parallel arrays, indexed by row position.
 */
package com.braneza.gzyeshop.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneza.gzyeshop.R;

/** The pay methods, one row each: icon, name and description. */
public class PayMethodListItem extends ArrayAdapter<String> {

    private final Activity context;
    private final Integer[] icons;
    private final String[] bodies;
    private final String[] heads;

    public PayMethodListItem(Activity context, Integer[] icons, String[] bodies, String[] heads) {
        // bodies sets the row count for the ArrayAdapter, so icons and heads must be at least as
        // long or getView throws ArrayIndexOutOfBoundsException.
        super(context, R.layout.pay_method_item, bodies);
        this.context = context;
        this.icons = icons;
        this.bodies = bodies;
        this.heads = heads;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores convertView; attachToRoot false leaves it
        // to the list to add the row.
        View row = context.getLayoutInflater().inflate(R.layout.pay_method_item, parent, false);
        ((ImageView) row.findViewById(R.id.pay_method_icon)).setImageResource(icons[position]);
        ((TextView) row.findViewById(R.id.pay_method_body)).setText(bodies[position]);
        ((TextView) row.findViewById(R.id.pay_method_head)).setText(heads[position]);
        return row;
    }
}
