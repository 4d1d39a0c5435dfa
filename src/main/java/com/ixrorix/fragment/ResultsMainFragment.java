/*
 * Shows the player's stored game results as a reversed grid, a total count, a dial arrow and a
 * line chart of right-answer counts, and sends taps on to other screens. onCreateView reads every
 * ResultsDbModel from Realm into results once. rotateArrow and makeGraph both read that list, so
 * it must be filled before they run. Grid taps open the answers for the tapped result, and the
 * continue button starts a new game. The VIP area opens a payment dialog when online or a retry
 * dialog when offline, and the leaders area opens the Play Games leaderboard, signing in first if
 * needed.
 */
package com.ixrorix.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ixrorix.R;
import com.ixrorix.adapter.MainResultsAdapter;
import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.ResultsDbModel;
import com.ixrorix.globals.ExpandableHeightGridView;
import com.ixrorix.globals.Globals;
import com.ixrorix.network.NetworkUtil;

import io.realm.RealmResults;

import java.util.ArrayList;

public class ResultsMainFragment extends Fragment {

    /**
     * Request codes that tag the sign-in and leaderboard activities started with
     * startActivityForResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Read only by the back handler: null sends Back to a new game, and any other value sends the
     * app to the background.
     */
    private ResultsDbModel lastResult;
    private ImageView ivArrow, ivVip;
    private TextView tvVipText;
    /**
     * Holds results in the order Realm returns them; the grid shows this list reversed, and the
     * chart plots its last five entries.
     */
    private ArrayList<ResultsDbModel> results;
    private LineChart lineChart;

    /**
     * When the system recreates a fragment it calls the no-argument constructor, so after
     * recreation lastResult is null.
     */
    public ResultsMainFragment(ResultsDbModel lastResult) {
        this.lastResult = lastResult;
    }

    public ResultsMainFragment() {
        this.lastResult = null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_results_main, container, false);
        RelativeLayout continueButton = view.findViewById(R.id.continue_button);
        ExpandableHeightGridView resultsGridView = view.findViewById(R.id.results_grid_view);
        ivArrow = view.findViewById(R.id.arrow_image_view);
        lineChart = view.findViewById(R.id.line_chart);
        TextView count = view.findViewById(R.id.textView3);
        ConstraintLayout vipLayout = view.findViewById(R.id.layoutVip);
        ConstraintLayout leadersLayout = view.findViewById(R.id.layoutLeaders);

        ivVip = vipLayout.findViewById(R.id.vip_image_view);
        tvVipText = vipLayout.findViewById(R.id.vip_text_view);
        showVipPicture();
        results = new ArrayList<>();
        // findAll loads every stored result with no filter or sort, so the count, arrow and chart
        // cover the whole history.
        RealmResults<ResultsDbModel> resultsDb = LocalDb.realm.where(ResultsDbModel.class).findAll();
        if (resultsDb.size() != 0){
            results.addAll(resultsDb);
        }

        // Reversed copy for the grid: results [A, B, C] becomes [C, B, A]. The click listener
        // indexes this same list, so grid position 0 maps to C.
        final ArrayList<ResultsDbModel> resultsToAdapter = new ArrayList<>();
        for (int i =results.size()-1; i >=0; i--){
            resultsToAdapter.add(results.get(i));
        }

        // Concatenating with an empty string passes text; passing a bare int to setText would make
        // it be read as a string resource id.
        count.setText(""+results.size());
        // Must run after results is filled, since the angle comes from its size.
        rotateArrow();
        MainResultsAdapter adapter = new MainResultsAdapter(getContext(), resultsToAdapter);
        resultsGridView.setExpanded(true);
        resultsGridView.setAdapter(adapter);
        makeGraph();

        resultsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position indexes the reversed list, so it is the same item the adapter drew at
                // that cell.
                Fragment fragment = new ResultsAnswersFragment(resultsToAdapter.get(position), true);
                Globals.initializeFragment(fragment,getContext());

            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new GameProcessFragment();
                Globals.initializeFragment(fragment,getContext());
            }
        });

        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps show the retry dialog instead of the payment dialog.
                if (NetworkUtil.isNetworkOnline(getContext())){
                    PaymentDialogFragment dialogFragment = new PaymentDialogFragment();
                    dialogFragment.show(getFragmentManager(), "welcome");
                }
                else showLoadingDialog();
            }
        });

        leadersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLeaderboard();
            }
        });

        return view;
    }

    /**
     * Reads the global subscription mode each time the view is built, so a purchase shows only
     * once the view is created again.
     */
    private void showVipPicture(){
        // Only a bought subscription counts. INVISIBLE keeps the text's space in the layout,
        // while GONE in the other branch collapses it.
        if (Globals.subMode == Globals.SUB_MODE_BOUGHT){
            ivVip.setImageDrawable(getResources().getDrawable(R.drawable.vip_selected));
            tvVipText.setVisibility(View.INVISIBLE);
        }
        else {
            ivVip.setImageDrawable(getResources().getDrawable(R.drawable.vip_not_selected));
            tvVipText.setVisibility(View.GONE);
        }
    }

    private void showLoadingDialog(){
        // The dialog cannot be cancelled, so only retry or back close it.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_internet_loading);

        RelativeLayout retryButton = dialog.findViewById(R.id.retry_button);
        Button backButton = dialog.findViewById(R.id.back_button);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Still offline opens a fresh retry dialog before this one is dismissed, so one
                // dialog replaces the other rather than stacking.
                if (NetworkUtil.isNetworkOnline(getContext())){
                    PaymentDialogFragment dialogFragment = new PaymentDialogFragment();
                    dialogFragment.show(getFragmentManager(), "welcome");
                }
                else showLoadingDialog();
                dialog.dismiss();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Turns 1.8 degrees per result, so 100 results give 180 degrees. Examples: n=80 falls to the
     * last branch and gives 144; n=40 swaps in the 90-degree arrow and gives -1.8*(20-10) = -18;
     * n=60 gives 1.8*10 = 18. Only the 31-70 bands change the drawable, and the other bands keep
     * the layout's image.
     */
    private void rotateArrow(){
        if (results.size() > 100){
            ivArrow.setRotation(180);
        }
        else if (results.size() <= 50 && results.size() > 30){
            ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_90));
            // Counts from -36 at 30 results up to 0 at 50, measured against the 90-degree arrow
            // image.
            ivArrow.setRotation(-1.8f*(20-(results.size() - 30)));
        }
        else if (results.size() > 50 && results.size() <= 70){
            ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_90));
            ivArrow.setRotation(1.8f*(results.size() - 50));
        }
        else {
            ivArrow.setRotation(1.8f*results.size());
        }
    }

    /**
     * Styles the chart as static and without grid, legend or right axis, then plots countRight per
     * game.
     */
    private void makeGraph(){

        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setSpaceMax(0.3f);
        lineChart.getXAxis().setSpaceMin(0.3f);

        lineChart.setScaleEnabled(false);
        lineChart.setTouchEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setLabelCount(4);
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getLegend().setEnabled(false);
        lineChart.getAxisLeft().setTextColor(getResources().getColor(R.color.colorMainGreen));
        lineChart.getXAxis().setTextColor(getResources().getColor(R.color.colorMainGreen));

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();
        // An anchor point at x=0 with an empty label keeps each x value equal to its index in
        // dates, which IndexAxisValueFormatter uses to pick the label.
        entries.add(new Entry(0,0));
        dates.add("");
        if (results.size() > 5){
            lineChart.getXAxis().setLabelCount(5);
            // Only the last five results are plotted, at x 1 to 5. For eight results, i runs 3 to
            // 7 and x = i+1-3 gives 1 to 5.
            for (int i = results.size()-5; i < results.size(); i++){
                entries.add(new Entry(i+1-(results.size()-5), results.get(i).getCountRight()));
                dates.add(results.get(i).getDate());
            }
        }
        else {
            // With five or fewer results each gets its own label; with none, only the anchor point
            // is drawn.
            lineChart.getXAxis().setLabelCount(results.size());
            for (int i = 0; i < results.size(); i++){
                entries.add(new Entry(i+1, results.get(i).getCountRight()));
                dates.add(results.get(i).getDate());
            }
        }
        LineDataSet dataset = new LineDataSet(entries, "graph name");
        dataset.setDrawCircleHole(true);
        dataset.setDrawCircles(true);
        dataset.setLineWidth(5f);
        dataset.setCircleRadius(8f);
        dataset.setCircleHoleRadius(5f);
        dataset.setValueTextSize(15f);
        dataset.setFormSize(20f);
        dataset.setColor(getResources().getColor(R.color.colorMainGreen));
        dataset.setDrawValues(false);
        dataset.setCircleColor(getResources().getColor(R.color.colorMainGreen));
        dataset.setCircleHoleColor(getResources().getColor(R.color.colorWhite));
        dataset.setDrawFilled(true);
        // The gradient fill drawable is used only on API 18 and up; older versions get a plain
        // black fill.
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            dataset.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gradient));
        }
        else {
            dataset.setFillColor(Color.BLACK);
        }

        // Must come after dates is complete, since the formatter maps x to dates[x].
        lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(dates));

        LineData lineData = new LineData(dataset);
        lineChart.setData(lineData);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with this fragment as lifecycle owner, so it intercepts Back only while the
        // fragment is started, and it is removed when the fragment is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                if (lastResult == null){
                    Globals.initializeFragment(new GameProcessFragment(), getContext());
                } else {
                    // Moves the whole task to the background rather than popping this screen.
                    getActivity().moveTaskToBack(true);
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void showLeaderboard() {
        // Without a previous Google sign-in, the leaderboard is skipped and the sign-in flow
        // starts instead.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getContext());
        if (account != null) {
            // The leaderboard intent arrives asynchronously; the screen opens only when the task
            // succeeds.
            Games.getLeaderboardsClient(getActivity(), account)
                    .getLeaderboardIntent("LEADERBOARD_ID_PLACEHOLDER")
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        } else {
            startSignInIntent();
        }
    }

    /**
     * Uses the default Games sign-in options, and the result comes back under RC_SIGN_IN.
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(getContext(),
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }
}
