/*
 * Shows a full-screen progress modal with a transparent background, made of up to ten dot icons in
 * two rows of five. Each dot stands for one service being processed. onCreate reads how many dots
 * to show from the "totalServices" argument. onCreateView inflates the layout, stores it in the
 * static rootView and builds the dots through addService. Progress arrives later through the
 * static mHandler: each message's arg1 goes to updateStatus, which fills dots up to that index and
 * makes that dot blink. updateStatus looks up the rows inside rootView, so it needs onCreateView
 * to have run first.
 */
package portal.aqua.claims;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import aqua.portal.grouphealth.ca.R;

import portal.aqua.portal.App;
import portal.aqua.utils.FontManager;
import portal.aqua.utils.dictionary.Loc;

public class AdjudicationModal extends DialogFragment{

    private static final int SERVICES_PER_ROWS = 5;
    private static final int TOTAL_SERVICES = 10;
    private static final String STATUS_BLINKING = "BLINKING";

    /**
     * Static so that the static handler and the static updateStatus can reach the last inflated
     * layout; each call to onCreateView replaces it.
     */
    public static View rootView;
    /**
     * A single AlphaAnimation instance is reused for every blink, and updateStatus sets its timing
     * each time before starting it.
     */
    public static Animation anim = new AlphaAnimation(0f, 1.0f);
    private int totalServices;
    public TextView animationText;

    /**
     * Each message carries a dot index in arg1 and marks that dot and the earlier dots of its row
     * as filled, with the blink on that dot.
     */
    public static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateStatus(rootView, msg.arg1, STATUS_BLINKING);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        Log.v("TIM", "-------------- onCreate()");
        super.onCreate(savedInstanceState);
        // Full screen: the style must be set before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments totalServices stays 0, so addService hides all ten dots.
            totalServices = arguments.getInt("totalServices");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.modal_adjudication_layout, container, false);

        animationText = rootView.findViewById(R.id.animation_text);
        animationText.setText(Loc.get("claimAdjudicationProcessingBlurb"));

        // Raises the scheduling priority of the calling thread, which is the main thread here, to
        // the urgent display level.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        addService(rootView, totalServices);

        return rootView;
    }

    /**
     * Always creates ten dots with ids 0 to 9, putting ids 0 to 4 in the first row and 5 to 9 in
     * the second, and shows only the first servicesQty of them. For example, servicesQty 3 leaves
     * dots 0 to 2 visible and dots 3 to 9 gone. updateStatus later finds the dots by these ids.
     */
    public void addService(View v, int servicesQty) {
        for(int i = 0; i < TOTAL_SERVICES; i++) {
            LinearLayout holder;

            if (i < SERVICES_PER_ROWS) {
                //Target first row
                holder = v.findViewById(R.id.service_queue_first_row);
            } else {
                //Target second row
                holder = v.findViewById(R.id.service_queue_second_row);
            }

            TextView tv = new TextView(getContext());
            holder.setBackgroundColor(Color.TRANSPARENT);
            FontManager.setAwesomeIcons(tv, App.getContext(), "fonts/fontawesome.ttf");
            tv.setText(getString(R.string.fa_circle_o));
            // setTextSize(float) takes scaled pixels, so each dot is 40 sp.
            tv.setTextSize(dotResize());
            tv.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Dot between icons
            params.setMargins(20, 5, 20, 5);
            tv.setLayoutParams(params);

            tv.setTextColor(App.getContext().getResources().getColor(R.color.white));
            holder.addView(tv);

            if (i < servicesQty) {
                tv.setVisibility(View.VISIBLE);
            }else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    public static void resetAll(LinearLayout row) {
        TextView tv;

        if (row != null) {
            // Every dot the row holds is reset, taken by its position, so the second row's dots
            // (ids 5 to 9) are reset as well as the first row's.
            for (int i = 0; i < row.getChildCount(); i++) {
                tv = (TextView) row.getChildAt(i);
                if (tv != null) {
                    tv.setText(App.getContext().getText(R.string.fa_circle_o));
                    tv.setAnimation(null);
                }
            }
        }
    }

    /**
     * Fills dots from the start of the row that holds serviceId through serviceId itself. For
     * serviceId 7, start is 5 and dot 4 in the first row is marked filled. Then the second row is
     * reset and dots 5 to 7 are filled, and with BLINKING dot 7 also blinks. In that case dots 0
     * to 3 of the first row are not touched and keep their earlier state.
     */
    public static void updateStatus(View view, int serviceId, String status){
        int start = 0;
        LinearLayout row;
        TextView tv;

        if (serviceId < SERVICES_PER_ROWS) {
            row = view.findViewById(R.id.service_queue_first_row);
        }else {
            start = SERVICES_PER_ROWS;

            // Set last completed
            row = view.findViewById(R.id.service_queue_first_row);
            tv = row.findViewById(SERVICES_PER_ROWS - 1);
            tv.setText(App.getContext().getText(R.string.fa_circle));
            tv.setAnimation(null);

            row = view.findViewById(R.id.service_queue_second_row);
        }

        // Reset all
        resetAll(row);
        // Set completed
        for (int i = start; i <= serviceId; i++) {
            tv = row.findViewById(i);
            tv.setText(App.getContext().getText(R.string.fa_circle));
            tv.setAnimation(null);
        }

        if (STATUS_BLINKING.equals(status)) {
            tv = row.findViewById(serviceId);
            tv.setTextColor(App.getContext().getResources().getColor(R.color.white));
            tv.setText(App.getContext().getString(R.string.fa_circle));

            // Reverse mode with infinite repeats fades the dot in and out, 350 ms each way, until
            // its animation is cleared.
            anim.setDuration(350); //You can manage the blinking time with this parameter
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            tv.startAnimation(anim);
        }
    }

    public float dotResize() {
        return 40f;
    }

}
