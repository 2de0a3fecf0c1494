/*
 * Lets the user type a search query, shows suggestions under the field, and passes the chosen
 * query on to the results screen. When the view is created, stored search history fills the
 * suggestion list. Once the text has two or more characters, each edit cancels the pending request
 * and asks the suggestions API for fresh entries. Tapping a suggestion or pressing the keyboard's
 * search key both go through searchQuery, which hides the keyboard and opens the results fragment
 * for the query.
 */
package com.seldanix.evreni.abb.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.backend.database.DatabaseClient;
import com.seldanix.evreni.abb.backend.database.models.SearchHistory;
import com.seldanix.evreni.abb.network.ApiManager;
import com.seldanix.evreni.abb.ui.activities.MusicActivity;
import com.seldanix.evreni.abb.ui.adapters.SuggestionAdapter;
import com.seldanix.evreni.abb.utils.Constants;
import com.seldanix.evreni.abb.utils.NavigationHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchFragment extends BaseFragment {

    @BindView(R.id.btnSearch)
    protected ImageButton btnSearch;

    @BindView(R.id.etxtSearch)
    protected EditText etxtSearch;

    @BindView(R.id.recyclerViewSuggestions)
    protected RecyclerView recyclerViewSuggestions;

    @BindView(R.id.infoView)
    protected RelativeLayout infoView;

    @BindView(R.id.btnClear)
    protected ImageButton btnClear;

    /**
     * Holds whichever subscription started last: first the history load, then each autocomplete
     * request. Typing therefore also cancels a history load still in flight, and onDestroyView
     * disposes only the subscription held here.
     */
    Disposable autoCompleteDisposable = null;
    SuggestionAdapter suggestionAdapter;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, not only on the first show: if either shared source is null or
        // Constants.got is false, the internet fragment is opened instead.
        if (Constants.getInstance().homeSource == null || Constants.getInstance().discoverSource == null || !Constants.getInstance().got) {
            NavigationHelper.openInternetFragment(getMusicActivity().getSupportFragmentManager());
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_search;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap on a suggestion searches at once. onTake only copies the text into the field and
        // moves the cursor to its end, which fires the text watchers and so fetches suggestions
        // for the new text.
        suggestionAdapter = new SuggestionAdapter(getMusicActivity(), new SuggestionAdapter.SuggestionListener() {
            @Override
            public void onClick(String suggestion) {
                searchQuery(suggestion);
            }

            @Override
            public void onTake(String suggestion) {
                etxtSearch.setText(suggestion);
                etxtSearch.setSelection(etxtSearch.getText().length());
            }
        });

        recyclerViewSuggestions.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The cast holds because the manager set on the line above is a LinearLayoutManager, so
        // the dividers follow its vertical orientation.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerViewSuggestions.getContext(), ((LinearLayoutManager) recyclerViewSuggestions.getLayoutManager()).getOrientation());
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_recycler_view_light));
        recyclerViewSuggestions.addItemDecoration(dividerItemDecoration);
        recyclerViewSuggestions.setHasFixedSize(true);
        recyclerViewSuggestions.setAdapter(suggestionAdapter);

        etxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Disposing the previous request first keeps an older, slower response from
                // replacing the suggestions for newer text.
                if (autoCompleteDisposable != null && !autoCompleteDisposable.isDisposed()) {
                    autoCompleteDisposable.dispose();
                }
                // Only two or more characters fetch suggestions: "a" hides the list, while "ab"
                // sends a request with the three fixed leading arguments shown here.
                if (s.toString().length() > 1) {
                    autoCompleteDisposable = ApiManager.suggestions.getAutoComplete("firefox", "tr", "yt", s.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(responseBody -> {
                                String body = responseBody.string();
                                // The body is a JSON array whose second element holds the
                                // suggestion strings, so ["ab",["abc","abd"]] yields
                                // ["abc","abd"]. A body of any other shape throws, and the
                                // exception reaches the error callback, which only logs it.
                                return getAutocompleteOptions(new JSONArray(body).getJSONArray(1));
                            })
                            .subscribe(results -> {
                                        suggestionAdapter.refreshSuggestions(results);
                                        // The list is shown and scrolled back to the top so the
                                        // first new suggestion is visible.
                                        recyclerViewSuggestions.setVisibility(View.VISIBLE);
                                        ((LinearLayoutManager) recyclerViewSuggestions.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                                    }, error -> Log.e("SearchFragment", "autocomplete error => " + error.getLocalizedMessage()));
                } else {
                    // Below two characters the list is hidden; any request for earlier text was
                    // already disposed above.
                    recyclerViewSuggestions.setVisibility(View.GONE);
                }
            }
        });

        // The list starts hidden until history or suggestions arrive.
        recyclerViewSuggestions.setVisibility(View.GONE);

        etxtSearch.setOnEditorActionListener((v, actionId, event) -> {
            try {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etxtSearch.getWindowToken(), 0);
                }
                // Any editor action hides the keyboard first. Because && binds tighter than ||,
                // the key event is read only when the action is neither search nor done. Anything
                // thrown in this handler is printed and false is returned, which leaves the event
                // unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchQuery(etxtSearch.getText().toString());
                    etxtSearch.clearFocus();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        });

        // An empty field shows the info view and hides the clear button. Non-empty text shows the
        // clear button but does not hide the info view; only btnSearch does that.
        etxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() <= 0) {
                    infoView.setVisibility(View.VISIBLE);
                    btnClear.setVisibility(View.GONE);
                } else {
                    btnClear.setVisibility(View.VISIBLE);
                }
            }
        });

        btnClear.setOnClickListener(v -> {
            // Emptying the field fires both watchers, so the suggestion list is hidden, the info
            // view is shown and the clear button disappears.
            etxtSearch.setText("");
            etxtSearch.clearFocus();
        });

        btnSearch.setOnClickListener(v -> {
            infoView.setVisibility(View.GONE);
            openKeyboard(etxtSearch, getMusicActivity());
        });

        // Setting any click listener makes the info view clickable, so it consumes taps itself.
        infoView.setOnClickListener(v -> {

        });

        // Histories are loaded on an io thread and reduced to their query strings, so
        // [SearchHistory("abc")] becomes ["abc"]. Errors are logged in doOnError and then
        // swallowed by the empty error consumer.
        autoCompleteDisposable = DatabaseClient
                .getInstance(getMusicActivity())
                .getAppDatabase()
                .searchHistoryDao()
                .getHistories()
                .subscribeOn(Schedulers.io())
                .map(histories -> {
                    ArrayList<String> suggestions = new ArrayList<>();
                    for (SearchHistory history : histories) {
                        suggestions.add(history.query);
                    }
                    return suggestions;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(suggestions -> {
                    suggestionAdapter.refreshSuggestions(suggestions);
                    recyclerViewSuggestions.setVisibility(View.VISIBLE);
                    ((LinearLayoutManager) recyclerViewSuggestions.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                })
                .doOnError(err-> Log.e("DATABASE_CLIENT", "search results error => " + err.getLocalizedMessage()))
                .subscribe(suggestions -> { }, err -> { });
        // The keyboard is requested only after every listener above is in place.
        openKeyboard(etxtSearch, getMusicActivity());
    }

    @Override
    public MusicActivity.FragmentType getFragmentType() {
        return MusicActivity.FragmentType.SEARCH;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (autoCompleteDisposable != null) {
            autoCompleteDisposable.dispose();
        }
    }

    /**
     * Falls back to a fresh View when nothing has focus, so getWindowToken can still be called.
     * The query is passed unchanged to the results fragment, which records it in the history.
     */
    public void searchQuery(String query) {
        InputMethodManager imm = (InputMethodManager) getMusicActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getMusicActivity().getCurrentFocus();

        if (view == null) {
            view = new View(getMusicActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        NavigationHelper.openSearchResultsFragment(getMusicActivity().getSupportFragmentManager(), query);
    }


    /**
     * Posts to a Handler on the calling thread's looper and runs 100 ms later; it then requests
     * focus and shows the keyboard with SHOW_FORCED.
     */
    public static void openKeyboard(final EditText editText, final Activity activity) {
        new Handler().postDelayed(() -> {
            editText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Uses the same focus fallback as searchQuery, but works with any activity passed in.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();

        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A null array gives an empty list. Each element is turned into text with toString, so a
     * non-string entry becomes its JSON text.
     */
    static ArrayList<String> getAutocompleteOptions(JSONArray results) throws JSONException {
        ArrayList<String> options = new ArrayList<>();
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                options.add(results.get(i).toString());
            }
        }
        return options;
    }
}
