/*
 * Screen listing countries with their mobile area codes, with a search box, from which the user
 * picks one. setup opens the country view model's database, wires the search box, list and back
 * button, observes the country LiveData that fills the adapter, and asks for the full grouped
 * list. Typed text goes through a BehaviorSubject and a 300 ms debounce into either a full reload
 * or a search, while the search key filters at once. Picking a row posts the choice to the mobile
 * view model, runs the back button's handler, which also closes the database, and stores the
 * choice through CountryManager.
 */
package account.settings.ui;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.country.CountryManager;
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo;
import com.ixriza.sdk.user.base.util.FragmentUtilKt;
import com.ixriza.sdk.user.base.util.ResourceUtilKt;
import com.ixriza.sdk.user.base.widget.BaseInputView;
import com.ixriza.sdk.user.base.widget.SearchInputView;
import com.ixriza.sdk.user.ui.BaseUCFragment;
import com.ixriza.sdk.user.ui.ItemClickListener;
import com.ixriza.sdk.user.ui.adapter.CountryPickerAdapter;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CountryPickerFragment extends BaseUCFragment {

    /**
     * Holds the search subscription made in setup; onDestroyView calls clear, not dispose, so the
     * container still accepts a new subscription when the view is recreated.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Stays null if the layout has no rvCountry, which the LiveData observer checks for.
     */
    private CountryPickerAdapter adapter;
    private HashMap viewCache;
    /**
     * 搜索subject
     */
    private final BehaviorSubject<String> searchSubject = BehaviorSubject.create();
    /**
     * The subject is a field, so it outlives the view and keeps the last query; when setup
     * subscribes again after the view is recreated, that query is replayed and applied after the
     * debounce. LATEST keeps only the newest pending text if the consumer falls behind.
     */
    private final Flowable<String> searchFlowable = searchSubject.toFlowable(BackpressureStrategy.LATEST);
    /**
     * Scroll state from before the current change, read before it is overwritten.
     */
    private int scrollState;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Compares against the earlier state, so the keyboard closes only when scrolling
            // starts from rest: idle to dragging closes it, while dragging to settling or settling
            // to idle does not.
            if (getKeyboardVisible() && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                closeSearchInput();
            }
            scrollState = newState;
        }
    };

    @Override
    public int layoutId() {
        return R.layout.uc_coutry_mobile_area_code_picker;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the debounced search so it can no longer reach the view model or views after the
        // view is gone.
        disposables.clear();
        _$_clearFindViewByIdCache();
    }

    private void closeSearchInput() {
        // Hides the keyboard and also takes focus off the search field; if the search view is
        // absent, only the keyboard is closed.
        FragmentUtilKt.closeInput(this);
        SearchInputView searchInputView = (SearchInputView) _$_findCachedViewById(R.id.searchView);
        if (searchInputView == null) {
            return;
        }
        EditText editText = searchInputView.getEditText();
        if (editText != null) {
            editText.clearFocus();
        }
    }

    private void initData() {
        // The titles for the popular and full sections go to buildCountryList, and the resulting
        // list arrives through getCountriesLiveData.
        final String popularTitle = ResourceUtilKt.getStringById(this, R.string.sdk_choose_country_hot_title);
        final String otherTitle = ResourceUtilKt.getStringById(this, R.string.sdk_choose_country_all_title);
        getCountryViewModel().buildCountryList(popularTitle, otherTitle);
    }

    private void filterCountries(String query) {
        // Null or empty queries are ignored here, so pressing search on an empty box keeps the
        // current list; the debounced path instead treats empty text as a request for the full
        // list.
        if (query == null || query.length() == 0) {
            return;
        }
        getCountryViewModel().searchCountries(query);
    }

    @Override
    public void setup() {
        // The database is opened on every setup and closed only in the back button's handler.
        getCountryViewModel().openDb();
        // In landscape the title is hidden, llContent turns touches into clicks, and the root view
        // takes every touch.
        if (ResourceUtilKt.isLandscape(this)){
            hideTitle();
            LinearLayout llContent = (LinearLayout)_$_findCachedViewById(R.id.llContent);
            if (llContent !=null){
                llContent.setOnTouchListener(TouchClickListener.INSTANCE);
            }

            ViewGroup viewGroup = (ViewGroup)getMRootView();
            if (viewGroup !=null){
                viewGroup.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        // A touch-down anywhere on the root while the keyboard is up closes it;
                        // returning true consumes every touch the root receives.
                        if (getKeyboardVisible() && event.getAction() == MotionEvent.ACTION_DOWN){
                            closeSearchInput();
                        }
                        return true;
                    }
                });
            }
        }
        setTitle(ResourceUtilKt.getStringById(this, R.string.sdk_uc_picker_area_code_title));
        ImageView ivBack = (ImageView) _$_findCachedViewById(R.id.ivBack);
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Goes back to the previous fragment, finishes this one, then closes the
                    // database opened in setup; picking a row reuses this path through
                    // performClick.
                    FragmentUtilKt.showPreviousFromBackStack(CountryPickerFragment.this);
                    FragmentUtilKt.finish(CountryPickerFragment.this);
                    getCountryViewModel().closeDb();
                }
            });
        }
        SearchInputView searchInputView = (SearchInputView) _$_findCachedViewById(R.id.searchView);
        if (searchInputView != null) {
            EditText editText = searchInputView.getEditText();
            if (editText != null) {
                editText.setHint(ResourceUtilKt.getStringById(this, R.string.sdk_choose_country_search_placeholder_title));
            }
        }
        if (searchInputView != null) {
            searchInputView.setEditTextAfterTextChanged(new BaseInputView.EditTextAfterTextChanged() {
                @Override
                public void onAfterTextChanged(@Nullable String value) {
                    // Null text is sent as an empty string, which the subscriber answers by
                    // reloading the full list.
                    searchSubject.onNext(value == null ? "" : value);
                }
            });
        }
        if (searchInputView != null) {
            searchInputView.setImeActionSearch(new BaseInputView.EditTextImeActionListener() {
                @Override
                public void onEditorAction() {
                    FragmentUtilKt.closeInput(CountryPickerFragment.this);
                    SearchInputView searchInputView = (SearchInputView) _$_findCachedViewById(R.id.searchView);
                    // Filters at once without waiting for the debounce; the same text has already
                    // passed into the subject too.
                    filterCountries(searchInputView == null ? null : searchInputView.getText());
                }
            });
        }
        RecyclerView rvCountry = (RecyclerView) _$_findCachedViewById(R.id.rvCountry);
        if (rvCountry != null) {
            rvCountry.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
            adapter = new CountryPickerAdapter(requireContext(), new ItemClickListener<CountryMobileAreaCodeInfo>() {
                @Override
                public void onItemClicked(int position, @NotNull CountryMobileAreaCodeInfo value) {
                    // postValue delivers on the main thread later, so observers receive the choice
                    // only after this handler, including the back navigation and the save, has
                    // finished.
                    getMobileViewModel().getPickerCountryLiveData().postValue(value);
                    ImageView ivBack = (ImageView) _$_findCachedViewById(R.id.ivBack);
                    if (ivBack != null) {
                        ivBack.performClick();
                    }
                    CountryManager.getInstance().saveLastSelectCountry(value);
                }
            });
            rvCountry.setAdapter(adapter);
            // Removing before adding keeps exactly one registration of the listener if setup runs
            // again on the same RecyclerView.
            rvCountry.removeOnScrollListener(scrollListener);
            rvCountry.addOnScrollListener(scrollListener);
        }
        getCountryViewModel().getCountriesLiveData().observe(this, new Observer<List<? extends Object>>() {
            @Override
            public final void onChanged(List<? extends Object> list) {
                if (adapter!=null){
                    adapter.setItems(list);
                }
                TextView tvEmptyHint = (TextView) _$_findCachedViewById(R.id.tvEmptyHint);
                if (tvEmptyHint != null) {
                    // The empty hint shows whenever the delivered list, full or filtered, has no
                    // entries.
                    tvEmptyHint.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Example: typing f, r, a with under 300 ms between keys emits only fra, 300 ms after the
        // last key; clearing the box emits the empty string and reloads the full list. Results are
        // observed on the main thread because they call into the view model and touch views.
        disposables.add(searchFlowable
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public final void accept(String query) {
                        if (TextUtils.isEmpty(query)) {
                            initData();
                        } else {
                            filterCountries(query);
                        }
                    }
                }));
        // Loads the full list straight away, since on first setup the subject has no value and the
        // debounced path emits nothing until the user types.
        initData();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        // Returns null when there is no view; ids not found store null, which reads as a miss, so
        // they are searched again on every call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
}
