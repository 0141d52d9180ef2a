package com.qs10000.jls.yz.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.qs10000.jls.yz.Interface.SearchListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.adapter.MyHelpFragmentAdapter;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;

/**
 * Help centre: the FAQ and rules tabs of MyHelpFragmentAdapter, and a search bar whose keyword
 * goes to the listener the shown tab registered (setOnSearchListener).
 */
public class HelpCenterActivity extends BaseActivity {

    private ViewPager vp;
    private EditText etSearch;
    /**
     * Index 0 is the FAQ tab, 1 the rules tab.
     */
    private SearchListener[] searchListeners = new SearchListener[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        initTitle("帮助中心");
        initView();
    }

    private void initView() {
        vp = findViewById(R.id.vp_help_center);
        vp.setAdapter(new MyHelpFragmentAdapter(getSupportFragmentManager()));
        SlidingTabLayout tabLayout = findViewById(R.id.tl_help_center);
        tabLayout.setViewPager(vp);
        etSearch = findViewById(R.id.et_help_center_search);
        etSearch.setFilters(new InputFilter[]{new ExpressionInputFilter()});
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The FAQ and rules fragments register themselves here with their tab index.
     */
    public void setOnSearchListener(SearchListener listener, int index) {
        searchListeners[index] = listener;
    }

    /**
     * The search type sent with the keyword is the tab index plus one, so the FAQ tab searches
     * type 1, the type its full list loads.
     */
    private void search() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
        // An empty key goes on too: the FAQ tab then shows its full list again.
        String key = etSearch.getText().toString().trim();
        int index = vp.getCurrentItem();
        if (searchListeners[index] != null) {
            searchListeners[index].onSuc(key, index + 1);
        }
    }
}
