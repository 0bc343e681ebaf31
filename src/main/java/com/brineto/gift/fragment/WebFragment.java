/*
 * Shows a web page whose title and url come from the fragment arguments. JavaScript is enabled,
 * and a loading view stays up until the page finishes. With no network, an empty view is shown
 * instead; tapping its image retries the load. The refresh menu item also reloads the page. Back
 * press walks back through the WebView history before closing the screen. Pause, resume and
 * destroy are passed on to the WebView.
 */
package com.brineto.gift.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brineto.gift.R;
import com.brineto.gift.reuse.ReusingActivity;
import com.brineto.gift.utils.SystemUtil;
import com.brineto.gift.utils.ViewUtil;

public class WebFragment extends BaseFragment implements ReusingActivity.onBackPressedCallback
{
    private WebView webView;
    
    private View loading;
    
    private View empty;
    
    private String title;
    
    private String url;
    
    private View parent;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Missing arguments or an empty url both call finish(); the rest of this method still runs
        // after that call.
        if (getArguments() == null)
        {
            finish();
        }
        else
        {
            title = getArguments().getString("title");
            url = getArguments().getString("url");
        }
        if (TextUtils.isEmpty(url))
        {
            finish();
        }
        parent = inflater.inflate(R.layout.web, container, false);
        loading = parent.findViewById(R.id.loading);
        webView = (WebView)parent.findViewById(R.id.web);
        // Lets the loaded pages run JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String pageUrl)
            {
                super.onPageFinished(view, url);
                // The loading view is hidden once the page reports it has finished.
                ViewUtil.goneView(loading, false);
            }
        });
        loadData();
        return parent;
    }
    
    private void loadData()
    {
        // When online, the WebView and loading view are shown and the empty view is hidden before
        // the url loads.
        if (SystemUtil.isNetworkAvailable())
        {
            ViewUtil.showView(webView, false);
            ViewUtil.showView(loading, false);
            ViewUtil.goneView(empty, false);
            webView.loadUrl(url);
        }
        else
        {
            showLoadFailed();
        }
    }
    
    private void showLoadFailed()
    {
        // The empty view is looked up on the first failure and reused afterwards; loadData hides
        // it through this same field.
        if (empty == null)
        {
            empty = parent.findViewById(R.id.empty);
        }
        ImageView emptyImage = (ImageView)empty.findViewById(R.id.empty_image);
        // Tapping the empty image retries loadData; if the device is still offline, this failure
        // view is shown again.
        emptyImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadData();
                ViewUtil.showView(loading, false);
            }
        });
        ViewUtil.goneView(webView, false);
        ViewUtil.showView(empty, false);
        ViewUtil.goneView(loading, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setToolBar(parent, title, R.drawable.bg_close, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewUtil.hideKeyboard(v);
                WebFragment.this.finish();
            }
        });
        // Turns on the options menu so the refresh item is shown; onOptionsItemSelected reloads
        // the page when it is tapped.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_right:
                loadData();
                return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Passing pause and resume on to the WebView pauses and resumes its page along with the
        // fragment.
        webView.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        if (webView != null)
        {
            // Destroys the WebView and clears the field; the null check makes a second call do
            // nothing.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onBackPressed()
    {
        // Steps back through the page history first and closes only when there is none; returning
        // true keeps the activity from handling the back press as well.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            finish();
        }
        return true;
    }
}
