/*
 * Shows a four-page pager of fragments with four tappable image tabs and a row of four indicator
 * images, where page, tab and indicator are tied together by position 0 to 3. Tapping a tab
 * selects the matching pager page and gives only its indicator the laba_doit_done drawable. An
 * optional "index" string extra on the launching intent can open the screen on page 2 or 3 instead
 * of the first page.
 */
package com.jalvano.activity.laba;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.jalvano.activity.BaseActivity;
import com.jalvano.activity.R;
import com.jalvano.application.BaBaApplication;
import com.jalvano.fragment.LabaHealthyNewsFragment;
import com.jalvano.fragment.LabaHistoryFragment;
import com.jalvano.fragment.LabaRecordFragment;
import com.jalvano.fragment.LabaTodayRecordFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 辣八数据首页
 *
 */
public class LaHomeActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Indicator images in pager order (today, healthy, history, report); after any tab click
     * exactly one of them shows laba_doit_done.
     */
    private ImageView laba_doit_today;
    private ImageView laba_doit_healthy;
    private ImageView laba_doit_history;
    private ImageView laba_doit_report;

    /**
     * Clickable tabs whose view ids are the cases switched on in onClick.
     */
    private ImageView today_laba_data;
    private ImageView laba_healthy_question;
    private ImageView lababa_history;
    private ImageView laba_report;

    /**
     * Pages in display order; a fragment's index here is the position passed to
     * pager.setCurrentItem.
     */
    private List<Fragment> fragments;
    private MyViewPager pager;
    private LabaPageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lahome);
        BaBaApplication.getInstance().addActivity(this);
        initTitleAndBottomImg(NAVI_TAG_Laba);
        laba_doit_today = (ImageView) findViewById(R.id.laba_doit_today);
        laba_doit_healthy = (ImageView) findViewById(R.id.laba_doit_healthy);
        laba_doit_history = (ImageView) findViewById(R.id.laba_doit_history);
        laba_doit_report = (ImageView) findViewById(R.id.laba_doit_report);
        // Read early but used only after the adapter is set, because setCurrentItem needs the
        // pages to exist.
        String index = getIntent().getStringExtra("index");

        today_laba_data = (ImageView) findViewById(R.id.today_laba_data);
        laba_healthy_question = (ImageView) findViewById(R.id.laba_healthy_question);
        lababa_history = (ImageView) findViewById(R.id.lababa_history);
        laba_report = (ImageView) findViewById(R.id.laba_report);

        today_laba_data.setOnClickListener(this);
        laba_healthy_question.setOnClickListener(this);
        lababa_history.setOnClickListener(this);
        laba_report.setOnClickListener(this);
        // Adding in a different order would make the tabs open the wrong pages, since onClick uses
        // fixed positions 0 to 3.
        fragments = new ArrayList<Fragment>();
        fragments.add(new LabaTodayRecordFragment());
        fragments.add(new LabaHealthyNewsFragment(this));
        fragments.add(new LabaHistoryFragment());
        fragments.add(new LabaRecordFragment(this));

        pager = (MyViewPager) findViewById(R.id.pager);
        adapter = new LabaPageAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);

        // Only "2" and "3" are handled; null or any other value leaves the pager on its first page
        // with the indicators as the layout declares them. Only the today indicator and the target
        // indicator change here; the other two keep their layout drawables.
        if (index != null && index.equals("2"))
        {
            laba_doit_today.setImageResource(R.drawable.laba_doit);
            laba_doit_history.setImageResource(R.drawable.laba_doit_done);
            pager.setCurrentItem(2);
        } else if (index != null && index.equals("3"))
        {
            laba_doit_today.setImageResource(R.drawable.laba_doit);
            laba_doit_report.setImageResource(R.drawable.laba_doit_done);
            pager.setCurrentItem(3);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Every case sets all four indicators, so the result does not depend on which page was
        // showing before; for example, tapping lababa_history selects page 2, marks history done
        // and resets the other three.
        switch (v.getId())
        {
            case R.id.today_laba_data:
                pager.setCurrentItem(0);
                laba_doit_today.setImageResource(R.drawable.laba_doit_done);
                laba_doit_healthy.setImageResource(R.drawable.laba_doit);
                laba_doit_history.setImageResource(R.drawable.laba_doit);
                laba_doit_report.setImageResource(R.drawable.laba_doit);
                break;
            case R.id.laba_healthy_question:
                pager.setCurrentItem(1);
                laba_doit_today.setImageResource(R.drawable.laba_doit);
                laba_doit_healthy.setImageResource(R.drawable.laba_doit_done);
                laba_doit_history.setImageResource(R.drawable.laba_doit);
                laba_doit_report.setImageResource(R.drawable.laba_doit);
                break;
            case R.id.lababa_history:
                pager.setCurrentItem(2);
                laba_doit_today.setImageResource(R.drawable.laba_doit);
                laba_doit_healthy.setImageResource(R.drawable.laba_doit);
                laba_doit_history.setImageResource(R.drawable.laba_doit_done);
                laba_doit_report.setImageResource(R.drawable.laba_doit);
                break;
            case R.id.laba_report:
                pager.setCurrentItem(3);
                laba_doit_today.setImageResource(R.drawable.laba_doit);
                laba_doit_healthy.setImageResource(R.drawable.laba_doit);
                laba_doit_history.setImageResource(R.drawable.laba_doit);
                laba_doit_report.setImageResource(R.drawable.laba_doit_done);
                break;
            default:
                break;
        }
    }
}
