/*
 * Fills grid cells from stored round results in list order, one TextView per result with three
 * lines: date, time taken, and right answers over Game.EXAMPLES_COUNT.
 */
package com.ixrorix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrorix.R;
import com.ixrorix.db.models.ResultsDbModel;
import com.ixrorix.game.Game;

import java.util.ArrayList;

/**
 * Grid cells of past rounds in the given order: the date, the time taken and the right count.
 */
public class MainResultsAdapter extends ArrayAdapter<ResultsDbModel> {

    public MainResultsAdapter(Context context, ArrayList<ResultsDbModel> results) {
        // Resource id 0 is never inflated, since getView creates its cells itself.
        super(context, 0, results);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 16, 8, 16);
        cell.setTextColor(getContext().getResources().getColor(R.color.colorMainGreen));

        ResultsDbModel result = getItem(position);
        // The total is the constant round size, not a stored field: 27 right with a count of 30
        // reads 27/30.
        cell.setText(result.getDate() + "\n" + result.getTime() + "\n" + result.getCountRight() + "/"
                + Game.EXAMPLES_COUNT);
        return cell;
    }
}
