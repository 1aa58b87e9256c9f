/*
 * Base activity that makes the status bar translucent and inserts a toolbar, inflated from
 * top_bar, at the top of the activity's own layout. Every toolbar and status-bar method reads the
 * first child of android.R.id.content, so setContentView must run before them; with no child, that
 * lookup returns null and the method throws. Each addToolBarAtTop call inflates and adds a fresh
 * bar and stores it in mToolbar, which getToolbar and getTopBarView return. The three-argument
 * overloads add the bar first, then apply initSystemBar when colorValue is non-null.
 */
package com.ralretec.health.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretec.health.R;

import java.lang.reflect.Field;

/**
 * 沉浸式状态栏设置
 * 1、设置/移除系统透明状态栏功能
 * 2、添加Toolbar
 *
 * */
public class SystemBarTintActivity extends AppCompatActivity{

    private LayoutInflater mInflater;

    private static int[] ATTRS = { R.attr.windowActionBarOverlay,
            R.attr.actionBarSize };

    private TextView mTitleTextView;

    /**
     * Assigned in onCreate, so it is null before super.onCreate has run in a subclass.
     */
    protected Context mContext;

    private Toolbar mToolbar;

    /**
     * Null until an addToolBarAtTop overload runs, and afterwards the most recently inserted bar.
     */
    public Toolbar getToolbar() {

        return mToolbar;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Only the FLAG_TRANSLUCENT_STATUS bit changes, and the other window flags are kept; writing
     * the params back with setAttributes is what makes the window apply the change.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            // Masking with the inverted bit clears just that bit, so clearing an already cleared
            // flag leaves the flags unchanged.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * On KitKat and later the status bar turns translucent, so content could draw under it;
     * marking the layout root fitsSystemWindows pads that root so its children start below the
     * bar.
     */
    public void initSystemBar(Integer colorValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        Window win = getWindow();
        ViewGroup contentView = (ViewGroup) win.getDecorView()
                .findViewById(android.R.id.content);

        // This is the root view of the layout given to setContentView.
        ViewGroup childView = (ViewGroup) contentView.getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            childView.setFitsSystemWindows(true);
        }
    }

    /**
     * getString throws Resources.NotFoundException for an unknown id.
     */
    public void setCustomTitle(int titleId) {
        setCustomTitle(getString(titleId));
    }

    /**
     * The activity title is written first and then replaced by title only when title is non-empty,
     * so null or "" shows getTitle(); if the current layout has no R.id.title view, nothing
     * changes.
     */
    public void setCustomTitle(String title) {
        mTitleTextView = (TextView) findViewById(R.id.title);
        if (mTitleTextView != null) {
            mTitleTextView.setText(getTitle());
        }
        if (mTitleTextView != null && !TextUtils.isEmpty(title)) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * 添加toolbar
     */
    public void addToolBarAtTop() {

        // Inflating with a null parent leaves the view without layout params, so each branch below
        // supplies its own; the cast requires top_bar's root to be a Toolbar.
        View vToolbar = LayoutInflater.from(this)
                .inflate(R.layout.top_bar,null);
        mToolbar = (Toolbar) vToolbar;
        vToolbar.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        Window window = getWindow();
        ViewGroup contentView = (ViewGroup) window.getDecorView()
                .findViewById(android.R.id.content);

        ViewGroup childView = (ViewGroup) contentView.getChildAt(0);
        // In a RelativeLayout the bar is appended last and pinned to the top by rule; existing
        // children are not repositioned relative to it.
        if (childView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            childView.addView(vToolbar, params);

        } else if (childView instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Index 0 makes the bar the first item in the LinearLayout's stack, so the existing
            // children are pushed down by its height.
            vToolbar.setPadding(0, 0, 0, 0);
            childView.addView(vToolbar, 0, params);

        } else {
            // For any other ViewGroup the bar goes in at index 0 with that group's default layout
            // params, since it was inflated without any.
            childView.addView(vToolbar, 0);
        }

    }

    /**
     * The bar is inserted as in addToolBarAtTop(). When showBack is true, go_back is shown and
     * finishes the activity; otherwise it is hidden. A null showBack throws on unboxing.
     */
    public void addToolBarAtTop(Boolean showBack, Integer titleId) {
        View vToolbar = LayoutInflater.from(this)
                .inflate(R.layout.top_bar, null);
        mToolbar = (Toolbar) vToolbar;
        vToolbar.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        Window window = getWindow();
        ViewGroup contentView = (ViewGroup) window.getDecorView()
                .findViewById(android.R.id.content);

        ViewGroup childView = (ViewGroup) contentView.getChildAt(0);
        if (childView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            childView.addView(vToolbar, params);

        } else if (childView instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            vToolbar.setPadding(0, 0, 0, 0);
            childView.addView(vToolbar, 0, params);

        } else {
            childView.addView(vToolbar, 0);
        }

        // go_back must exist in top_bar as a LinearLayout, or the lookup cast fails.
        if (showBack) {
            LinearLayout goBack = (LinearLayout) vToolbar
                    .findViewById(R.id.go_back);
            goBack.setVisibility(View.VISIBLE);
            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            LinearLayout goBack = (LinearLayout) vToolbar
                    .findViewById(R.id.go_back);
            goBack.setVisibility(View.GONE);
        }

        // A null titleId leaves the title view as it is; otherwise the id is resolved through
        // setCustomTitle(int), which falls back to the activity title for an empty string.
        if (titleId != null) {
            setCustomTitle(titleId);
        }

    }

    /**
     * Same as the Integer overload, but with a title string: null leaves the title view untouched,
     * while "" shows the activity title through setCustomTitle.
     */
    public void addToolBarAtTop(Boolean showBack, String title) {
        View vToolbar = LayoutInflater.from(this)
                .inflate(R.layout.top_bar, null);
        mToolbar = (Toolbar) vToolbar;
        vToolbar.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        Window window = getWindow();
        ViewGroup contentView = (ViewGroup) window.getDecorView()
                .findViewById(android.R.id.content);

        ViewGroup childView = (ViewGroup) contentView.getChildAt(0);
        if (childView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            childView.addView(vToolbar, params);

        } else if (childView instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            vToolbar.setPadding(0, 0, 0, 0);
            childView.addView(vToolbar, 0, params);

        } else {
            childView.addView(vToolbar, 0);
        }

        if (showBack) {
            LinearLayout goBack = (LinearLayout) vToolbar
                    .findViewById(R.id.go_back);
            goBack.setVisibility(View.VISIBLE);
            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            LinearLayout goBack = (LinearLayout) vToolbar
                    .findViewById(R.id.go_back);
            goBack.setVisibility(View.GONE);
        }

        if (title != null) {
            setCustomTitle(title);
        }

    }

    public void addToolBarAtTop(Boolean showBack, Integer titleId, Integer colorValue) {
        // The bar is inserted before initSystemBar runs, so the root that receives
        // fitsSystemWindows already holds the bar, and both the bar and the content sit below the
        // status bar.
        addToolBarAtTop(showBack,titleId);

        if(colorValue!=null){
            initSystemBar(colorValue);
        }
    }

    public void addToolBarAtTop(Boolean showBack, String title, Integer colorValue) {
        // Same order as the Integer overload: add the bar, then make the status bar translucent
        // only when colorValue is non-null.
        addToolBarAtTop(showBack,title);

        if(colorValue!=null){
            initSystemBar(colorValue);
        }
    }

    private void initOverflowMenu() {
        try {
            ViewConfiguration configuration = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(configuration, false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) item closes the activity, yet the event still reaches super, whose
            // result is returned.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the same object as getToolbar, typed as a View.
     */
    protected View getTopBarView() {
        return mToolbar;
    }
}
