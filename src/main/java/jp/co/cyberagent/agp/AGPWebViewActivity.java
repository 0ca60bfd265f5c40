/*
 * Shows one web page full-screen in a WebView above a bottom toolbar with back, logo, reload and
 * close controls, looking up every view, drawable and animation by resource name at run time.
 * onCreate compares the real display with a 640 x 960 design and records each drawable's design
 * size. It then inflates the layout and wires the progress bar, the WebView and the toolbar before
 * loading the static URL. Navigation goes through shouldOverrideUrlLoading: query markers in a
 * link can close the screen or send the link to a browser, white-listed prefixes stay in the
 * WebView, and any other link goes to an external browser. Page start and finish swap the WebView
 * and progress bar visibility, and the close paths go through the overridden finish so the same
 * closing animation plays.
 */
package jp.co.cyberagent.agp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AGPWebViewActivity extends Activity
{
    /** CONST(layout & anim resource) */
    private static final String AGP_LAYOUT_WEBVIEW_ACTIVITY = "agp_webview_activity";
    /**
     * Animation names used by finish: hold-on is passed as the entering animation for the screen
     * coming back, slide-out as the exit animation for this one.
     */
    private static final String AGP_ACTIVITY_HOLD_ON_XML = "agp_activity_hold_on";
    private static final String AGP_ACTIVITY_SLIDE_OUT_XML = "agp_activity_slide_out";
    
    /** CONST(drawable resource) */
    private static final String TOOL_BAR_BG_PNG = "toolbar_bg";
    /**
     * Drawable names also serve as keys into the design-size map built in setBitmapInfo, so each
     * name here must match its entry there.
     */
    private static final String ICON_BACK_PNG = "icon_back";
    private static final String ICON_CLOSE_PNG = "icon_close";
    private static final String ICON_RELOAD_PNG = "icon_reload";
    private static final String LOGO_COLOR_PNG = "logo_color";
    private static final String LOGO_WHITE_PNG = "logo_white";
    
    /** CONST(resource id) */
    private static final String AGP_WEBVIEW = "agp_webView";
    /**
     * View id names resolved with getIdentifier; if the layout lacks one, findViewById gives null
     * and the matching setup step is skipped by its null check.
     */
    private static final String AGP_PROGRESS_BAR = "agp_progress_bar";
    private static final String AGP_TOOL_BAR = "agp_tools_bar";
    private static final String AGP_BACK_BUTTON = "agp_back_button";
    private static final String AGP_RELOAD_BUTTON = "agp_reload_button";
    private static final String AGP_MELVOZA_LOGO = "agp_melvoza_logo";
    private static final String AGP_CLOSE_BUTTON = "agp_close_button";
    
    /** CONST(base Screen Size) */
    public static final int BASE_SCREEN_WIDTH = 640;
    /**
     * Design screen in pixels; calcScreenScale divides the real display by it, so a 1080-wide
     * display gives a width scale of 1080 / 640 = 1.6875.
     */
    public static final int BASE_SCREEN_HEIGHT = 960;
    
    /** CONST(ToolBar/MelvozaLogo/CloseButton/BackButton...Size) */
    private static final int TOOL_BAR_WIDTH_SIZE = 640;
    /**
     * Design sizes in pixels of the toolbar image, the logo and the square icons, stored per
     * drawable in setBitmapInfo and compared with the decoded size in CreateBitmap.
     */
    private static final int TOOL_BAR_HEIGHT_SIZE = 90;
    private static final int LOGO_WIDTH_SIZE = 163;
    private static final int LOGO_HEIGHT_SIZE = 42;
    private static final int ICON_SIZE = 42;
    
    /** CONST(RES) */
    private static final String RES_DRAWABLE_FOLDER = "drawable";
    private static final String RES_ID_FOLDER = "id";
    private static final String RES_LAYOUT_FOLDER = "layout";
    private static final String RES_ANIM_FOLDER = "anim";
    
    /** CONST(ICON & Logo scale Coords on 640 x 960 Size screen) */
    private static final float BACK_LEFT_MARGIN = 30f;
    /**
     * Left offsets in design pixels from the toolbar's left edge; each is multiplied by the width
     * scale and rounded, e.g. back: 30 * 1.6875 + 0.5 = 51.125, so 51 px.
     */
    private static final float LOGO_LEFT_MARGIN = 235f;
    private static final float LOGO_TOP_MARGIN = 2f;
    private static final float RELOAD_LEFT_MARGIN = 485f;
    private static final float CLOSE_LEFT_MARGIN = 565f;
    
    /** CONST(ButtonColorFilter) */
    private static final int BUTTON_COLOR_FILTER_FLAT = 0xFFFFFFFF;
    /**
     * Multiplied into a button image while pressed, which darkens it; the flat white multiplier
     * leaves the image's colors unchanged.
     */
    private static final int BUTTON_COLOR_FILTER_ON = 0xFFAAAAAA;
    
    /** CONST(layout margin/size) */
    private static final int F_MP = LinearLayout.LayoutParams.FILL_PARENT;
    /**
     * Both pairs hold the same two layout constants; the F_ names build FrameLayout parameters and
     * the L_ names size the content view.
     */
    private static final int F_WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int L_MP = LinearLayout.LayoutParams.FILL_PARENT;
    private static final int L_WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    
    private static final String TAG_AGP_WEB_VIEW = "AGPWebViewActivity";
    /**
     * Appended to the WebView's default user agent when AGPManager supplies no agent; the leading
     * space separates it from the default string.
     */
    private static final String ADD_USER_AGENT = " MelvozaPlatform/0.1 CaWebApp/1.0";
    
    /** Screen Scale */
    private static float _screenScaleWidth  = 1.0f;
    /**
     * Static, so the values last computed by any instance are shared; the bitmap pair is reduced
     * to the smaller of the two screen scales so images without forced fit keep their aspect
     * ratio.
     */
    private static float _screenScaleHeight = 1.0f;
    private static float _bitmapScaleWidth  = 1.0f;
    private static float _bitmapScaleHeight = 1.0f;
    
    /** Open URL */
    public static String _url = null;
    
    /** WhiteList */
    public static List<String> _whiteList = null;
    
    /** Element ProgressBar/WebView/BackButton/ReloadButton/MelvozaLogo/CloseButton/ToolBar */
    private ProgressBar _progressBar = null;
    /**
     * Resolved by resource name in the setup methods; any may stay null when the layout lacks that
     * id, so every use checks for null, and onDestroy clears them all.
     */
    private WebView     _webView = null;
    private ImageButton _backButton = null;
    private ImageButton _reloadButton = null;
    private ImageButton _closeButton = null;
	private ImageView   _toolBar = null;
    private ImageView   _melvozaLogo = null;
    
    /** BUTTON/ICON TouchListener */
    private View.OnTouchListener _onTouchListener = null;
    
    /** OnCreate */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // The steps run in a fixed order: the scales must exist before margins and bitmaps are
        // computed, and the size map must exist before setWebViewBottom calls CreateBitmap,
        // otherwise each drawable gets only the uniform bitmap scale.
        super.onCreate(savedInstanceState);
        
        // 1.calc ScreenScale
        calcScreenScale();
        
        // 2.set BitmapSize
        setBitmapInfo();
        
        // 3.init layout view
        int layoutId = getResources().getIdentifier(AGP_LAYOUT_WEBVIEW_ACTIVITY, RES_LAYOUT_FOLDER, getPackageName());
        // The layout is found by name; the content view is given fill-parent size in both
        // directions.
        View agpWebViewLayout = getLayoutInflater().inflate(layoutId, null);
        setContentView(agpWebViewLayout, new LinearLayout.LayoutParams(L_MP, L_MP));
        
        // onCreate runs on the UI thread, so this runnable executes at once; the progress bar is
        // found before the WebView so page callbacks can toggle it, and the toolbar is built
        // before the load so onPageFinished can find the back button.
        runOnUiThread(new Runnable()
	    {
            public void run() 
            {
            	setProgressBar();
            	setWebView();
            	setWebViewBottom();
                // With no URL set before the activity starts, nothing loads and the WebView stays
                // invisible, leaving only the toolbar.
                if(_url != null && _webView != null)
                {
                    _webView.loadUrl(_url);
                }
            }
        });
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        runOnUiThread(new Runnable()
	    {
            public void run()
            {
                // Hides the spinner when the screen leaves the foreground; onPageStarted shows it
                // again on the next load.
                if (_progressBar != null)
                {
                    _progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
    }
    
    /**
     * Design size in pixels of one drawable on the 640 x 960 screen; with _forceScreenFit set,
     * CreateBitmap stretches it by the separate width and height screen scales instead of the
     * shared uniform one.
     */
    public class BitmapInfo
    {
        public int _width;
        public int _height;
        public boolean _forceScreenFit;
        
        public BitmapInfo(int w, int h) 
        {
            _width = w;
            _height = h;
            _forceScreenFit = false;
        }
        
        public BitmapInfo(int w, int h, boolean isForceFit) 
        {
            _width = w;
            _height = h;
            _forceScreenFit = isForceFit;
        }
    }
    /**
     * Keyed by drawable name; built in onCreate, read by CreateBitmap and cleared in onDestroy. A
     * name with no entry is scaled by the uniform bitmap scale alone.
     */
    private Map<String, BitmapInfo> _bitmapSize = null;
    private void setBitmapInfo()
    {
        _bitmapSize = new HashMap<String, BitmapInfo>();
        // Only the toolbar background is forced to fit, so it spans the whole display width even
        // when the display's aspect differs from 2:3.
        _bitmapSize.put(TOOL_BAR_BG_PNG, new BitmapInfo(TOOL_BAR_WIDTH_SIZE, TOOL_BAR_HEIGHT_SIZE, true));
        _bitmapSize.put(ICON_BACK_PNG, new BitmapInfo(ICON_SIZE, ICON_SIZE));
        _bitmapSize.put(ICON_RELOAD_PNG, new BitmapInfo(ICON_SIZE, ICON_SIZE));
        _bitmapSize.put(ICON_CLOSE_PNG, new BitmapInfo(ICON_SIZE, ICON_SIZE));
        _bitmapSize.put(LOGO_COLOR_PNG, new BitmapInfo(LOGO_WIDTH_SIZE, LOGO_HEIGHT_SIZE));
        _bitmapSize.put(LOGO_WHITE_PNG, new BitmapInfo(LOGO_WIDTH_SIZE, LOGO_HEIGHT_SIZE));
    }
    
    /**
     * init ProgressBar.
     */
    private void setProgressBar()
    {
        // get id for progressbar view.
        int pid = getResources().getIdentifier(AGP_PROGRESS_BAR, RES_ID_FOLDER, getPackageName());
        _progressBar = (ProgressBar)findViewById(pid);
    }
    
    /**
     * init WebViewClient/WebChromeClient/WebSettings.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() 
    {
        // get id for webview view.
        int wid = getResources().getIdentifier(AGP_WEBVIEW, RES_ID_FOLDER, getPackageName());
        
        // get WebView for id.
        _webView = (WebView)findViewById(wid);
        // Without a WebView no clients or settings are applied, and onCreate then skips loading
        // the URL.
        if (_webView == null)
        {
            return;
        }
        
        // set WebView visibility invisible.
        _webView.setVisibility(View.INVISIBLE);
        
        // set true for focusable, move cursor.
        _webView.setFocusable(true);                
        // onPageFinished later requests focus, which on a touch screen needs the view to be
        // focusable in touch mode.
        _webView.setFocusableInTouchMode(true);
        
        // set scrollBarStyle.
        _webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        // set webChromeClient
        final WebChromeClient mWebChromeClient = new WebChromeClient() 
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) 
            {
            	// Returning true marks every console message as handled, so page console output is
            	// not passed on to the default handling.
            	return true;
            }
        };
        _webView.setWebChromeClient(mWebChromeClient);
        
        // set webViewClient
        final WebViewClient mWebViewClient = new WebViewClient()
        {
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
        		super.onPageStarted(view, url, favicon);
        		// Hides the page while it loads and shows the spinner; both fields are checked
        		// because onDestroy sets them to null.
        		runOnUiThread(new Runnable()
        		{
                    public void run()
                    {
                    	//set WebView visibility invisible.
                    	if (_webView != null)
                        {
                    		_webView.setVisibility(View.INVISIBLE);
                        }
                    	
                    	//set ProgressBar visibility visible.
                    	if (_progressBar != null)
                        {
                            _progressBar.setVisibility(ProgressBar.VISIBLE);
                        }                		
        			}
        		});        		
        	}
        	
        	@Override
	        public void onPageFinished(WebView view, String url)
        	{
	        	super.onPageFinished(view, url);
	        	runOnUiThread(new Runnable()
	        	{
	        		public void run()
	        		{
	        			// set ProgressBar visibility gone.
	        			if (_progressBar != null)
	        			{
	        				_progressBar.setVisibility(ProgressBar.GONE);
	        			}
	        			
	        			// set WebView visibility visible.
	        			if (_webView != null)
	        			{
        					_webView.setVisibility(View.VISIBLE);
        					_webView.requestFocus();
        					// The back button is enabled only when the WebView has history, e.g.
        					// after one link followed inside it; on the first page it is disabled.
        					if (_backButton != null)
                            {
        					    if(_webView.canGoBack())
                                {
        					        _backButton.setEnabled(true);
				        		}
        					    else
        					    {
        					        _backButton.setEnabled(false);
        					    }
                            }
        				}
	        		}
	        	});	        	
        	}
        	
        	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
        	{
        	    // Returning true stops the WebView from loading the URL itself; only a
        	    // white-listed URL that is no command falls through to the default result.
        	    boolean ret = true;
        	    
        	    if (hookNativeCommand(view, url) == false)
	            {
        	        // A URL matching no white-list prefix opens in an external browser while the
        	        // WebView stays on its current page.
        	        if (checkWhiteList(url) == false)
        	        {
        	            startDefaultBrowser(view, url);
        	        }
        	        else
        	        {
        	            // do nothing, open it local.
        	            ret = super.shouldOverrideUrlLoading(view, url);
        	        }
	            }
        	    
        	    return ret;
        	}
        	
	    };
        _webView.setWebViewClient(mWebViewClient);
        
        // default WebSettings.
        WebSettings webSettings = _webView.getSettings();
        
        // Zoom is off, JavaScript and DOM storage are on, and the database lives in the app's
        // private databases directory.
        webSettings.setSupportZoom(false);
            
        // set true JavaScript.
        webSettings.setJavaScriptEnabled(true);
        
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load, including a reload from the toolbar, ignore the cache
        // and fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        String databasePath = _webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);
        
        // set UserAgent
        if (AGPManager._userAgent != null && AGPManager._userAgent.length() > 0)
        {
            // The supplied agent is appended to the default one after a space.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + String.format(" %s", AGPManager._userAgent));
        }
        else
        {
            webSettings.setUserAgentString(webSettings.getUserAgentString() + ADD_USER_AGENT);
        }
        
        // HardwareAccelerated
        if (AGPManager._isHardwareAccelerated)
        {
            // The flag is set on the whole window, and only when AGPManager asks for it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
    
    /**
     * First targets the stock browser activity by explicit class name; if starting it throws a
     * RuntimeException, such as when that activity does not exist, the same URL is sent as a plain
     * view intent for whichever app handles it. Exceptions from that second start are not caught.
     */
    private void startDefaultBrowser(WebView webView, String url)
    {
        Context ctx = webView.getContext();
        Uri uri = Uri.parse(url);
        try
        {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        	intent.setData(uri);
        	ctx.startActivity(intent);
        }
        catch (RuntimeException e)
    	{
        	ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    	}
        catch (Exception e)
        {
        	ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
    
    /**
     * Looks for command markers anywhere in the URL as plain substrings, in this order, and
     * returns true when one is handled. The close and needlogin markers both end the screen
     * through the overridden finish; openext and ambv=br open the whole URL in an external
     * browser. For example, a link containing agpwcmd=close&ambv=br only closes the screen,
     * because the close check comes first.
     */
    private boolean hookNativeCommand(WebView webView, String urlString)
    {
        boolean ret = false;
        
	    /* close command. */
	    if (urlString.contains("agpwcmd=close")) 
	    {
	        finish();
	        ret = true;
	    }
	    else if (urlString.contains("agpwcmd=openext"))
	    {
	    	startDefaultBrowser(webView, urlString);
	        ret = true;
	    }
	    else if (urlString.contains("ambv=br"))
	    {
	    	startDefaultBrowser(webView, urlString);
	        ret = true;
	    }
	    /* need login command. */
	    else if (urlString.contains("agpwcmd=needlogin"))
	    {
	        finish();
	        ret = true;
	    }
	    
	    return ret;
    }
    
    /**
     * Returns true at the first entry that is a literal, case-sensitive prefix of the URL; a null
     * or empty list makes every URL fail, so all ordinary links then leave for the browser.
     */
    private boolean checkWhiteList(String urlString)
    {
        boolean ret = false;
        
        if (_whiteList != null)
        {
            for(String white : _whiteList)
            {
                if(urlString.startsWith(white))
                {
                    ret = true;
                    break;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * init all user Element which from resource layout file. 
     */
    private void setWebViewBottom()
    {
    	// 1.get ToolBar instance
        int tid = getResources().getIdentifier(AGP_TOOL_BAR, RES_ID_FOLDER, getPackageName());
        // The toolbar is an image view whose bitmap is the background stretched by both screen
        // scales, so 640 x 90 design pixels become 1080 x 180 on a 1080 x 1920 display.
        _toolBar = (ImageView)findViewById(tid);
        if (_toolBar != null)
        {
        	Bitmap retBitmap = CreateBitmap(TOOL_BAR_BG_PNG);
        	_toolBar.setImageBitmap(retBitmap);
        }
        
        // 2.get BackButton instance
        int bid = getResources().getIdentifier(AGP_BACK_BUTTON, RES_ID_FOLDER, getPackageName());
        _backButton = (ImageButton)findViewById(bid);
        if (_backButton != null)
        {
            /** set button Layout margin. */
        	int imgLeftMargin = (int)(BACK_LEFT_MARGIN * _screenScaleWidth + 0.5f);
        	
        	// Each control is centred vertically and placed horizontally only by its scaled left
        	// margin, so positions follow the display width.
        	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(F_WC, F_WC);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(imgLeftMargin, 0, 0, 0);
            _backButton.setLayoutParams(lp);
            
        	Bitmap retBitmap = CreateBitmap(ICON_BACK_PNG);
        	_backButton.setImageBitmap(retBitmap);
        	// Going back first stops any load in progress; with no history the click does nothing.
        	_backButton.setOnClickListener(new View.OnClickListener() 
        	{
        		@Override
                public void onClick(View v)
                {
        		    runOnUiThread(new Runnable()
        		    {
                        public void run()
                        {
                            if (_webView != null)
                            {
                            	if (_webView.canGoBack())
                            	{
                            		_webView.stopLoading();
                            		_webView.goBack();
                            	}
                            }
        		    
        		        }
                    });
                }
            });
        }
        
        // 3.get MelvozaLogo instance
        int aid = getResources().getIdentifier(AGP_MELVOZA_LOGO, RES_ID_FOLDER, getPackageName());
        _melvozaLogo = (ImageView)findViewById(aid);
        if (_melvozaLogo != null)
        {
            /** set img Layout margin. */
        	int imgLeftMargin = (int)(LOGO_LEFT_MARGIN * _screenScaleWidth + 0.5f);
        	int imgTopMargin = (int)(LOGO_TOP_MARGIN * _screenScaleHeight + 0.5f);
        	
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(F_WC, F_WC);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(imgLeftMargin, imgTopMargin, 0, 0);
            _melvozaLogo.setLayoutParams(lp);
            
            Bitmap retBitmap = CreateBitmap(LOGO_COLOR_PNG);
            _melvozaLogo.setImageBitmap(retBitmap);
        }
        
        // 4.get ReloadButton instance
        int rid = getResources().getIdentifier(AGP_RELOAD_BUTTON, RES_ID_FOLDER, getPackageName());
        _reloadButton = (ImageButton)findViewById(rid);
        if (_reloadButton != null)
        {
            /** set button Layout margin. */
        	int imgLeftMargin = (int)(RELOAD_LEFT_MARGIN * _screenScaleWidth + 0.5f);
        	
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(F_WC, F_WC);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(imgLeftMargin, 0, 0, 0);
            _reloadButton.setLayoutParams(lp);
            
            Bitmap retBitmap = CreateBitmap(ICON_RELOAD_PNG);
            _reloadButton.setImageBitmap(retBitmap);
            _reloadButton.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v)
                {
                	// Stops the current load and reloads; onPageStarted then hides the page and
                	// shows the spinner again.
                	runOnUiThread(new Runnable()
            	    {
                        public void run()
                        {
                            if (_webView != null)
                            {
                            	_webView.stopLoading();
                            	_webView.reload();
                            }
            		    
            		    }
                    });
                }
            });
        }
        
        // 5.get CloseButton instance
        int cid = getResources().getIdentifier(AGP_CLOSE_BUTTON, RES_ID_FOLDER, getPackageName());
        _closeButton = (ImageButton)findViewById(cid);
        if (_closeButton != null)
        {
            /** set button Layout margin. */
        	int imgLeftMargin = (int)(CLOSE_LEFT_MARGIN * _screenScaleWidth + 0.5f);
        	
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(F_WC, F_WC);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(imgLeftMargin, 0, 0, 0);
            _closeButton.setLayoutParams(lp);
            
            Bitmap retBitmap = CreateBitmap(ICON_CLOSE_PNG);
            _closeButton.setImageBitmap(retBitmap);
            // Captured so the click listener calls this activity's finish, which plays the closing
            // animation.
            final Activity activity = this;
            _closeButton.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v)
                {
                	if (_webView != null)
                    {
                		_webView.stopLoading();
                    }
                    activity.finish();
                }
            });
        }
        
        // One touch listener is shared by all three buttons and only tints them; it is created
        // once even if this runs again.
        createOnTouchListener();
        if(_onTouchListener != null)
        {
            if (_backButton != null)
            {
                _backButton.setOnTouchListener(_onTouchListener);
            }
            if (_reloadButton != null)
            {
                _reloadButton.setOnTouchListener(_onTouchListener);
            }
            if (_closeButton != null)
            {
                _closeButton.setOnTouchListener(_onTouchListener);
            }
        }
    }
    
    private void createOnTouchListener()
    {
        if (_onTouchListener == null)
        {
            _onTouchListener = new View.OnTouchListener() 
            {
                public boolean onTouch(View v, MotionEvent e)
                {
                    if (v instanceof ImageButton)
                    {
                        final ImageButton ib = (ImageButton)v;
                        final int setColor;
                        int color = 0;
                        
                        // Down darkens the button; up and move restore white, so sliding a finger
                        // while pressed already clears the tint. Other actions, such as cancel,
                        // keep the current tint.
                        switch (e.getAction())
                        {
                        case MotionEvent.ACTION_DOWN:
                            color = BUTTON_COLOR_FILTER_ON;
                            break;
                            
                        case MotionEvent.ACTION_UP:
                            color = BUTTON_COLOR_FILTER_FLAT;
                            break;
                            
                        case MotionEvent.ACTION_MOVE:
                            color = BUTTON_COLOR_FILTER_FLAT;
                            break;
                            
                        default:
                            break;
                        };
                        
                        // Zero marks an action that needs no change, since both filter colors are
                        // non-zero.
                        if (color != 0)
                        {
                            setColor = color;
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    ib.setColorFilter(setColor, PorterDuff.Mode.MULTIPLY);
                                }
                            });
                        }
                    }
                    
                    // Returning false leaves the event unconsumed, so the button still gets its
                    // normal press and click handling.
                    return false;
                }
            };
        }
    }
    
    /**
     * calculate Screen Scale which compare 640 x 960 base screen size. 
     */
    private void calcScreenScale()
    {
    	
    	WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	Display disp = wm.getDefaultDisplay();
    	
    	// Uses the display size in pixels; e.g. 1080 x 1920 gives 1.6875 for width and 2.0 for
    	// height.
    	_screenScaleWidth = disp.getWidth() / (float)BASE_SCREEN_WIDTH;
    	_screenScaleHeight = disp.getHeight() / (float)BASE_SCREEN_HEIGHT;
    	_bitmapScaleWidth = _screenScaleWidth;
    	_bitmapScaleHeight = _screenScaleHeight;
    	// Both bitmap scales take the smaller value, so the 1080 x 1920 example scales non-forced
    	// images by 1.6875 on both axes.
    	if(_bitmapScaleWidth < _bitmapScaleHeight)
    	{
    		_bitmapScaleHeight = _bitmapScaleWidth;
    	}
    	else if(_bitmapScaleWidth > _bitmapScaleHeight)
    	{
    		_bitmapScaleWidth = _bitmapScaleHeight;
    	}
    }
    
    /**
     * Decodes the named drawable and rescales it so its final size is its design size times the
     * screen scale, whatever size it was decoded at. When decoding gives null, null is returned
     * without scaling.
     */
    private Bitmap CreateBitmap(String resName)
    {
    	Application appl = getApplication();
        Resources rs = appl.getResources();
        int rid = rs.getIdentifier(resName, RES_DRAWABLE_FOLDER, getPackageName());
    	Bitmap bitmap = BitmapFactory.decodeResource(rs, rid);
    	if(bitmap != null)
    	{
    		int bitmapW = bitmap.getWidth();
    		int bitmapH = bitmap.getHeight();
    		float bitmapScaleW = _bitmapScaleWidth;
            float bitmapScaleH = _bitmapScaleHeight;
            if (_bitmapSize != null)
            {
                BitmapInfo bitmapInfo = _bitmapSize.get(resName);
                if(bitmapInfo != null)
                {
                    int originW = bitmapInfo._width;
	                int originH = bitmapInfo._height;
	                if (bitmapInfo._forceScreenFit)
	                {
	                    bitmapScaleW = _screenScaleWidth;
	                    bitmapScaleH = _screenScaleHeight;
	                }
	                // A decoded size that differs from the design size is undone by the ratio: a
	                // 42 px icon decoded at 63 px on a 1080-wide display gets 1.6875 * 42 / 63 =
	                // 1.125, so 63 * 1.125 gives about 71 px, the same as 42 * 1.6875.
	                if (bitmapW != originW)
	                {
	                    bitmapScaleW *=  (float)originW / (float)(bitmapW);
	                }
	                if (bitmapH != originH)
	                {
	                    bitmapScaleH *= (float)originH / (float)(bitmapH);
	                }
                }
            }
    		Matrix matrix = new Matrix();
    		matrix.postScale(bitmapScaleW, bitmapScaleH);
    		// Filtering is on for smoother scaling, and the scaled copy is what gets returned.
    		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmapH, matrix, true);
    	}
    	
    	return bitmap;
    }
    
    @Override
    protected void onDestroy()
    {
        // Releases the size map and the images, detaches both WebView clients so no page callback
        // reaches this finished screen, then clears every view field so later runnables see nulls
        // and skip their work.
        super.onDestroy();
        
        if (_bitmapSize != null)
        {
            _bitmapSize.clear();
            _bitmapSize = null;
        }
        
        if (_closeButton != null)
        {
            _closeButton.setImageDrawable(null);
        }
        
        if(_reloadButton != null)
        {
            _reloadButton.setImageDrawable(null);
        }
        
        if(_melvozaLogo != null)
        {
        	_melvozaLogo.setImageDrawable(null);
        }
        
        if(_backButton != null)
        {
        	_backButton.setImageDrawable(null);
        }
        
        if(_toolBar != null)
        {
        	_toolBar.setImageDrawable(null);
        }
        
        if (_progressBar != null)
        {
        	_progressBar.destroyDrawingCache();
        }
        
        if(_webView != null)
        {
        	_webView.stopLoading();
        	_webView.setWebViewClient(null);
        	_webView.setWebChromeClient(null);
        }
        
        _closeButton = null;
        _reloadButton = null;
        _melvozaLogo = null;
        _backButton = null;
        _toolBar = null;
        _webView = null;
        _progressBar = null;
    }
    
    @Override
    public void finish()
    {
    	// The close button and both closing commands reach here. The animations are set right
    	// after super.finish; a name that is not found gives id 0, which means no animation on
    	// that side.
    	String packageName = getPackageName();
    	Resources resources = getResources();
    	int rSlideOutId = resources.getIdentifier(AGP_ACTIVITY_SLIDE_OUT_XML, RES_ANIM_FOLDER, packageName);
    	int rHoldOnId = resources.getIdentifier(AGP_ACTIVITY_HOLD_ON_XML, RES_ANIM_FOLDER, packageName);
    	super.finish();
    	overridePendingTransition(rHoldOnId, rSlideOutId);		
    }
    
}
