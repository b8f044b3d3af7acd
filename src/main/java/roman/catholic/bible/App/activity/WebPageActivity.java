/*
 * Displays one remote page in a WebView, titled and addressed by the "whoUrl" extra. The URL is a
 * base string resource, then that key, then a trailing slash. A progress bar follows each load.
 * The loadError flag is cleared when a page starts, set by onReceivedError, and read in
 * onPageFinished to hide the view after a failed load. Mail, dial, SMS and map links are handed to
 * other apps instead of loading. Back walks the WebView history before leaving the screen.
 */
package roman.catholic.bible.App.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import roman.catholic.bible.App.BaseActivity;
import roman.catholic.bible.App.BibleApplication;
import roman.catholic.bible.App.R;

public class WebPageActivity extends BaseActivity {
	
	private WebView webView;
	private String pageUrl;
    private TextView label;
	/**
	 * Shared by the WebView callbacks. It is reset on every page start, so only an error during
	 * the current load hides the view.
	 */
	private boolean loadError;

	@Override
	public void onBackPressed() {
		// Steps back through pages visited inside the WebView first. The activity closes only when
		// there is no history left.
		if (webView.canGoBack()) {
		    webView.goBack();
		}
		else {
			super.onBackPressed(); // exit
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sedecia_sight);
        final ProgressBar progressBar = WebPageActivity.this.findViewById(R.id.vdevoureGedeon);
        // The bar stays hidden until onPageStarted shows it for the first load.
        progressBar.setVisibility(View.GONE); // Hide progressbar at start
		progressBar.setProgress(0); // Reset progressbar
		webView = findViewById(R.id.benhbgHolie);
		settings.applyWindowStyle(appContext,getWindow());
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = LayoutInflater.from(this);
			// A custom title view replaces the action bar title. label is only assigned when an
			// action bar exists.
			View v = inflator.inflate(R.layout.warrio_treasur, null);
            label = v.findViewById(R.id.wgeneratAkyvm);
			actionBar.setCustomView(v);
			actionBar.setDisplayShowCustomEnabled(true); // show custom action bar view
		}

		BibleApplication.backPressCount = 0;
		
		Bundle extras = getIntent().getExtras();
		if(extras !=null) {
		    pageUrl = extras.getString("whoUrl");		
   		    if (pageUrl != null){
			    // Every key other than "str" and "vid" keeps this default title.
			    int strTitle = R.string.isingTwinz;
  				switch(pageUrl) {
  					case "str": strTitle = R.string.mlivetFallin; break;
				    case "vid": strTitle = R.string.sdearesAchet; break;
  				}

				if (analytics !=null) analytics.logScreen(this, pageUrl);
		        label.setText(getResources().getString(strTitle));
   		    }
		}		

		// Hardware layers are used from KitKat on, and software layers on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webView.getSettings();
         
        //disabling alert, confirm and prompt dialogs
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();             
                return true;
            }
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();              
                return true;
            }
            // newProgress runs from 0 to 100 and drives the bar directly.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // set rendering to high priority
        webSettings.setSupportMultipleWindows(false);
        
        webView.setWebViewClient(new WebViewClient(){
 
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
               progressBar.setVisibility(View.GONE); // Hide progressbar when the page has finished loading
               if (loadError) {
            	   WebPageActivity.this.webView.setVisibility(View.INVISIBLE);
			   } else {
				   WebPageActivity.this.webView.setVisibility(View.VISIBLE);
			   }
			}

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
               super.onPageStarted(view, url, favicon);
			   loadError = false;
               // Focus is taken on every page start, which lets the page receive key input.
               webView.requestFocus();
			   progressBar.setProgress(0); // Reset progressbar
               progressBar.setVisibility(View.VISIBLE); // Show progressbar
            }

            //Method to override url handles custom urls like mailto,tel,sms,app specific etc
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                
                //mailto links will open prompt mail app.
                if (MailTo.isMailTo(url)) {
                	// A missing recipient, subject or body becomes an empty string before going
                	// into the send intent.
                	MailTo mailTo = MailTo.parse(url);
                    String mailTo_To = "";
                    String mailTo_Subject = "";
                    String mailTo_Body = "";
                    
                    if (mailTo.getTo() != null) {
                    	mailTo_To = mailTo.getTo();
                    }
                    if (mailTo.getSubject() != null) {
                    	mailTo_Subject = mailTo.getSubject();
                    }
                    if (mailTo.getBody() != null) {
                    	mailTo_Body = mailTo.getBody();
                    }
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]   {mailTo_To});
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo_Subject);
                    i.putExtra(android.content.Intent.EXTRA_TEXT, mailTo_Body);
                    // The message/rfc822 type limits the chooser to apps that handle email.
                    i.setType("message/rfc822");

                    // When no app can take the intent, the exception is only logged. The link
                    // still counts as handled, so the page does not navigate.
                    try {
					    startActivity(Intent.createChooser(i, "Send email using:"));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					handled = true;
				}

                //tel: numbers can be opened in dailer
                if (url.startsWith("tel:")) {
                	Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
				         startActivity(dial);
				    } catch (ActivityNotFoundException e) {
				        e.printStackTrace();
				    }
                    handled = true;
                }

                //sms: numbers handled
                if (url.startsWith("sms:") || url.startsWith("smsto:")){
                	Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	try {
			             startActivity(smsIntent);
				    } catch (ActivityNotFoundException e) {
				        e.printStackTrace();
				    }
                	handled = true;
                }                

                //whatsapp: links are consumed without being opened
                if (url.startsWith("whatsapp:")){
                    handled = true;
                }                

                //map: links open in Google Maps
                if (url.startsWith("map:")){
                	// substring(4) drops the "map:" prefix. "map:Rome" puts "Rome" into the maps
                	// query.
                	String google_Adress = "http://maps.google.com/maps?q=" + url.substring(4);
                	Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(google_Adress));
                	try {
				        startActivity(mapIntent);
				    } catch (ActivityNotFoundException e) {
				        e.printStackTrace();
				    }
                	handled = true;
				}
                
                return handled;
            }

	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
	        	// Only flags the failure. Visibility is changed later, in onPageFinished.
	        	loadError = true;
            } 
        });

        // With no connection or no key, nothing is loaded and a long message is shown instead.
        // Example: key "str" loads the base address followed by "str/".
        if (settings.isOnline(appContext) && pageUrl!=null) {
      	    webView.loadUrl(appContext.getResources().getString(R.string.dsellumAlways) + pageUrl + "/");	
        }
		else {
			settings.showMessage(appContext, findViewById(android.R.id.content), 
			String.valueOf(getResources().getText(R.string.owhilsPosse)), "LONG", 0);	
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        if (webView != null) {
            // Releases the WebView's resources when the activity is destroyed.
            webView.destroy();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow closes the activity instead of going back in the page history.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);			
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing and resuming the WebView only happen while the device reports being online.
		if (settings.isOnline(appContext) && webView !=null) {
            webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (settings.isOnline(appContext) && webView !=null) {
            webView.onResume();
		}
	}

}
