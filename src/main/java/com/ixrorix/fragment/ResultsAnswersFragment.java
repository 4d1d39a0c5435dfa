/*
 * Shows one stored result as its time text and a grid of its answers, with a back button that
 * always returns to ResultsMainFragment. The result and a mode flag arrive through the
 * constructor, and the mode only picks the back button's label.
 */
package com.ixrorix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixrorix.R;
import com.ixrorix.adapter.AnswersResultsAdapter;
import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.ResultsDbModel;
import com.ixrorix.globals.ExpandableHeightGridView;
import com.ixrorix.globals.Globals;

public class ResultsAnswersFragment extends Fragment {
    private ResultsDbModel result;
    private boolean mode;

    /**
     * Used when the system rebuilds the fragment; the empty result made here is replaced in
     * onCreateView whenever saved state exists.
     */
    public ResultsAnswersFragment() {
        this.result = new ResultsDbModel();
        this.mode = false;
    }

    public ResultsAnswersFragment(ResultsDbModel result, boolean mode) {
        this.result = result;
        this.mode = mode;
        // The system rebuilds the fragment through the constructor without arguments, so the
        // round's place among the stored rounds and the mode are kept in the arguments too.
        Bundle arguments = new Bundle();
        // The index is taken over the same findAll query that onCreateView repeats, so it points
        // at the right record only while the stored results keep their count and order.
        arguments.putInt("result", LocalDb.realm.where(ResultsDbModel.class).findAll().indexOf(result));
        arguments.putBoolean("mode", mode);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_results_answers, container, false);
        // Only a restore, where saved state is not null, reads the arguments; on first creation
        // the fields set by the constructor are used as they are.
        if (savedInstanceState != null) {
            result = LocalDb.realm.where(ResultsDbModel.class).findAll().get(getArguments().getInt("result"));
            mode = getArguments().getBoolean("mode");
        }
        Button back = root.findViewById(R.id.back_button);
        TextView time = root.findViewById(R.id.time_text_view);
        time.setText(result.getTime());
        ExpandableHeightGridView answers = root.findViewById(R.id.answers_grid_view);
        answers.setAdapter(new AnswersResultsAdapter(getContext(), result.getAnswers()));
        answers.setExpanded(true);
        // True labels the button as a return to the results list and false labels it as
        // statistics; both open the same ResultsMainFragment.
        if (mode) {
            back.setText(getResources().getString(R.string.back_to_results));
        } else {
            back.setText(getResources().getString(R.string.statistics));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.initializeFragment(new ResultsMainFragment(), getContext());
            }
        });
        return root;
    }
}
