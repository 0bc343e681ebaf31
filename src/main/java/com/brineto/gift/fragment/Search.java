/*
 * Runs the article search screen: the soft keyboard opens on entry, and the right-hand button
 * switches between closing the screen and running a search, depending on whether the input holds
 * text. A search starts from that button or from the Enter key. It reads the typed keyword into
 * the inherited keyword field and starts a load through the inherited loader. The three-argument
 * loadData override sends that keyword through SearchApi.bar. The isSearch flag is written by the
 * text watcher and read by onClick, so the button's label and its action always agree.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.brineto.gift.R;
import com.brineto.gift.adapter.ArticleAdapter;
import com.brineto.gift.helper.TimeHelper;
import com.brineto.gift.model.Article;
import com.brineto.gift.model.StrPair;
import com.brineto.gift.netapi.SearchApi;
import com.brineto.gift.netapi.request.BaseBrinetoListener;
import com.brineto.gift.utils.Analytics;
import com.brineto.gift.utils.ResUtil;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ToastUtil;
import com.brineto.gift.utils.ViewUtil;
import com.brineto.gift.widget.julyteaview.LoadMoreListView;

import java.util.Calendar;

public class Search extends BaseResult
{
    
    /**
     * Input box whose text is copied into keyword each time a search starts.
     */
    private EditText editView;
    
    private ImageView clear;
    
    /**
     * True while the input holds at least one character; onClick reads it to decide whether
     * btn_cancel searches or closes the screen.
     */
    private boolean isSearch;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Shows the keyboard when the screen opens, and resizes the window so the result list
        // stays above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        parent = inflater.inflate(R.layout.search, container, false);
        // Taps on the input, the clear icon and the cancel button all go to this fragment's
        // onClick.
        ViewUtil.setChildOnClickListener(parent, new int[] {R.id.btn_cancel, R.id.clear, R.id.edit_text}, this);
        // initSearch assigns editView, so it must run before requestFocus on the next line.
        initSearch();
        editView.requestFocus();
        return parent;
    }
    
    private void initSearch()
    {
        editView = (EditText)parent.findViewById(R.id.edit_text);
        clear = (ImageView)parent.findViewById(R.id.clear);
        listView = (LoadMoreListView)parent.findViewById(R.id.list_view);
        listView.setOnLoadListener(Search.this);
        listView.setOnItemClickListener(this);
        // The adapter lives on the fragment, so a recreated view keeps the existing adapter
        // instead of building a new one.
        if (adapter == null)
        {
            adapter = new ArticleAdapter(getActivity());
        }
        listView.setAdapter(adapter);
        
        editView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Typing "a" gives length 1, so the clear icon shows and the button reads search;
                // deleting that last character hides the icon and restores cancel.
                if (s.length() > 0)
                {
                    isSearch = true;
                    ViewUtil.showView(clear, false);
                    ViewUtil.setTextView(parent, R.id.btn_cancel, ResUtil.getString(R.string.search));
                }
                else
                {
                    isSearch = false;
                    ViewUtil.goneView(clear, false);
                    ViewUtil.setTextView(parent, R.id.btn_cancel, ResUtil.getString(R.string.cancel));
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        
        editView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Enter is consumed on both key down and key up so the field never handles it
                // itself, but only ACTION_DOWN searches, so one press starts one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        search();
                    }
                    return true;
                }
                return false;
            }
        });
    }
    
    private void search()
    {
        // When offline, the keyword is not read at all and the no-network failure view is shown
        // instead.
        if (SystemUtil.isNetworkAvailable())
        {
            ViewUtil.hideKeyboard(getView());
            keyword = ViewUtil.getTextViewText(parent, R.id.edit_text);
            // A blank input only shows an error toast; no event is logged and nothing loads.
            if (TextUtils.isEmpty(keyword))
            {
                ToastUtil.toastError(this, R.string.empty_keyword);
            }
            else
            {
                Analytics.onEvent(getActivity(), "srh_search_icon", new StrPair("content", keyword));
                // Starts a fresh load of 20 results through the inherited loader, after logging
                // the keyword as the event content.
                loadData(-1L, 20, false);
            }
        }
        else
        {
            showLoadFailed(R.drawable.without_wifi, true);
        }
    }
    
    @Override
    protected void loadData(long ct, int len, BaseBrinetoListener listener)
    {
        // SearchApi is created on the first request and reused afterwards; keyword is read from
        // the field at call time, so search() must set it first.
        if (searchApi == null)
        {
            searchApi = new SearchApi();
        }
        searchApi.bar(keyword, ct, len, listener);
    }
    
    @Override
    protected void showEmpty()
    {
        // No results show the search-empty image, which is distinct from the no-network image used
        // in search().
        showLoadFailed(R.drawable.search_empty, false);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.edit_text:
                // Tapping back into the input hides the current result list.
                ViewUtil.goneView(listView, false);
                break;
            
            case R.id.clear:
                Analytics.onEvent(getActivity(), "srh_clear_content");
                editView.setText("");
                editView.requestFocus();
                break;
            
            case R.id.btn_cancel:
                if (!isSearch)
                {
                    Analytics.onEvent(getActivity(), "srh_cancel_icon");
                    finish();
                }
                else
                {
                    search();
                }
                break;
            
            default:
                super.onClick(v);
                break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        super.onItemClick(adapterView, view, position, id);
        // The tapped row is read back from the adapter view as an Article; its title, id and its
        // ct expressed relative to now are sent as event parameters.
        Article article = (Article)adapterView.getItemAtPosition(position);
        Analytics.onEvent(getActivity(), "srh_result_click_content",
                new StrPair("content_title", article.title),
                new StrPair("content_id", String.valueOf(article.id)),
                new StrPair("content_date",
                        TimeHelper.getRelativeTime(article.ct, Calendar.getInstance())));
    }
}
