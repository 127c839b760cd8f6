/*
 * Shows a full-screen dialog that cannot be cancelled and pages through fragments in a ViewPager,
 * with a page indicator and a text view that acts as its button. onCreateDialog builds the dimmed
 * window, and onCreateView inflates the layout, attaches the adapter and wires the button. The
 * page-change listener switches the button between moving forward one page and closing. Closing
 * calls closeListener first and then dismisses. With the adapter's single page, the indicator is
 * hidden and the button always closes.
 */
package se.elvivel.android.ui.common;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import se.elvivel.android.R;

public class DialogFragmentWindow extends DialogFragment {

    /**
     * Optional callback run just before the button dismisses the dialog; it may stay null.
     */
    public OnCloseListener closeListener;
    /**
     * Self-reference the click handlers use to dismiss; they skip dismissing if it is null.
     */
    public DialogFragmentWindow dialogFragment = this;

    public ViewPager viewPager;
    public ScreenSlidePagerAdapter pagerAdapter;
    public PageCircleView pageCircle;

    public interface OnCloseListener {
        public void close();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Empty placeholder content; DialogFragment later sets the view returned by onCreateView
        // as the dialog's content.
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layout);
        // Back presses and outside taps do not close the dialog, so the button is the only way
        // out.
        setCancelable(false);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        d.getWindow().getAttributes().windowAnimations = R.style.Theme_App_Animation_Dialog_Transparent;
        ColorDrawable dw = new ColorDrawable(Color.BLACK);
        // Alpha runs from 0 to 255, so 130 gives a black backdrop that is about half opaque.
        dw.setAlpha(130);
        d.getWindow().setBackgroundDrawable(dw);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_sms_fallback, container);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pageCircle = (PageCircleView) view.findViewById(R.id.page_circle);
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageCircle.update(1, pagerAdapter.getCount());
        pageCircle.activeColor = Color.rgb(90, 90, 90);
        pageCircle.inactiveColor = Color.rgb(170, 170, 170);

        // Hides the indicator for one page or none; because getCount returns 1, it is always
        // hidden.
        if(pagerAdapter.getCount() < 2) {
            pageCircle.setVisibility(View.GONE);
        }

        // The text view starts as the close action, which fits a single page.
        final TextView titleView = (TextView) view.findViewById(R.id.txt_dismiss);
        titleView.setText(getString(R.string.sms_faq_button_ok));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeListener != null) {
                    closeListener.close();
                }
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int id){
            if(pageCircle != null)  {
                pageCircle.update(1, id+1);
            }
            // The last page closes, and earlier pages advance. For example, with 3 pages, index 2
            // shows OK and index 0 or 1 shows next.
            if (id == pagerAdapter.getCount()-1) {
                    titleView.setText(getString(R.string.sms_faq_button_ok));
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (closeListener != null) {
                                closeListener.close();
                            }
                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                        }
                    });
            } else {
                    titleView.setText(getString(R.string.next));
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Advances from the pager's current item, not the selected id.
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                    });
                    }
            }}
        );
        return view;
    }
    /**
     * Builds each page as a new SmsFallbackPageFragment; pages may be destroyed and recreated, so
     * a page keeps only what is in its arguments.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
                SmsFallbackPageFragment fragment = new SmsFallbackPageFragment();
                Bundle args = new Bundle(1);
                args.putInt("page", position);
                // Every position gets the same layout; the page fragment never reads "page".
                args.putInt("view", R.layout.fragment_sms_fallback_1);
                fragment.setArguments(args);
                return fragment;
        }

        @Override
        public int getCount() {
            // With one page, the button keeps its close label and the indicator stays hidden.
            return 1;
        }
    }
}
