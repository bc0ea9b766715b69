/*
 * Builds the tour from one layout: a pager of five drawables with page dots, a header button
 * restyled as Skip, and a start button. A page-change listener shows the start button only on the
 * last page. Both buttons share one listener that leads to finishTour, where the flag given to the
 * constructor picks the destination.
 */
package com.calnolor.jpmall.myjp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calnolor.jpmall.BaseFragment;
import com.calnolor.jpmall.BasePagedView;
import com.calnolor.jpmall.R;
import com.calnolor.jpmall.UIPageController;

/**
 * The My JP tour: five pages to swipe through. On the first run (no profile yet) its skip button,
 * or the start button on the last page, opens the profile; a revisited tour just goes back.
 */
@SuppressLint("ValidFragment")
public class Tour extends BaseFragment
{
    private static final int[] PAGES = {
        R.drawable.tour_1,
        R.drawable.tour_2,
        R.drawable.tour_3,
        R.drawable.tour_4,
        R.drawable.tour_5,
    };

    /**
     * Fixed at construction; true sends both buttons back, and false pushes the profile.
     */
    private boolean isRevisit;

    public Tour(boolean revisit)
    {
        super();

        isRevisit = revisit;
        address = "/my jp";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.my_jp_tour_fragment, container, false);

        setHeaderText(view, "my jp tour");

        // One listener for both buttons, so Skip and Start always lead to the same place.
        View.OnClickListener done = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishTour();
            }
        };

        ImageButton skipBtn = (ImageButton) view.findViewById(R.id.header_btn);
        // The shared header button gets the skip picture here.
        skipBtn.setBackgroundResource(R.drawable.skip_btn);
        skipBtn.setOnClickListener(done);

        // The start button shows on the last page only.
        final View startBtn = view.findViewById(R.id.start_my_jp_btn);
        startBtn.setOnClickListener(done);
        // Hidden at first because the pager opens on page 0.
        startBtn.setVisibility(View.GONE);

        LinearLayout dots = (LinearLayout) view.findViewById(R.id.jpmallPageControl);
        BasePagedView pager = (BasePagedView) view.findViewById(R.id.jpmallPager);
        pager.showImages(getFragmentManager(), PAGES, new UIPageController(getActivity(), dots, PAGES.length),
                new ViewPager.SimpleOnPageChangeListener()
                {
                    @Override
                    public void onPageSelected(int position)
                    {
                        // With five pages, only position 4 shows the button; swiping back from it
                        // hides the button again.
                        startBtn.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
                    }
                });

        return view;
    }

    private void finishTour()
    {
        // A revisit pops back to where it came from; a first run pushes UserProfile(true) under
        // the tag "profile".
        if (isRevisit)
            getFragmentManager().popBackStack();
        else
            pushFragment(new UserProfile(true), "profile");
    }
}
