/*
 * Fills grid cells from a Realm list of a round's answers: getView reuses a TextView when given
 * one, restyles it, and writes the Answer's Example with the operator sign from
 * GameProcessFragment.getActionMarkStr and the chosen value.
 */
package com.ixrorix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrorix.R;
import com.ixrorix.fragment.GameProcessFragment;
import com.ixrorix.game.Answer;
import com.ixrorix.game.Example;

import io.realm.RealmList;

/**
 * Grid cells of a round's answers: the example with the value the player chose, in green when
 * right and in red when wrong.
 */
public class AnswersResultsAdapter extends ArrayAdapter<Answer> {

    public AnswersResultsAdapter(Context context, RealmList<Answer> answers) {
        // Resource id 0 works because getView builds its own TextView rather than inflating a
        // layout.
        super(context, 0, answers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(8, 16, 8, 16);
        cell.setTextSize(18);

        Answer answer = getItem(position);
        Example example = answer.getExample();
        cell.setText(example.getFirstValue() + " " + GameProcessFragment.getActionMarkStr(example.getMathAction())
                + " " + example.getSecondValue() + " = "
                + answer.getChosenValue());
        // The colour follows the stored isRight flag, not a recomputation from the values shown.
        cell.setTextColor(answer.isRight() ? getContext().getResources().getColor(R.color.colorMainGreen) : Color.RED);
        return cell;
    }
}
