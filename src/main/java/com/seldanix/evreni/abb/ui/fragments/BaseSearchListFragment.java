/*
 * Extends the list screen with a search bar that can be shown and hidden. initViews adds the open,
 * clear and text-change handlers on top of the base back button. The bar's visibility is the only
 * search state. isSearchBarOpened reads it, and it decides whether text changes reach onSearch.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.seldanix.evreni.abb.R;

/**
 * A list screen whose search button opens a bar above the list. Every change of the bar's text is
 * passed to onSearch, which filters the rows already shown; closing the bar clears the text, so
 * the full list comes back.
 */
public abstract class BaseSearchListFragment extends BaseListFragment {

    @BindView(R.id.btnSearch)
    protected ImageButton btnSearch;
    @BindView(R.id.layoutSearch)
    protected LinearLayout layoutSearch;
    @BindView(R.id.etxtSearch)
    protected EditText etxtSearch;
    @BindView(R.id.btnClear)
    protected ImageButton btnClear;

    protected abstract void onSearch(String query);

    @Override
    protected void initViews() {
        // Calling super first keeps the back button wired.
        super.initViews();
        btnSearch.setOnClickListener(v -> openSearchBar());
        btnClear.setOnClickListener(v -> closeSearchBar());
        etxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes made while the bar is hidden do not start a search.
                if (isSearchBarOpened()) {
                    onSearch(s.toString());
                }
            }
        });
    }

    protected void openSearchBar() {
        layoutSearch.setVisibility(View.VISIBLE);
        // Focus is requested before the keyboard is shown, because showSoftInput acts on the
        // focused field.
        etxtSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) etxtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the bar opens without a keyboard.
        if (imm != null) {
            imm.showSoftInput(etxtSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The text is emptied while the bar is still open, so onSearch("") restores the list.
     */
    protected void closeSearchBar() {
        etxtSearch.setText("");
        SearchFragment.hideKeyboard(requireActivity());
        layoutSearch.setVisibility(View.GONE);
    }

    protected boolean isSearchBarOpened() {
        // Visibility is the only record of whether search is active; no separate flag is kept.
        return layoutSearch.getVisibility() == View.VISIBLE;
    }
}
