/*
 * A bottom-sheet dialog that lists GRItem rows in a GRView, with an optional search bar and a
 * progress overlay. The nested Builder copies its settings onto fields before any view exists, and
 * onViewCreated wires the views from those fields. In filter mode the search text filters the
 * loaded items through listener.filter. In query mode the text goes to a QueryListener, which
 * answers through a QueryDoneListener that sets the items and hides the overlay. setItems and
 * setLoading store their value and apply it at once only if the views already exist, so they can
 * be called before or after the dialog is shown.
 */
package tagger.choosers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarato.genericrv.GRView;
import com.drarato.genericrv.items.GRItem;
import com.drarato.genericrv.props.GRDecoration;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.seldanix.evreni.abb.R;
import com.seldanix.evreni.abb.ui.fragments.SearchFragment;

import java.util.ArrayList;

import tagger.LinearLayoutManagerWrapper;

public class BaseChooserFragment<T extends GRItem> extends BottomSheetDialogFragment {
    public static final String TAG = "BaseChooserFragment";
    private GRView<T> grView;
    private EditText eTxtSearch;
    private ImageView btnCancel, btnClear, btnDoneSearch;
    /**
     * May stay null; rows are pushed into the list at view creation only when this is non-null.
     */
    private ArrayList<T> items;
    private BaseChooserListener<T> listener;
    private QueryDoneListener<T> queryDoneListener;
    private QueryListener<T> queryListener;
    private TextView txtTitle;
    private String title, hint, defaultQuery = "";
    private Class<T> itemClass;
    private Class holderClass;
    private LinearLayout layoutSearch;
    private RelativeLayout layoutProgress;
    /**
     * Layout of one row, handed to the GRView builder together with itemClass and holderClass.
     */
    @IdRes
    private int resourceID;
    /**
     * The Builder keeps filterable and queryable from both being true; when both are false,
     * onViewCreated hides the whole search bar.
     */
    private boolean dismissOnClick = true, filterable = true, queryable = false, loading = false;
    /**
     * When non-null it replaces the linear layout the GRView chain sets up. In query mode
     * onViewCreated overwrites any value from the Builder.
     */
    private RecyclerView.LayoutManager layoutManager;
    private DismissListener dismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A cancel also reaches the dismiss listener through onCancel below, so callers hear about
        // both ways the sheet closes.
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    /**
     * Returns the fragment so it can be chained after Builder.build().
     */
    public BaseChooserFragment<T> setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_base_chooser, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Every view used below is looked up first; the ids come from fragment_base_chooser.
        grView = view.findViewById(R.id.grView);
        eTxtSearch = view.findViewById(R.id.eTxtSearch);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnClear = view.findViewById(R.id.btnClear);
        txtTitle = view.findViewById(R.id.txtTitle);
        layoutSearch = view.findViewById(R.id.layoutSearch);
        layoutProgress = view.findViewById(R.id.layoutProgress);
        btnDoneSearch = view.findViewById(R.id.btnDoneSearch);


        btnCancel.setOnClickListener(v -> BaseChooserFragment.this.dismiss());
        btnClear.setOnClickListener(v -> eTxtSearch.setText(""));
        txtTitle.setText(title);
        eTxtSearch.setHint(hint);

        eTxtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Ignore
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Ignore
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text shows the clear button, and also the done-search button in query
                // mode; empty text hides both.
                if (editable.toString().length() > 0) {
                    btnClear.setVisibility(View.VISIBLE);

                    if (queryable)
                        btnDoneSearch.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.GONE);

                    btnDoneSearch.setVisibility(View.GONE);
                    if (queryable)
                        btnDoneSearch.setVisibility(View.GONE);
                }
            }
        });


        // Must run before search and the builder chain below, which both use the GRView.
        grView.init(getContext());

        if (filterable) {
            // Each text change filters the rows through listener.filter, so a listener must be set
            // before the view is created.
            grView.search(eTxtSearch, (s, item) -> listener.filter(s, item));
            btnDoneSearch.setVisibility(View.GONE);
        } else if (queryable) {

            // Query mode always uses this vertical wrapper, discarding any layout manager passed
            // to the Builder.
            layoutManager = new LinearLayoutManagerWrapper(getContext(), LinearLayoutManager.VERTICAL, false);

            btnDoneSearch.setVisibility(View.GONE);
            // Setting a non-empty default query fires afterTextChanged. For example, "rock" has
            // length 4, so the clear and done-search buttons become visible again right after
            // being hidden above.
            eTxtSearch.setText(defaultQuery);


            queryDoneListener = new QueryDoneListener<T>() {
                @Override
                public void onDone(ArrayList<T> items) {
                    // Results are set at once while the overlay is still up. new Handler() binds
                    // to the calling thread's Looper, so onDone must be called on a thread that
                    // has one.
                    BaseChooserFragment.this.setItems(items);
                    // Keep the progress view up briefly before showing the results
                    new Handler().postDelayed(() -> BaseChooserFragment.this.setLoading(false), 1000L);
                }

                @Override
                public void onError(String errorMessage) {
                    // The current items stay as they are; only the overlay is removed.
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    BaseChooserFragment.this.setLoading(false);
                }
            };

            btnDoneSearch.setOnClickListener((v) -> {
                // The overlay goes up before the query starts, and onDone or onError is what takes
                // it down.
                setLoading(true);
                if (getActivity() != null)
                    SearchFragment.hideKeyboard(getActivity());
                queryListener.onQuery(eTxtSearch.getText().toString(), queryDoneListener);
            });


            eTxtSearch.setOnEditorActionListener((v, actionId, event) -> {
                // Any of these four keyboard actions runs the query, and returning true consumes
                // the action. This path leaves the progress overlay as it is.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    queryListener.onQuery(eTxtSearch.getText().toString(), queryDoneListener);
                    if (getActivity() != null)
                        SearchFragment.hideKeyboard(getActivity());
                    return true;
                }
                return false;

            });
        }

        grView
                .listener((item, extra, v) -> {
                    // The tapped item is passed on first; the sheet then closes only if
                    // dismissOnClick is set.
                    listener.onClick(item);
                    if (dismissOnClick)
                        dismiss();
                })
                .layout()
                .linear()
                .decoration(GRDecoration.NONE)
                .addView()
                .item(itemClass)
                .holder(holderClass)
                .layout(resourceID)
                .build();
        // Items stored earlier are applied only after build(), once the list has been set up.
        if (items != null)
            grView.set(items);
        if (!filterable && !queryable)
            layoutSearch.setVisibility(View.GONE);

        // Applied after build() so it overrides the linear layout from the chain.
        if (layoutManager != null)
            grView.setLayoutManager(layoutManager);

        // Setting a listener makes the overlay clickable, so taps on it are consumed.
        layoutProgress.setOnClickListener((v) -> {

        });


        // Applies the loading state from the Builder, or from a setLoading call made before the
        // view existed.
        if (loading) {
            grView.setVisibility(View.GONE);
            layoutProgress.setVisibility(View.VISIBLE);
        } else {
            grView.setVisibility(View.VISIBLE);
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Kept for a later onViewCreated, and shown at once if the list already exists.
     */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        if (grView != null)
            grView.set(items);
    }

    /**
     * Before the view exists only the flag is stored; onViewCreated applies it later.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (grView != null && layoutProgress != null) {
            if (this.loading) {
                grView.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.VISIBLE);
            } else {
                grView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(BaseChooserListener<T> listener) {
        this.listener = listener;
    }

    /**
     * filter is used only in filter mode; onClick runs for every row tap in either mode.
     */
    public interface BaseChooserListener<K extends GRItem> {
        boolean filter(String filterText, K item);

        void onClick(K item);
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * The implementation must finish with onDone or onError, otherwise a query started from the
     * done button leaves the overlay showing.
     */
    public interface QueryListener<K> {
        void onQuery(String query, QueryDoneListener<K> queryDoneListener);
    }

    public interface QueryDoneListener<K> {
        void onDone(ArrayList<K> items);

        void onError(String errorMessage);
    }

    public static class Builder<K extends GRItem> {
        private BaseChooserListener<K> listener;
        private String title, hint, defaultQuery = "";
        private Class<K> itemClass;
        private Class holderClass;
        private ArrayList<K> items = null;
        @IdRes
        private int resourceID;
        private boolean dismissOnClick = true, filterable = true, queryable = false, loading = false;
        private RecyclerView.LayoutManager layoutManager = null;
        private QueryListener<K> queryListener;

        /**
         * Switches to query mode and turns off local filtering.
         */
        public Builder<K> setQueryListener(String defaultQuery, QueryListener<K> queryListener) {
            this.defaultQuery = defaultQuery;
            this.queryListener = queryListener;
            queryable = true;
            filterable = false;
            return this;
        }

        /**
         * Always turns query mode off. So setFilterable(false) called after setQueryListener
         * leaves neither mode set, and the search bar is hidden.
         */
        public Builder<K> setFilterable(boolean filterable) {
            this.filterable = filterable;
            this.queryable = false;
            return this;
        }

        public Builder<K> setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder<K> setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder<K> setLoading(boolean loading) {
            this.loading = loading;
            return this;
        }

        public Builder<K> setListener(BaseChooserListener<K> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<K> setHolderClass(Class holderClass) {
            this.holderClass = holderClass;
            return this;
        }

        public Builder<K> setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder<K> setItemClass(Class<K> itemClass) {
            this.itemClass = itemClass;
            return this;
        }

        public Builder<K> setItems(ArrayList<K> items) {
            this.items = items;
            return this;
        }

        public Builder<K> setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder<K> setHolderResourceID(int resourceID) {
            this.resourceID = resourceID;
            return this;
        }

        /**
         * Values go straight into the new fragment's fields. Only the relative order of
         * setQueryListener and setFilterable changes the result.
         */
        public BaseChooserFragment<K> build() {
            BaseChooserFragment<K> baseFragment = new BaseChooserFragment<>();
            baseFragment.setListener(this.listener);
            baseFragment.title = title;
            baseFragment.itemClass = itemClass;
            baseFragment.items = items;
            baseFragment.holderClass = holderClass;
            baseFragment.resourceID = this.resourceID;
            baseFragment.hint = this.hint;
            baseFragment.layoutManager = this.layoutManager;
            baseFragment.filterable = this.filterable;
            baseFragment.dismissOnClick = this.dismissOnClick;
            baseFragment.loading = this.loading;
            baseFragment.queryable = this.queryable;
            baseFragment.queryListener = this.queryListener;
            baseFragment.defaultQuery = this.defaultQuery;

            return baseFragment;
        }
    }
}
